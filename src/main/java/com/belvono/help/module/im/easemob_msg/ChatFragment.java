/*
 * Shows one Hyphenate chat conversation: stored messages are loaded, each EMMessage is turned into
 * a UiMessage in the inherited messages list, and send, receive and status callbacks keep that
 * list current. messageMap, keyed by message id, sits alongside the list and stops the same id
 * from getting a second row. Each change ends by posting message 2 to the inherited handler.
 * Resends go back through the send methods with the existing EMMessage, so they update a row
 * instead of adding one.
 */
package com.belvono.help.module.im.easemob_msg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.MessageInfo;
import com.belvono.help.beans.UiMessage;
import com.belvono.help.module.im.easemob.dispatch.listener.ListenerManager;
import com.belvono.help.module.im.easemob.message.MessageFactory;
import com.belvono.help.module.im.easemob.util.ConversationHelper;
import com.belvono.help.utils.LogUtils;

import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFragment extends BaseChatFragment {
	/**
	 * Holds the same EMMessage objects the list rows were built from, keyed by message id;
	 * addOrUpdateMessage uses it to decide between replacing a row and appending one.
	 */
	WeakHashMap<String, EMMessage> messageMap = new WeakHashMap<String, EMMessage>();
	public static interface ChatViewCallback
	{
		public void setRedPointVisible(int visibility);
		public void setChatTitle(String text);
	}
	public static Fragment newInstance(String user, int type,String messageId) {
		Fragment fragment = new ChatFragment();
		Bundle args = new Bundle();
        args.putString("arg_user", user);
        args.putInt("arg_type",type);
	    args.putString("message_id", messageId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		callback.setRedPointVisible(View.GONE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}


	@Override
	protected void initData() {
		// Loads one page, of the loader's page size, starting from an empty start id; messages
		// already in messageMap are not appended again.
		List<EMMessage> initMessages = ConversationHelper.loadMessages(userId, "",
				dataLoader.getPageSize());
		for (EMMessage em : initMessages) {
			LogUtils.logInfo("msgid=" + em.getMsgId());
			addOrUpdateMessage(em);
		}

		handler.sendEmptyMessage(2);
	}

	/**
	 * Catches every exception, so a failure before setMessageinfo returns a UiMessage with no
	 * MessageInfo.
	 */
	public UiMessage toUiMessage(EMMessage messageInfo) {
		UiMessage message = new UiMessage();
		MessageInfo m = new MessageInfo();
		try {
			m.setDst_user_id(messageInfo.getTo());
			m.setUser_id(userId);
			m.setMsg_id(messageInfo.getMsgId());
			m.seteMMessage(messageInfo);
			m.setMsgProto(messageInfo.direct() == EMMessage.Direct.SEND ? "send"
					: "receive");
			switch (messageInfo.getType()) {
			case TXT:
				EMTextMessageBody textBody = (EMTextMessageBody) messageInfo
						.getBody();
				m.setMessage(textBody.getMessage());
				m.setMsgtype(1);
				break;
			case IMAGE:
					EMImageMessageBody imageBody = (EMImageMessageBody) messageInfo
							.getBody();
					m.setMsgtype(2);
					m.setLocal_file_address(imageBody.getLocalUrl());
					JSONArray att = new JSONArray();
					JSONObject o = new JSONObject();
					o.put("content", imageBody.thumbnailLocalPath());
					att.put(o);
					m.setAtt(att);
				break;
			}
			m.setTime(messageInfo.getMsgTime());

			// CREATE and INPROGRESS both map to 0, FAIL to -1 and SUCCESS to 2; any other status
			// leaves the state unset.
			switch (messageInfo.status()) {
			case CREATE:
				m.setState(0);
				break;
			case FAIL:
				m.setState(-1);
				break;
			case INPROGRESS:
				m.setState(0);
				break;
			case SUCCESS:
				m.setState(2);
				break;
			default:
				break;
			}
			message.setMessageinfo(m);
			message.setBaseUserInfo(new BaseUserInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return message;
	}

	/**
	 * A message carrying send_msg_id whose value is already mapped replaces that row. For example,
	 * a sent message "a" with send_msg_id "a" that is loaded again replaces its own row with the
	 * newer status. Other messages are appended only when their own id is new.
	 */
	public void addOrUpdateMessage(EMMessage msg) {
		LogUtils.logInfo("msgID+++++==" + msg.getMsgId() + "  body==" + msg.getBody() + " msg.state==" + msg.status());
		String sendMsgId = null;
		try {
			sendMsgId = msg.getStringAttribute("send_msg_id");

		} catch (HyphenateException e) {
			e.printStackTrace();
		}
		if (sendMsgId != null && this.messageMap.get(sendMsgId) != null) {
			int index = findIndexByMsgId(sendMsgId);
			if (index > -1) {
				this.messageMap.put(msg.getMsgId(), msg);
				this.messages.set(index, toUiMessage(msg));
				return;
			}
		}
		if (this.messageMap.get(msg.getMsgId()) == null) {
			this.messageMap.put(msg.getMsgId(), msg);
			this.messages.add(toUiMessage(msg));
		}
	}

	/**
	 * Linear scan of the list by message id; returns -1 when no row matches.
	 */
	private int findIndexByMsgId(String msgId) {
		LogUtils.logInfo("getCurrentListIndexForMsgId   msgId+==" + msgId);
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMessageinfo().getMsg_id().equals(msgId)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void sendFileMessage(String filePath, EMMessage eMMessage) {
		// A non-null message is a resend: this fragment is set again as its status listener and
		// the message is resent without touching the list.
		if (eMMessage != null) {
			eMMessage.setMessageStatusCallback(this);
			EMClient.getInstance().chatManager().sendMessage(eMMessage);
			return;
		}
		EMMessage message = MessageFactory.sendImage(filePath,
				messageId, EMMessage.ChatType.Chat, this);
		// Tagging the message with its own id lets later reloads of it replace its row instead of
		// being skipped.
		message.setAttribute("send_msg_id", message.getMsgId());
		addOrUpdateMessage(message);
		handler.sendEmptyMessage(2);
	}

	@Override
	public void sendTextMessage(String content, EMMessage eMMessage) {
		if (eMMessage != null) {
			eMMessage.setMessageStatusCallback(this);
			EMClient.getInstance().chatManager().sendMessage(eMMessage);
			return;
		}
		EMMessage message = MessageFactory.sendText(content, messageId,
				EMMessage.ChatType.Chat, this);
		message.setAttribute("send_msg_id", message.getMsgId());
		addOrUpdateMessage(message);
		handler.sendEmptyMessage(2);
	}




	@Override
	public void onMessagesReceived(List<EMMessage> messages) {
			try {
				for (EMMessage msg : messages) {
					LogUtils.logInfo("msgid=" + msg.getMsgId());
					// Only messages whose conversation id equals messageId are kept; messages from
					// other conversations are skipped.
					if (!messageId.equals(msg.conversationId())) {
						continue;
					}
					addOrUpdateMessage(msg);
				}
				handler.sendEmptyMessage(2);
				// While the fragment is resumed, the conversation is marked read and the red point
				// is hidden; otherwise the red point is shown.
				if (resumed) {
					ConversationHelper.markAllMessagesAsRead(messageId);
					callback.setRedPointVisible(View.GONE);
				}
				else
				{
					callback.setRedPointVisible(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public void onCmdMessagesReceived(List<EMMessage> messages) {

	}

	@Override
	public void onMessagesRead(List<EMMessage> messages) {

	}

	@Override
	public void onMessagesDelivered(List<EMMessage> messages) {

	}

	@Override
	public void onMessageStatusChanged(EMMessage message, Object object) {
		EMMessage oldMessage = this.messageMap.get(message.getMsgId());
		int index = findIndexByMsgId(message.getMsgId());
		// Only a message that already has a row is updated; the handler is posted either way.
		if (index > -1) {
			messages.set(index, toUiMessage(message));
			this.messageMap.put(message.getMsgId(), message);
		}
		this.handler.sendEmptyMessage(2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.messageMap.clear();
		// Unregisters this fragment from the shared listener list so it gets no callbacks after it
		// is destroyed.
		ListenerManager.getInstance().listeners.remove(this);
	}

	@Override
	public void onResendClick(MessageInfo messageInfo,
			final ProgressBar progressBar, View resend) {
		if (messageInfo == null || progressBar == null) {
			return;
		}
		resend.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		final EMMessage message = messageInfo.geteMMessage();
		// Message types other than TXT and IMAGE send nothing and leave the progress bar visible.
		switch (message.getType()) {
		case TXT:
			sendTextMessage(messageInfo.getMessage(), message);
			break;
		case IMAGE:
			String path = messageInfo.getLocal_file_address();
			sendFileMessage(path, message);
			break;
		default:
			break;
		}

	}

	@Override
	public void onSuccess() {
		// Completion reloads from storage; rows for tagged messages are replaced with their new
		// status.
		initData();
	}

	@Override
	public void onError(int code, String error) {
		initData();
	}

	@Override
	public void onProgress(int progress, String status) {

	}
	/**
	 * Set in onResume and cleared in onPause; onMessagesReceived reads it to choose between
	 * marking read and showing the red point.
	 */
	private boolean resumed =false;

}
