/*
 * Turns server JSON into MessageInfo objects, routes them by type code to storage, task and
 * chat-list updates, and builds the outgoing JSON form. Callers run parseMessage, then dispatch.
 * dispatch writes to a per-conversation MessageDB keyed by getConversationId, hands ordinary chats
 * to the MessageHandler registry, and refreshes chat-list rows through updateConversation or the
 * handler. The offline flag threads through both steps: it picks server time over local time and
 * suppresses chat-list, red-packet and contact side effects, while history is still stored.
 */
package com.belvono.help.module.im.handler;

import android.content.Intent;
import android.os.Message;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BangTaskMsg;
import com.belvono.help.beans.ConversationSession;
import com.belvono.help.beans.MessageInfo;
import com.belvono.help.beans.Options;
import com.belvono.help.data.db.table.MessageDB;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.Msg;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.MessageTextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageProcessor {
	private static MessageProcessor instance;

	private MessageProcessor() {

	}

	/**
	 * 单例
	 */
	public static MessageProcessor getInstance() {
		// The lock is taken on every call, so the lazy creation happens once even with concurrent
		// callers.
		synchronized (MessageProcessor.class) {
			if (instance == null) {
				instance = new MessageProcessor();
			}
		}
		return instance;
	}

	public MessageInfo parseMessage(JSONObject message, boolean isOffline) throws JSONException {
		MessageInfo msg_data = new MessageInfo();
		msg_data.setMessage(message.optString("message"));
		msg_data.setMsg_id(message.optString("msg_id"));
		msg_data.setUser_id(message.optString("user_id"));
		// Unlike the opt calls, getJSONArray throws JSONException when dst_user_id is missing or
		// not an array, so parseMessage fails for such input.
		msg_data.setDst_user_id(message.getJSONArray("dst_user_id").toString());
		msg_data.setType(message.optInt("type"));
		msg_data.setOffline(message.optInt("offline"));
		// Live messages get the local receive time; a message flagged offline by the server, or
		// read during an offline sync, keeps the server's time field.
		if (msg_data.getOffline() == 0 && !isOffline) {
			msg_data.setTime(System.currentTimeMillis());
		} else {
			msg_data.setTime(message.optLong("time"));
		}
		msg_data.setTitle(message.optString("title"));
		msg_data.setMsgProto("receive");
		msg_data.setAtt_type(message.optInt("att_type"));
		// 解析options
		if (msg_data.getType() == 1001 || msg_data.getType() == 1002 || msg_data.getType() == 1003 || msg_data.getType() == 1004 || msg_data.getType() == 701 || msg_data.getType() == 1005
				|| msg_data.getType() == 1006 || msg_data.getType() == 1007
				|| msg_data.getType() == 1008 || msg_data.getType() == 2003 || msg_data.getType() == 1009) {
			// Option-carrying codes get msgtype 3, and the branch below raises 1009 to 5.
			msg_data.setMsgtype(3);
			Gson gson = new Gson();
			Options options = gson.fromJson(message.optString("options"), Options.class);
			msg_data.setOptions(options);
			if (options != null && (1003 == msg_data.getType() || 1004 == msg_data.getType()
					|| 1002 == msg_data.getType()
					|| 1005 == msg_data.getType()
					|| 1006 == msg_data.getType()
					|| 1009 == msg_data.getType()
					|| 1007 == msg_data.getType()
					|| 1008 == msg_data.getType())) {
				// 1005 and 1009 are marked as sent rather than received; 1009 also prefixes the
				// apply message with a localised label.
				if (1005 == msg_data.getType()) {
					msg_data.setMsgProto("send");
				} else if (1009 == msg_data.getType()) {
					msg_data.setMsgProto("send");
					msg_data.setMsgtype(5);
					if(options.getApply() != null){
						msg_data.setMessage(JHDApp.getAppContext().getResources().getString(R.string.applyreasons)+ options.getApply().getMessage());
					}
				}
				// att becomes a one-element array with one object holding bang_id and apply_status
				// when each is present, and the bang title replaces the message title.
				JSONArray jsonArray = new JSONArray();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject();
					if(options.getBang_info() != null){
						jsonObject.put("bang_id",options.getBang_info().getBang_id());
						msg_data.setTitle(options.getBang_info().getTitle());
					}
					if(options.getApply() != null){
						jsonObject.put("apply_status", options.getApply().getApply_status());
					}
					jsonArray.put(jsonObject);
					msg_data.setAtt(jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (msg_data.getType() == 1000) {
			// Code 1000 text containing a URL gets msgtype 4; otherwise it takes the att_type
			// value.
			if(CommonUtils.containsUrl(msg_data.getMessage())){
				msg_data.setMsgtype(4);
			}else{
				msg_data.setMsgtype(message.optInt("att_type"));
			}
		} else if(msg_data.getType() == 2002 || msg_data.getType() == 2001){
			msg_data.setMsgtype(1);
		} else if (msg_data.getType() != 101 && msg_data.getType() != 1000) {
			if (msg_data.getType() == 100) {
				msg_data.setMsgtype(-1);
			}
			msg_data.setState(message.optInt("state"));
			msg_data.setPriority(message.optInt("priority"));
			msg_data.setAtt_type(message.optInt("att_type"));
			if (message.optJSONArray("att") != null) {
				msg_data.setAtt(message.optJSONArray("att"));
				JSONArray attArray = message.optJSONArray("att");
				// Each element overwrites msgtype, so with several attachments the last element's
				// message_type wins, and an empty array leaves the earlier value.
				for (int i = 0; i < attArray.length(); i++) {
					msg_data.setMsgtype(attArray.getJSONObject(i).optInt("message_type"));
				}
			}
		}
		// State is forced to 3 for every parsed message, replacing any state read from the payload
		// above.
		msg_data.setState(3);
		return msg_data;
	}
	
	/**
	 * Builds a one-element array for the outgoing message, with state and priority always 0 and
	 * att_type written only for 1 or 2. The user id gets a "/11" suffix, which getUserId strips
	 * again by cutting at the first slash. A JSONException is only printed, and the partly filled
	 * object is still added.
	 */
	public JSONArray toJsonArray(MessageInfo m) {
		JSONArray jsonarr = new JSONArray();
		JSONObject mes_data = new JSONObject();
		try {
			mes_data.put("msg_id", m.getMsg_id());
			mes_data.put("user_id",m.getUser_id() + "/11");
			mes_data.put("type", m.getType());
			mes_data.put("title", m.getTitle());
			mes_data.put("message", m.getMessage());
			mes_data.put("state", 0);
			mes_data.put("priority", 0);
			mes_data.put("dst_user_id", m.getDst_user_id());
			mes_data.put("att", m.getAtt());
			mes_data.put("time", m.getTime());
			mes_data.put("offline", m.getOffline());
			if (1 == m.getAtt_type()) {
				mes_data.put("att_type", 1);
			}else if(2 == m.getAtt_type()){
				mes_data.put("att_type", 2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonarr.put(mes_data);
		return jsonarr;
	}
	
	/**
	 * Picks the MessageDB key: the recipient for type 2, the fixed id "10000" for type 1000, and
	 * the sender otherwise.
	 */
	public static String getConversationId(MessageInfo messageInfo){
		if(2 == messageInfo.getType()){
			return MessageProcessor.getInstance().getUserId(messageInfo.getDst_user_id().toString());
		}else if(1000 == messageInfo.getType()){
			return "10000";
		}else {
			return MessageProcessor.getInstance().getUserId(messageInfo.getUser_id().toString());
		}
	}
	
	public void updateBangTask(MessageInfo messageInfo) {
		BangTaskMsg bangTaskMsg = new BangTaskMsg().parseData(messageInfo);
		MessageSender.getInstance().getBangTaskMsgDb().updateBangTaskMsg(bangTaskMsg);
	}

	/**
	 * Only the cases in the storing block insert into a MessageDB; 701, 1001, 3000 and 3010 act
	 * without an insert, and unlisted codes are ignored.
	 */
	public void dispatch(MessageInfo msg, boolean isOffline) {
		switch (msg.getType()) {
		case 1002:
		case 1003:
		case 1004:
		case 1005:
		case 1006:
		case 1007:
		case 1008:
			updateBangTask(msg);
			// 不跳出，继续保存消息
		case 1:
		case 2:
		case 100:
		case 1000:
		case 1009:
		case 2001:
		case 2002: {
			MessageDB messageDB = new MessageDB(getConversationId(msg));
			// A msg_id already in this conversation's table is skipped, so redelivered messages
			// add no duplicate history; for 1002 to 1008 the bang task update has already run.
			if(!messageDB.judgeMsgExists(msg.getMsg_id())){
				// 1002 is stored only when its options carry an im_conversation, because
				// updateConversation reads that id for the row.
				if(1002 == msg.getType()){
					if(msg.getOptions() != null && msg.getOptions().getIm_conversation() != null){
						messageDB.insertMsg(msg);
						if (!isOffline) {
							updateConversation(msg,1, 1002, msg.getTitle());
						}
					}
				}
				else if(1000 == msg.getType() 
						|| 2001 == msg.getType()
						|| 2002 == msg.getType()){
					messageDB.insertMsg(msg);
					if(!isOffline){
						updateConversation(msg,1, msg.getType(), JHDApp.getAppContext().getResources().getString(R.string.bang_xiao_bang));
						handleRedPacket(msg);
					}
				}
				else{
						// The handler is chosen by msgtype as set in parseMessage, not by the type
						// code; with only key 1 registered, every value reaches
						// DefaultMessageHandler.
						MessageHandler iMessageHandler = MessageHandler.HandlerRegistry.getHandler(msg.getMsgtype());
						iMessageHandler.save(msg, messageDB,isOffline);
				}
			}
			break;
		}
		case 101: {
			// 用户账号在其他地方登录，执行断开操作
			Intent intent = new Intent();
			// The message text becomes the new session key before the kick broadcast is sent.
			JHDApp.getInstance().setSessionKey(msg.getMessage());
			intent.setAction("com.belvono.help.kick_cation");
			JHDApp.getAppContext().sendBroadcast(intent);
			break;
		}
		case 701:
			if(!isOffline){
				updateConversation(msg,701, msg.getType(), JHDApp.getAppContext().getResources().getString(R.string.comment));
			}
			break;
		case 1001:
			updateBangTask(msg);
			if(!isOffline){
				// 1001 messages must carry options with bang_info, since both lines dereference
				// it.
				updateConversation(msg,1001, msg.getType(), msg.getOptions().getBang_info().getTitle());
				MessageSender.getInstance().getContactDb().insertContact(msg.getOptions().getBang_info().getCreate_user());
			}
			break;
		case 3000://好评im消息
			if(!isOffline){
				MessageCenter mMessageCenter2 = JHDApp.getInstance().getMessageManager();
				Msg message = mMessageCenter2.obtainMsg();
				Message messag = new Message();
				messag.obj = message;
				message.type = 13;
				// Posted with a 4000 ms delay, while 3010 below calls handleMessage directly on
				// the current thread.
				mMessageCenter2.sendMessageDelayed(messag, 4 * 1000);
				LogUtils.logInfo("好评 im message-------。。。。");
			}
			break;
		case 3010: {
			// The flag is persisted before notifying, so a listener reading this preference sees
			// true.
			PreferenceHelper.putValue(JHDApp.getAppContext(), "DATA_CHANGE_RED_FRAGMENT_POINT_STATUS", true);
			MessageCenter messageCenter = JHDApp.getInstance().getMessageManager();
			Msg message = messageCenter.obtainMsg();
			message.type = 12;
			Message messag = new Message();
			messag.obj = message;
			messageCenter.handleMessage(messag);
			LogUtils.logInfo("邀请好友红点。。。。。。。。。");
			break;
		}
		default:
			break;
		}
	}

	private void handleRedPacket(MessageInfo msg) {
		String redPacket;
		if(CommonUtils.containsUrl(msg.getMessage())){
			if(msg.getMessage().split("red_packet=").length>1){
				redPacket = msg.getMessage().split("red_packet=")[1];
			}else{
				LogUtils.logInfo("是URL ，但是不是红包。。。。messageInfo.getMessage()=="+msg.getMessage());
				return;
			}
			MessageCenter mMessageCenter2 = JHDApp.getInstance().getMessageManager();
			Msg message = mMessageCenter2.obtainMsg();
			Message messag = new Message();
			messag.obj = message;
			message.type = 11;
			message.obj1 = redPacket;
			mMessageCenter2.sendMessageDelayed(messag, 4 * 1000);

			PreferenceHelper.putValue(JHDApp.getAppContext(), "IM_RED_PAKECT_LIST" + LoginManager.getInstance().getCurrentUser().getId(), redPacket);
			LogUtils.logInfo("红包消息处理。。。。redPacketId==" + redPacket);
		}
	}

	/**
	 * Fills one chat-list row with fields chosen by msg.getType() and always writes it with
	 * updateChatHistory and true.
	 */
	private void updateConversation(MessageInfo msg,int sessionType, int msgType, String sessionTitle) {
		ConversationSession conversationSession = new ConversationSession();
		if(1002 == msg.getType()){
			conversationSession.setType(1);
			conversationSession.setDst_user_id(getInstance().getUserId(msg.getUser_id().toString()));
			conversationSession.setContent(MessageTextUtils.getMessageText(msg));
			conversationSession.setTime(msg.getTime());
			conversationSession.setTitle(msg.getTitle());
			conversationSession.setId(String.valueOf(msg.getOptions().getIm_conversation().getId()));
		}else if(1000 == msg.getType() 
				|| 2001 == msg.getType()
				|| 2002 == msg.getType()){
			conversationSession.setBadge(1);
			conversationSession.setTime(msg.getTime());
			conversationSession.setType(1);
			// A red-packet link shows a fixed localised summary instead of the raw URL text.
			if(CommonUtils.containsUrl(msg.getMessage())){
				if(msg.getMessage().split("red_packet=").length>1){
					conversationSession.setContent(JHDApp.getAppContext().getResources().getString(R.string.ask_friend_title));
				}else{
					conversationSession.setContent(MessageTextUtils.getMessageText(msg));
				}
			}else{
				conversationSession.setContent(MessageTextUtils.getMessageText(msg));
			}
			conversationSession.setTitle(JHDApp.getAppContext().getResources().getString(R.string.bang_xiao_bang));
			conversationSession.setDst_user_id(getConversationId(msg));
		}else if(701 == msg.getType()){
			conversationSession.setBadge(1);
			conversationSession.setTime(msg.getTime());
			conversationSession.setType(701);
			conversationSession.setContent(msg.getMessage());
			conversationSession.setTitle(JHDApp.getAppContext().getResources().getString(R.string.comment));
			// All comment notices share one row whose recipient is the fixed string "701".
			conversationSession.setDst_user_id(String.valueOf(701));
			if(msg.getOptions()!=null && msg.getOptions().getComment()!=null){
				conversationSession.setId(msg.getOptions().getComment().getInfo_id());
				conversationSession.setFtype(msg.getOptions().getComment().getFtype());
			}
			if(msg.getOptions()!=null && msg.getOptions().getComment()!=null){
				conversationSession.setId(msg.getOptions().getComment().getInfo_id());
				conversationSession.setFtype(msg.getOptions().getComment().getFtype());
			}

		}else if(1001 == msg.getType()){
			conversationSession.setBadge(1);
			conversationSession.setTime(msg.getTime());
			conversationSession.setType(msg.getType());
			if(msg.getOptions() != null && msg.getOptions().getBang_info() != null){
				conversationSession.setTitle(msg.getOptions().getBang_info().getTitle());
				conversationSession.setDst_user_id(String.valueOf(msg.getOptions().getBang_info().getBang_id()));
				conversationSession.setId(msg.getOptions().getBang_info().getBang_id());
			}
			conversationSession.setContent(JHDApp.getAppContext().getResources().getString(R.string.new_bang_message));

			// msg_id chains ids newest first: if the existing row holds "a", a new message "b"
			// stores "b;a".
			ConversationSession oldSession = MessageSender.getInstance().getChatListDb().getSessionListByTypeAndDstUserID(msg.getType(), conversationSession.getDst_user_id());
			if(oldSession == null){
				conversationSession.setMsg_id(msg.getMsg_id());
			}else{
				conversationSession.setMsg_id(msg.getMsg_id() + ";" + oldSession.getMsg_id());
			}
			MessageSender.getInstance().getContactDb().insertContact(msg.getOptions().getBang_info().getCreate_user());
		}
		MessageSender.getInstance().getChatListDb().updateChatHistory(conversationSession, true);
	}
	
	/**
	 * Text that parses as a JSON array uses its first element, cut after the last '@'; other text
	 * is used as is. Either way, everything from the first '/' is dropped: ["x@42/11"] gives "42",
	 * "42/11" gives "42", and an empty array gives "".
	 */
	public String getUserId(String userId){
		JSONArray jsonArray;
		String id = "";
		try {
			jsonArray = new JSONArray(userId);
			if(jsonArray != null && jsonArray.length()>0){
				id = jsonArray.optString(0);
				if(id.lastIndexOf("@") != -1){
					id = id.substring(id.lastIndexOf("@")+1);
				}
			}
		} catch (JSONException e) {
			id = userId;
		}
		return id.split("/")[0];
	}

}
