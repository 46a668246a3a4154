// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any Maven registry): HttpException.
package com.lidroid.xutils.exception;

/** A failed request: HTTP status (0 when none) and, for I/O errors, the cause. */
public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException() {
    }

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
