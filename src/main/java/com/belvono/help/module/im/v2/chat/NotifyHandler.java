package com.belvono.help.module.im.v2.chat;

import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.belvono.help.JHDApp;
import com.belvono.help.data.db.table.NotifyMessageDB;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.task.BackgroundTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Offline sync, unread count, history paging and read receipts of the chat.
 */
public class NotifyHandler {

    /** Page size of loadMoreMessages; ChatFragment takes a shorter page as the end of history. */
    public static final int PAGE_SIZE = 20;

    private static NotifyHandler instance;

    public static synchronized NotifyHandler getInstance() {
        if (instance == null) {
            instance = new NotifyHandler();
        }
        return instance;
    }

    /**
     * Off the UI thread: fetches the chat messages that came while offline and stores the offline
     * notices (mq.messageOffline.query) in NotifyMessageDB; msg 17 then recounts the red dots.
     */
    public void syncOfflineMessages() {
        new BackgroundTask() {
            @Override
            public void runResult() {
                EMClient.getInstance().chatManager().fetchNewMessages();
                String ret = ServerApi.getInstance(JHDApp.getAppContext()).getOfflineMessages();
                if (TextUtils.isEmpty(ret)) return;
                try {
                    JSONArray list = new JSONObject(ret).optJSONArray("data");
                    if (list == null || list.length() == 0) return;
                    for (int i = 0; i < list.length(); i++) {
                        NotifyMessageDB.getInstance().saveMessage(list.getJSONObject(i).toString());
                    }
                    JHDApp.getInstance().sendMessage(17);
                } catch (Exception e) {
                    LogUtils.logError("offline messages: " + e);
                }
            }
        }.startTask();
    }

    /** Unread chat messages of all conversations; kept in memory, so safe on the UI thread. */
    public int countUnreadMessages() {
        return EMClient.getInstance().chatManager().getUnreadMsgsCount();
    }

    /** Up to PAGE_SIZE messages older than startMsgId; they join the conversation's loaded messages. */
    public List<EMMessage> loadMoreMessages(EMConversation conversation, String startMsgId) {
        return conversation.loadMoreMsgFromDB(startMsgId, PAGE_SIZE);
    }

    /** A received message was shown: sends its read receipt and marks it read. */
    public void handleEvent(String from, String msgId) {
        try {
            EMClient.getInstance().chatManager().ackMessageRead(from, msgId);
        } catch (HyphenateException e) {
            LogUtils.logError("read ack failed: " + e.getMessage());
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(from);
        if (conversation != null) {
            conversation.markMessageAsRead(msgId);
        }
    }
}
