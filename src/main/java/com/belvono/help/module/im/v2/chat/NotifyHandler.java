package com.belvono.help.module.im.v2.chat;

import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.belvono.help.JHDApp;
import com.belvono.help.data.db.table.NotifyMessageDB;
import com.belvono.help.module.im.v2.bean.NotifyMessage;
import com.belvono.help.module.im.v2.listener.SimpleMessageListener;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.task.BackgroundTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline sync, unread count, history paging and read receipts of the chat; as a message listener
 * (ImService.login2) it stores the notices the server pushes while logged in.
 */
public class NotifyHandler extends SimpleMessageListener {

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
     * notices (mq.messageOffline.query) in NotifyMessageDB; msg 17 then recounts the red dots, also
     * for notices the chat client pushed before the main screen was there.
     */
    public void syncOfflineMessages() {
        new BackgroundTask() {
            @Override
            public void runResult() {
                EMClient.getInstance().chatManager().fetchNewMessages();
                String ret = ServerApi.getInstance(JHDApp.getAppContext()).getOfflineMessages();
                try {
                    JSONArray list = TextUtils.isEmpty(ret) ? null : new JSONObject(ret).optJSONArray("data");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        NotifyMessageDB.getInstance().saveMessage(list.getJSONObject(i).toString());
                    }
                } catch (Exception e) {
                    LogUtils.logError("offline messages: " + e);
                }
                JHDApp.getInstance().sendMessage(17);
            }
        }.startTask();
    }

    /**
     * On the chat client's thread: notices come as CMD messages whose attributes are the NotifyMessage
     * fields; msg 22 then refreshes the bell's red dot and list, msg 17 the message tab's dot.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        List<NotifyMessage> list = new ArrayList<NotifyMessage>();
        for (EMMessage message : messages) {
            list.add(MessageParser.parseNotifyMessage(message));
        }
        NotifyMessageDB.getInstance().insert(list);
        JHDApp.getInstance().sendDelayedMessage(22, 0);
        JHDApp.getInstance().sendDelayedMessage(17, 0);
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
