/*
 * Runs one outgoing send off the main thread by handing its inputs to MessageSender.createMessage.
 * It always asks for the local insert, and marks the content as a local file only for type 2 with
 * a path that names an existing file. If an exception reaches the catch while the message's socket
 * callback is still registered, the message is saved with state -1 and that callback is removed.
 */
package com.belvono.help.module.im.chat2;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.belvono.help.beans.MessageInfo;
import com.belvono.help.data.db.table.MessageDB;
import com.belvono.help.module.im.service.connection.SocketManager;

import java.util.concurrent.TimeUnit;

public class SendMessageTask extends AsyncTask<Void, Void, Void> {

	private String senderId;
	private String dstUserId;
	private String content;
	private int messageType;
	private int msgType;
	private Context context;
	private String extraInfo;

	public SendMessageTask(Context context, String senderId, String dstUserId, String content, int messageType,
			int msgType, String extraInfo) {
		// Only the application context is kept, so the task does not hold a reference to a
		// caller's Activity.
		this.context = context.getApplicationContext();
		this.senderId = senderId;
		this.dstUserId = dstUserId;
		this.content = content;
		this.messageType = messageType;
		this.msgType = msgType;
		this.extraInfo = extraInfo;
	}

	@Override
	protected Void doInBackground(Void... params) {
		MessageInfo msg = null;
		try {
			msg = MessageSender.getInstance().createMessage(senderId, dstUserId, content, messageType, msgType,
					extraInfo, shouldUploadFile(msgType), isLocalFileMessage(msgType, content));
			get(120L, TimeUnit.SECONDS);
		} catch (Exception e) {
			Log.w("Im", "", e);
			// msg is still null if createMessage itself threw, and then nothing is written.
			if (msg != null && SocketManager.getInstance().callbacks.get(msg.getMsg_id()) != null) {
				msg.setState(-1);
				new MessageDB(dstUserId).updateMessage(msg);
				SocketManager.getInstance().callbacks.remove(msg.getMsg_id());
			}
		}
		return null;
	}

	/**
	 * 发送的内容是本地路径的文件
	 * @param msgType
	 * @param content
	 * @return
	 */
	private boolean isLocalFileMessage(int msgType, String content) {
		// An empty path, a non-image type, or a path that is a directory or missing all give
		// false, which sends the message without an upload.
		return !TextUtils.isEmpty(content) && 2 == msgType && isExistingFile(content);
	}

	private boolean shouldUploadFile(int msgType) {
		return true;
	}

	public static boolean isExistingFile(String path) {
		return path != null && new java.io.File(path).isFile();
	}

}
