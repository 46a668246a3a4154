/*
 * Asks the server to delete the conversation with one user, identified by the session's
 * destination user id. The request carries only that id as a query fragment. Success and failure
 * go to the callback when it is present, and start and progress events are dropped.
 */
package com.belvono.help.http.request;

import com.belvono.help.beans.ConversationSession;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class DeleteConversationRequest2 extends AbstractHttpRequest{

	private HttpCallback callback;
	public ConversationSession conversation;


	public DeleteConversationRequest2(HttpCallback callback, ConversationSession conversation) {
		super(callback);

		this.callback = callback;
		this.conversation = conversation;
	}

	@Override
	public String getBizParam() {
		
		// conversation must be non-null here, because its destination user id is read directly
		// each time the parameters are built.
		return "&dst_user_id=" + conversation.getDst_user_id();
	}

	@Override
	public String getApiName() {

		return "/im/get_delete_conversation";
	}

	@Override
	public void onSuccess2(ResponseInfo<String> responseInfo) {
		if(callback != null){
			callback.onSuccess(responseInfo);
		}
	}

	@Override
	public void onFailure2(HttpException error, String msg) {
		if(callback != null){
			callback.onFailure(error, msg);
		}
	}

	@Override
	public void onStart2() {

	}

	@Override
	public void onLoading2(long total, long current, boolean isUploading) {

	}
}
