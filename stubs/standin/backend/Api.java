// Backend stand-in (test/dev server replacing the app's remote API): one handler of an apiName or path.
package standin.backend;

public interface Api {
	/** Returns the "data" of the reply envelope; throw {@link Fail} for an error code. */
	Object call(Req r) throws Exception;
}
