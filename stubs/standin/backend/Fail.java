// Backend stand-in: an error reply (code + msg, success false).
package standin.backend;

public class Fail extends Exception {
	public final String code;
	public Object data; // optional "data" of the error reply

	public Fail(String code, String msg) {
		super(msg);
		this.code = code;
	}

	public Fail(String code, String msg, Object data) {
		this(code, msg);
		this.data = data;
	}
}
