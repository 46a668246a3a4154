/*
 * Loads the chat-list rows for display and reloads them when ChatListDB content changes. The
 * ForceLoadContentObserver is registered on construction and on start and removed on stop, and its
 * change notices make the loader run loadSessions again in the background. loadSessions joins
 * ordinary chat rows with cached contacts and drops the kinds that are not listed. fetchUserInfo
 * fetches missing contacts from the server and inserts them into ContactDB.
 */
package com.belvono.help.module.im.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.ConversationSession;
import com.belvono.help.data.db.table.ChatListDB;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.request.UserInfoRequest;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatListLoader extends AsyncTaskLoader<List<ConversationSession>> {

	private ForceLoadContentObserver contentObserver = new ForceLoadContentObserver();

	public ChatListLoader(Context context) {
		super(context);
		getContext().getContentResolver().registerContentObserver(ChatListDB.CONTENT_URI, true, contentObserver);
	}

	@Override
	public List<ConversationSession> loadInBackground() {
		return loadSessions();
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
		// Unregistering first keeps the observer from being registered twice, since the
		// constructor already added it.
		getContext().getContentResolver().unregisterContentObserver(contentObserver);
		getContext().getContentResolver().registerContentObserver(ChatListDB.CONTENT_URI, true, contentObserver);
	}

	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		getContext().getContentResolver().unregisterContentObserver(contentObserver);
	}

	public List<ConversationSession> loadSessions() {
		LogUtils.logInfo("loadInBackground--");
		List<ConversationSession> messages = new ArrayList<ConversationSession>();
		List<ConversationSession> _messages = MessageSender.getInstance().getChatListDb().getAllSessionList();
		for (ConversationSession msg : _messages) {
			// Type 1 rows get contact details; with no cached contact the raw id serves as the
			// title for this load, and a server fetch is started.
			if (msg.getType() == 1) {
				BaseUserInfo userInfo = MessageSender.getInstance().getContactDb().getUserInfoByID(msg.getDst_user_id());
				if (userInfo == null) {
					msg.setTitle(msg.getDst_user_id());
					fetchUserInfo(msg.getDst_user_id());
				} else {
					msg.setUserInfo(userInfo);
				}
				if(msg.getId().equals("0")){
					if(!"10000".equals(msg.getDst_user_id())){
					}
				}
			}
			// Type 1 rows for id "10000", and all type 2001 and 701 rows, are left out of the
			// returned list.
			if(msg.getType()==1 && "10000".equals(msg.getDst_user_id())){
				continue;
			}
			if(msg.getType()==2001){
				continue;
			}
			if(msg.getType()==701){
				continue;
			}
			messages.add(msg);
		}
		LogUtils.logInfo("loadInBackground-- end");
		return messages;
	}

	/**
	 * Asynchronous lookup: a contact is stored only for HTTP 200 with a non-empty body and code 0,
	 * parsed from the data field and inserted in a BackgroundTask. Failures and other codes are
	 * ignored.
	 */
	public static void fetchUserInfo(String userId) {
		UserInfoRequest infoRequest = new UserInfoRequest(new HttpCallback() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null && responseInfo.statusCode == 200 && !TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						int code = jsonObject.optInt("code");
						if (code == 0) {
							final BaseUserInfo userInfo = new Gson().fromJson(jsonObject.optString("data"), BaseUserInfo.class);
							BackgroundTask bbTask = new BackgroundTask() {
								@Override
								public void runResult() {
									MessageSender.getInstance().getContactDb().insertContact(userInfo);
								}
							};
							bbTask.startTask();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void onStart3() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		}, userId);
		infoRequest.send(HttpConstants.HttpRequestType.get);
	}
}
