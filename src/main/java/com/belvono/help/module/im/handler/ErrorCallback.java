package com.belvono.help.module.im.handler;

import com.belvono.help.module.im.service.connection.ResponseCallback;

/**
 * Discards every error; nothing is logged or retried.
 */
public class ErrorCallback extends ResponseCallback {

	/** Partner the failed message was for (set by MessageSender). */
	public String userId;
	 
    @Override  
    public void onError(Exception e, String id) {  
    }  
 
}
