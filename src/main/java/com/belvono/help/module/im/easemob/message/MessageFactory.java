/*
 * Builds outgoing text and image messages, sends them through the SDK chat manager and relays the
 * outcome to the caller's MessageCallback. Each send stores the new message and the callback in
 * static fields, replacing the previous ones, and attaches a fresh MessageFactory as the SDK
 * status callback. That callback then sets the status of whatever message pendingMessage holds and
 * notifies the stored callback.
 */
package com.belvono.help.module.im.easemob.message;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.belvono.help.module.im.easemob.util.ChatClient;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.LogUtils;

import java.util.WeakHashMap;

public class MessageFactory implements EMCallBack {
    public static EMMessage pendingMessage;
    /**
     * Keyed by message id. A WeakHashMap holds its keys weakly, so an entry can drop out once the
     * id string is no longer referenced elsewhere.
     */
    public static WeakHashMap<String, EMMessage> pendingMessages = new WeakHashMap<>();
    private static MessageCallback callback;

    private static void sendPending() {
        // The status is reset to CREATE and the status callback attached before sendMessage, so
        // that the SDK reports this send to it.
        pendingMessage.setStatus(EMMessage.Status.CREATE);
        pendingMessage.setMessageStatusCallback(new MessageFactory());
        EMClient.getInstance().chatManager().sendMessage(pendingMessage);
        pendingMessages.put(pendingMessage.getMsgId(), pendingMessage);
    }

    public static EMMessage sendText(String content, String toUsername, EMMessage.ChatType type, MessageCallback callback) {
        MessageFactory.callback = callback;
        pendingMessage = EMMessage.createTxtSendMessage(content, toUsername);
        if (type == EMMessage.ChatType.GroupChat) {
            pendingMessage.setChatType(EMMessage.ChatType.GroupChat);
        }
        sendPending();
        return pendingMessage;
    }

    public static EMMessage sendImage(String imagePath, String toUsername, EMMessage.ChatType type, MessageCallback callback) {
        MessageFactory.callback = callback;
        // false asks the SDK to send a compressed image rather than the original file.
        pendingMessage = EMMessage.createImageSendMessage(imagePath, false, toUsername);
        if (type == EMMessage.ChatType.GroupChat) {
            pendingMessage.setChatType(EMMessage.ChatType.GroupChat);
        }
        sendPending();
        return pendingMessage;
    }

    @Override
    public void onSuccess() {
        pendingMessage.setStatus(EMMessage.Status.SUCCESS);
        LogUtils.logInfo("消息发送成功。。");
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public void onError(int i, String s) {
        LogUtils.logInfo("消息发送错误。。i=" + i + "   s=" + s);
        if (this.callback != null) {
            this.callback.onError(i, s);
        }
        pendingMessage.setStatus(EMMessage.Status.FAIL);

        // 未登录时重新登录聊天服务器
        if (i == 201) {
            // The current user's id, as text, is used as the IM username.
            ChatClient.login3("" + LoginManager.getInstance().getCurrentUser().getId(), "<IM_PASSWORD>");
        }
    }

    @Override
    public void onProgress(int i, String s) {
        LogUtils.logInfo("消息发送进度。。i=" + i + "   s=" + s);
        if (this.callback != null) {
            this.callback.onProgress(i, s);
        }
    }
}
