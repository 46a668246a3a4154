/*
 * Static helpers over SDK conversations: paging through messages, recording which conversation is
 * on screen, and marking a conversation read.
 */
package com.belvono.help.module.im.easemob.util;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationHelper {
    /**
     * A missing conversation gives an empty list, and a null fromMessage or a pageSize of 0
     * returns the conversation's in-memory messages. Otherwise the database is asked for up to
     * pageSize messages, starting from the message whose id is fromMessage.
     */
    public static List<EMMessage> loadMessages(String conversationId, String fromMessage, int pageSize) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        if (conversation == null) {
            return new ArrayList();
        }
        if (fromMessage == null || pageSize == 0) {
            return conversation.getAllMessages();
        } else {
            return conversation.loadMoreMsgFromDB(fromMessage, pageSize);
        }
    }

    /** Conversation shown on screen now (set on each resume of its chat). */
    public static String currentChat;

    public static void setCurrentChat(String conversationId) {
        currentChat = conversationId;
    }

    /** Marks the messages of this one conversation read, if it exists. */
    public static void markAllMessagesAsRead(String conversationId) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
    }

    /**
     * Marking goes through markAllMessagesAsRead, so an unknown id does nothing.
     */
    public static void markAsRead(String conversationId) {
        EMClient.getInstance().chatManager().getConversation(conversationId);
        markAllMessagesAsRead(conversationId);
    }
}
