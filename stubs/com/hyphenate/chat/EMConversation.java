// Stand-in for the Hyphenate (Easemob) chat SDK: one conversation. Its messages are kept on the device (in
// this process); getAllMessages holds the newest ones loaded into memory, loadMoreMsgFromDB pages back.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat, GroupChat }

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> stored = new ArrayList<>(); // oldest first
    private int loaded; // newest stored messages held in memory

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String getUserName() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(stored.subList(stored.size() - loaded, stored.size()));
    }

    /** Up to pageSize messages older than startMsgId (the newest when null), oldest first; they join memory. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = startMsgId == null ? stored.size() : indexOf(startMsgId);
        if (end < 0) return new ArrayList<>();
        int start = Math.max(0, end - pageSize);
        loaded = Math.max(loaded, stored.size() - start);
        return new ArrayList<>(stored.subList(start, end));
    }

    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    public synchronized EMMessage getLastMessage() {
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int n = 0;
        for (EMMessage m : stored) if (m.unread) n++;
        return n;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage m : stored) m.unread = false;
    }

    public synchronized void markMessageAsRead(String msgId) {
        int i = indexOf(msgId);
        if (i >= 0) stored.get(i).unread = false;
    }

    /** Adds a sent or received message (a resent one is already there). */
    synchronized void add(EMMessage m) {
        if (stored.contains(m)) return;
        stored.add(m);
        loaded++;
    }

    /** As after a restart: only the newest message is in memory. */
    synchronized void unload() {
        loaded = Math.min(1, stored.size());
    }

    synchronized EMMessage find(String msgId) {
        int i = indexOf(msgId);
        return i < 0 ? null : stored.get(i);
    }

    private int indexOf(String msgId) {
        for (int i = stored.size() - 1; i >= 0; i--) {
            if (stored.get(i).msgId.equals(msgId)) return i;
        }
        return -1;
    }
}
