/*
 * Abstract callback tied to a request id that is told of failures through onError.
 */
package com.belvono.help.module.im.service.connection;

public abstract class ResponseCallback {

	public String requestId;

	public abstract void onError(Exception e,String response);

}
