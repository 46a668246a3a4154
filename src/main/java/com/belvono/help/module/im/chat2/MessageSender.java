/*
 * Builds outgoing chat messages, stores them in the per-peer MessageDB and the chat list, and
 * pushes them over the socket connection. Text messages go straight to sendToServer, while a local
 * image is first uploaded over HTTP and is only sent after the upload returns a URL. The numeric
 * message state records progress through this path: 8 before upload, 6 after a successful upload,
 * 4 after a failed upload, and -1 when a send throws. resendMessage reads that state to pick the
 * step to repeat. One lazily created instance holds the three table helpers shared by all callers.
 */
package com.belvono.help.module.im.chat2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.ConversationSession;
import com.belvono.help.beans.MessageInfo;
import com.belvono.help.config.Constants;
import com.belvono.help.data.prefs.AppSettings;
import com.belvono.help.data.db.table.BangTaskMsgDB;
import com.belvono.help.data.db.table.ChatListDB;
import com.belvono.help.data.db.table.ContactDB;
import com.belvono.help.data.db.table.MessageDB;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.module.im.handler.ErrorCallback;
import com.belvono.help.module.im.handler.MessageProcessor;
import com.belvono.help.module.im.service.connection.SocketManager;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.HttpUtil;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.MessageTextUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender {

	private static MessageSender instance;
	private ChatListDB chatListDb;
	private ContactDB contactDb;
	private BangTaskMsgDB bangTaskMsgDb;

	/**
	 * Creation is guarded by the class lock, so concurrent first calls still get the same instance
	 * and the same DB helpers.
	 */
	public static MessageSender getInstance() {
		synchronized (MessageSender.class) {
			if (instance == null) {
				instance = new MessageSender();
			}
		}
		return instance;// 返回该实例
	}

	/**
	 * Drops the instance so the next getInstance builds new ChatListDB, ContactDB and
	 * BangTaskMsgDB helpers.
	 */
	public static void clearInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	private MessageSender() {
		chatListDb = new ChatListDB();
		contactDb = new ContactDB();
		bangTaskMsgDb = new BangTaskMsgDB();
	}

	public ChatListDB getChatListDb() {
		return chatListDb;
	}

	public ContactDB getContactDb() {
		return contactDb;
	}

	public BangTaskMsgDB getBangTaskMsgDb() {
		return bangTaskMsgDb;
	}

	/**
	 * 创建消息,包括文字消息，图片。并且存数据库，如果是图片先上传图片
	 */
	public MessageInfo createMessage(String senderId, String dstUserId, String content, int type, int msgtype,
			String att_type, boolean shouldUploadFile, boolean isLocalFile) {
		// The token becomes the message id, which sendToServer reuses as the seq query value and
		// as the key of the socket callback.
		String msgId = HttpConstants.generateToken();
		AppSettings.incrementHttpRequestSeq();

		MessageInfo msg = new MessageInfo();
		msg.setMsg_id(msgId);

		// The recipient is wrapped in a one-element JSON array; later code passes its toString()
		// form, brackets included, to MessageProcessor.getUserId to recover the peer id.
		JSONArray dst_user_id = new JSONArray();
		dst_user_id.put(dstUserId);
		msg.setDst_user_id(dst_user_id);
		msg.setUser_id(senderId);
		msg.setTime(System.currentTimeMillis());
		msg.setMsgProto("send");
		msg.setType(type);
		msg.setState(0);
		msg.setMsgtype(msgtype);
		msg.setAtt_type(msgtype);
		// For type 1 the content is the text body and att carries only message_type. For type 2
		// the content is a local file path, and att stays empty until uploadImage fills it with
		// the uploaded URL.
		if (1 == msgtype) {
			msg.setMessage(content);
			JSONArray att = new JSONArray();
			try {
				JSONObject info = new JSONObject();
				info.put("message_type", msgtype);
				att.put(info);
				msg.setAtt(att);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (2 == msgtype) {
			msg.setLocal_file_address(content);
		}

		final MessageDB db = new MessageDB(dstUserId);
		// The row and the chat-list entry are written before any network call, so the message
		// shows up locally even if sending later fails.
		if (shouldUploadFile) {
			db.insertMsg(msg);
			ConversationSession chatInfo = new ConversationSession();
			chatInfo.setDst_user_id(dstUserId);
			chatInfo.setContent(MessageTextUtils.getMessageText(msg));
			chatInfo.setTime(msg.getTime());
			chatInfo.setType(msg.getType());
			chatInfo.setTitle(msg.getTitle());
			chatInfo.setId("0");
			getChatListDb().updateChatHistory(chatInfo, false);
		}

		// State 8 is saved before the upload starts; the upload callback later overwrites it with
		// 6 or 4.
		if (isLocalFile) {
			msg.setState(8);
			db.updateMessage(msg);
			uploadImage(msg, db);
		} else {
			sendToServer(msg);
		}

		return msg;
	}

	/**
	 * 发送消息到服务器
	 * 
	 * @param msg
	 */
	public void sendToServer(MessageInfo msg) {

		String userId = MessageProcessor.getInstance().getUserId(msg.getDst_user_id().toString());// dst_user_id是方括号原因
		// Messages to peer "10000" are retyped to 1000 before being serialized.
		if ("10000".equals(userId)) {
			msg.setType(1000);
		}
		JSONArray message_info = MessageProcessor.getInstance().toJsonArray(msg);

		JSONObject json = new JSONObject();
		try {
			json.put("message_info", message_info);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LogUtils.logInfo("sendMessageToServer===" + json);

		// The error callback receives the peer id and is registered in SocketManager under the
		// message id.
		ErrorCallback mMessageErrorCallback = new ErrorCallback();
		mMessageErrorCallback.userId = MessageProcessor.getInstance().getUserId(msg.getDst_user_id().toString());

		SocketManager.getInstance().send(HttpConstants.HttpRequestType.post,
				"/v2/im?seq=" + msg.getMsg_id() + "&access_token=" + LoginManager.getInstance().getAccessToken(),
				json.toString(), msg.getMsg_id(), mMessageErrorCallback);
	}

	/**
	 * Re-encodes the local image in place, posts it as multipart field "image", and on success
	 * attaches the returned URL and sends the message.
	 */
	public void uploadImage(final MessageInfo msg, final MessageDB db) {
		RequestParams params = new RequestParams();
		Bitmap bitmap = BitmapUtils.loadRotatedBitmap(msg.getLocal_file_address(), msg.getLocal_file_address(), 100,
				700);
		File img = new File(msg.getLocal_file_address());
		long img_size = img.length();
		// The size in KB uses long division before widening, so 150000 bytes gives 146 and takes
		// the second re-encode branch, while 102400 bytes gives exactly 100 and does not. An empty
		// or missing file keeps l at 1.
		double l = 1;
		if (img_size != 0) {
			l = img_size / 1024;
		}
		if (l > 100) {
			BitmapUtils.loadRotatedBitmap(msg.getLocal_file_address(), msg.getLocal_file_address(), 100, 1000);
			img = new File(msg.getLocal_file_address());
		}
		// Only the bitmap from the first load is recycled here, after its work is done.
		if (bitmap != null) bitmap.recycle();
		params.addBodyParameter("image", img);
		String url = Constants.url("http://" + Constants.apiHostAlt + ":8088/file/upload");
		LogUtils.logInfo("url====" + url);
		HttpUtil.getInstance().send(HttpConstants.HttpRequestType.post, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null && responseInfo.statusCode == 200
						&& !TextUtils.isEmpty(responseInfo.result)) {
					LogUtils.logInfo("==" + responseInfo.result);
					JSONObject obj;
					try {
						obj = new JSONObject(responseInfo.result);
						int code = obj.optInt("code");
						// Code 0 counts as success; any other code, a non-200 status, an empty
						// body or malformed JSON leaves the message in state 4.
						if (code == 0) {
							JSONArray att = new JSONArray();
							JSONObject info = new JSONObject();
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Only the bounds are decoded, so the stored width and height come
							// from the file without loading its pixels.
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(msg.getLocal_file_address(), options);
							info.put("height", options.outHeight);
							info.put("width", options.outWidth);
							info.put("message_type", msg.getMsgtype());
							info.put("content", obj.optString("url"));
							att.put(info);
							msg.setAtt(att);
							// State 6 marks the image as uploaded, so a later resend can skip the
							// upload.
							msg.setState(6);
							sendToServer(msg);
						} else {
							msg.setState(4);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.setState(4);
					}
				} else {
					msg.setState(4);
				}
				// The final state is saved on both the success and failure paths, off the callback
				// thread.
				saveMessageAsync(msg, db);
			}

			@Override
			public void onFailure(HttpException error, String msg2) {
				msg.setState(4);
				saveMessageAsync(msg, db);
			}

		});
	}

	/**
	 * Writes the message's current fields to the given peer table on a background task.
	 */
	public void saveMessageAsync(final MessageInfo msg, final MessageDB db) {
		new BackgroundTask() {
			@Override
			public void runResult() {
				db.updateMessage(msg);
			}
		}.startTask();
	}

	/**
	 * Records a task-status notice locally as a message of type 1001 and updates the chat list. It
	 * never calls sendToServer.
	 */
	public void sendBangNotification(final long conversationId, final String dstUserId, final BangInfo bangInfo,
			final int status) {

		String msgId = HttpConstants.generateToken();
		AppSettings.incrementHttpRequestSeq();

		MessageInfo msg = new MessageInfo();
		msg.setMsg_id(msgId);

		JSONArray dst_user_id = new JSONArray();
		// Status 6 is stored as incoming from the peer to the current user; every other status is
		// stored as sent by the current user.
		if (status == 6) {
			msg.setMsgProto("receive");
			dst_user_id.put(String.valueOf(LoginManager.getInstance().getCurrentUser().getId()));
			msg.setUser_id(dstUserId);
		} else {
			msg.setMsgProto("send");
			dst_user_id.put(dstUserId);
			msg.setUser_id(String.valueOf(LoginManager.getInstance().getCurrentUser().getId()));
		}
		msg.setDst_user_id(dst_user_id);
		msg.setTime(System.currentTimeMillis());
		msg.setType(1001);
		msg.setState(3);
		msg.setMsgtype(3);
		msg.setTitle(bangInfo.getTitle());
		msg.setAtt_type(1);

		// A status outside 1..7 leaves the message text unset, and only apply_status in att
		// records it.
		switch (status) {
		case 1:
			msg.setMessage(JHDApp.getInstance().getResources().getString(R.string.appoint_jiebang_people));
			break;
		case 2:
			msg.setMessage(JHDApp.getInstance().getResources().getString(R.string.complete_reward_task));
			break;
		case 3:
			msg.setMessage(JHDApp.getInstance().getResources().getString(R.string.task_complete));
			break;
		case 4:
			msg.setMessage(JHDApp.getInstance().getResources().getString(R.string.task_finish_is_not_enough));
			break;
		case 5:
			msg.setMessage(JHDApp.getInstance().getResources().getString(R.string.task_not_finished));
			break;
		case 6:
			msg.setMessage(JHDApp.getInstance().getResources().getString(R.string.task_complete));
			break;
		case 7:
			msg.setMessage(JHDApp.getInstance().getResources().getString(R.string.task_continue_finished));
			break;
		}

		JSONArray att = new JSONArray();
		try {
			JSONObject info = new JSONObject();
			info.put("message_type", 3);
			info.put("bang_id", bangInfo.getBang_id());
			info.put("apply_status", status);
			att.put(info);
			msg.setAtt(att);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The row is inserted while the type is still 1001; the type is changed to 1 only
		// afterwards, for the chat-list entry.
		final MessageDB db = new MessageDB(dstUserId);
		db.insertMsg(msg);
		ConversationSession chatInfo = new ConversationSession();
		chatInfo.setContent(MessageTextUtils.getMessageText(msg));
		chatInfo.setTime(msg.getTime());
		chatInfo.setDst_user_id(dstUserId);
		msg.setType(1);
		chatInfo.setType(msg.getType());
		chatInfo.setTitle(msg.getTitle());
		// Unlike createMessage, which uses "0", the chat-list id here comes from the caller's
		// conversation id.
		chatInfo.setId(String.valueOf(conversationId));
		getChatListDb().updateChatHistory(chatInfo, false);
	}

	/**
	 * A null or empty id list returns at once without starting a task; otherwise the update runs
	 * in the background, passing 1 and the states array.
	 */
	public void markMessageStates(final String userId, final List<String> ids, final int[] states) {
		if (ids == null || ids.size() == 0)
			return;
		new BackgroundTask() {
			@Override
			public void runResult() {
				if (!ids.isEmpty()) {
					new MessageDB(userId).updateMessageStates(ids, 1, states);
				}
			}
		}.startTask();
	}

	public void updateUnreadCount(final String userId, final Set<String> userIds, final int type, final int count) {
		new BackgroundTask() {
			// Unread count and type are written for userId only; the userIds set does not reach
			// the query.
			public void runResult() {
				getChatListDb().updeteUreadCount(userId, count, type);
			}
		}.startTask();
	}

	/**
	 * Resends on a background task: images (msgtype 2) go through resendMessage, which checks the
	 * upload state, and all other types are sent directly.
	 */
	public void sendMessageAsync(final MessageInfo msg) {
		new BackgroundTask() {
			@Override
			public void runResult() {
				try {
					if (2 == msg.getMsgtype()) {
						// 图片
						resendMessage(msg);
					} else {
						sendToServer(msg);
					}
				} catch (Exception e) {
					// Only a message whose socket callback is still registered is marked -1 and
					// saved.
					if (msg != null && SocketManager.getInstance().callbacks.get(msg.getMsg_id()) != null) {
						msg.setState(-1);
						String userId = MessageProcessor.getInstance()
								.getUserId(msg.getDst_user_id().toString());
						new MessageDB(userId).updateMessage(msg);
					}
				}

			}
		}.startTask();

	}

	/**
	 * 重发消息
	 */
	private void resendMessage(MessageInfo msg) {
		MessageDB db = new MessageDB(MessageProcessor.getInstance().getUserId(msg.getDst_user_id().toString()));
		int state = msg.getState();
		// State 4 (upload failed) starts the upload again from state 8. States 6 and -1 only
		// repeat the socket send. Any other state does nothing.
		if (state == 4) {
			msg.setState(8);
			uploadImage(msg, db);
		} else if (6 == state
				|| -1 == msg.getState()) {
			sendToServer(msg);
		}
	}
}
