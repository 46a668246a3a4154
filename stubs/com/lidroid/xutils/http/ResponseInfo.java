// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any Maven registry): ResponseInfo.
package com.lidroid.xutils.http;

/** A reply: body and HTTP status. */
public class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
