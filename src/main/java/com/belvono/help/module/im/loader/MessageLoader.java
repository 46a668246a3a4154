/*
 * Loads one conversation's messages for display, pairing each with the sender's cached contact.
 * The MessageDB observer is registered in the constructor and removed only by clearData, not by
 * onStopLoading, so changes keep forcing reloads until clearData is called.
 */
package com.belvono.help.module.im.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.MessageInfo;
import com.belvono.help.beans.UiMessage;
import com.belvono.help.data.db.table.MessageDB;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.utils.ChatArgs;
import com.belvono.help.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageLoader extends AsyncTaskLoader<List<UiMessage>>{

	private ForceLoadContentObserver contentObserver = new ForceLoadContentObserver();
	private ChatArgs args;
	private String userId;
	List<UiMessage> messages;
	/**
	 * When set, loadMessages filters by these types instead of paging.
	 */
	int[] messageTypes;
	
	public MessageLoader(Context context, ChatArgs args, String userId) {
		super(context);
		this.args = args;
		this.userId = userId;
		getContext().getContentResolver().registerContentObserver(MessageDB.CONTENT_URI, true, contentObserver);
	}
	
	@Override
	public List<UiMessage> loadInBackground() {
		return loadMessages();
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}
	
	@Override
	protected void onStopLoading() {
		super.onStopLoading();
	}
	
	/**
	 * Empties and drops the last result and stops change tracking; the loader no longer reloads on
	 * MessageDB changes after this.
	 */
	public void clearData(){
		if(messages != null){
			messages.clear();
			messages = null;
			LogUtils.logInfo("MyChatLoader clearData------ ");
		}
		getContext().getContentResolver().unregisterContentObserver(contentObserver);
	}
	
	/**
	 * Reads the MessageDB for the constructor's userId, paged by the ChatArgs limit and offset
	 * when messageTypes is null. Any exception is printed and the messages gathered so far are
	 * returned. The attached contact is null for senders with no cached contact.
	 */
	public List<UiMessage> loadMessages() {
		messages = new ArrayList<UiMessage>();
		try {
			MessageDB messageDb = new MessageDB(userId);
			List<MessageInfo> list_msg;
			if(messageTypes == null){
				list_msg = messageDb.getMessageList(args.getLimit(), args.getOffset(), true);
			}else{
				list_msg = messageDb.getMessageListForType(messageTypes);
			}
			for (MessageInfo messageInfo : list_msg) {
				UiMessage uiMessage = new UiMessage();
				BaseUserInfo userInfo = MessageSender.getInstance().getContactDb().getUserInfoByID(messageInfo.getUser_id());
				uiMessage.setBaseUserInfo(userInfo);
				uiMessage.setMessageinfo(messageInfo);
				messages.add(uiMessage);
			}
			LogUtils.logInfo("MyChatLoader loadInBackground===" + messages.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messages;
	}

}
