/*
 * Stores an incoming chat message and, for live messages, refreshes its row in the chat list. save
 * delegates to saveMessage, which always inserts into the given per-conversation MessageDB. It
 * calls updateSession only when the message is not offline, so replayed offline batches add
 * history without touching the list.
 */
package com.belvono.help.module.im.handler;

import com.belvono.help.beans.ConversationSession;
import com.belvono.help.beans.MessageInfo;
import com.belvono.help.data.db.table.MessageDB;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.utils.MessageTextUtils;

public abstract class BaseMessageHandler implements MessageHandler {
	@Override
	public void save(MessageInfo messageInfo, MessageDB messageDB,boolean isOffLine) {
		saveMessage(messageInfo, messageDB,isOffLine);
	}

	protected void saveMessage(MessageInfo messageInfo, MessageDB messageDB,boolean isOffLine) {
		messageDB.insertMsg(messageInfo);
		if (!isOffLine){
			updateSession(messageInfo);
		}
	}

	public void updateSession(MessageInfo messageInfo) {
		ConversationSession conversationSession = new ConversationSession();
		// Codes 1003 to 1009 and 100 are folded into session type 1 so they share the ordinary
		// chat row; any other code becomes the session type unchanged.
		if(1003 == messageInfo.getType() || 1004 == messageInfo.getType()
				|| 1006 == messageInfo.getType() || 1005 == messageInfo.getType()
				|| 1007 == messageInfo.getType() || 1008 == messageInfo.getType()
				|| 1009 == messageInfo.getType()|| 100 == messageInfo.getType()){
			conversationSession.setType(1);
		}else{
			conversationSession.setType(messageInfo.getType());
		}
		// Type 2 keys the session by the first recipient and every other type by the sender;
		// getUserId reduces the JSON array text to a bare id.
		if(2 == messageInfo.getType()) {
			conversationSession.setDst_user_id(MessageProcessor.getInstance().getUserId(messageInfo.getDst_user_id().toString()));
		}else {
			conversationSession.setDst_user_id(MessageProcessor.getInstance().getUserId(messageInfo.getUser_id().toString()));
		}
		conversationSession.setContent(MessageTextUtils.getMessageText(messageInfo));
		conversationSession.setTime(messageInfo.getTime());
		conversationSession.setTitle(messageInfo.getTitle());
		// Only code 1009 passes false as the second argument of updateChatHistory.
		if(1009 == messageInfo.getType()) {
			MessageSender.getInstance().getChatListDb().updateChatHistory(conversationSession, false);
		}else{
			MessageSender.getInstance().getChatListDb().updateChatHistory(conversationSession, true);
		}
	}
}
