/*
 * Keeps chat participants in an in-memory list backed by a local database table. updateChatMan
 * adds or refreshes an entry and saves it on a background task. getChatMan reads the list, then
 * reads the database when off the main thread, and caches hits. findChatMan reads only the list.
 * Lookups build a probe holding just the account ID and find it with List.indexOf, so matching
 * depends on ChatMan.equals. Methods that touch the list are synchronized on the singleton.
 */
package com.belvono.help.module.im.v2.chat;

import android.os.Looper;

import com.belvono.help.data.db.table.ChatManDB;
import com.belvono.help.module.im.v2.bean.ChatMan;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

public class ChatManCache {
    private List<ChatMan> chatMen = new ArrayList<>();
    private final ChatManDB chatManDB = new ChatManDB();

    private ChatManCache() {
    }
    private static ChatManCache instance;
    public static synchronized ChatManCache getInstance() {
        if (instance == null) {
            synchronized (ChatManCache.class) {
                if (instance == null) {
                    instance = new ChatManCache();
                }
            }
        }
        return instance;
    }

    /**
     * Reads straight from the database and does not touch the in-memory list.
     */
    public List<ChatMan> getAllChatMen() {
        return chatManDB.queryAll();
    }

    // 更新 chatman
    public synchronized void updateChatMan(ChatMan man) {
        if (man == null) return;
        int i = chatMen.indexOf(man);
        if (i == -1) {
            // A new participant is stored as the caller's own object, so later changes the caller
            // makes to it show in the cache.
            chatMen.add(man);
            // 保存到本地
            saveChatMan(man);
        } else {
            ChatMan cache = chatMen.get(i);
            // nick 值不一致 更新
            boolean shouldUpdate = cache.nick == null ? man.nick != null : man.nick != null && !cache.nick.equals(man.nick);
            if (!shouldUpdate) {
                // avatar 值不一致 更新
                shouldUpdate = cache.avatar == null ? man.avatar != null : man.avatar != null && !cache.avatar.equals(man.avatar);
            }
            if (shouldUpdate) {
                saveChatMan(man);
            }
            cache.nick = man.nick;
            cache.avatar = man.avatar;
        }
    }
    // 保存 chatman
    private synchronized void saveChatMan(final ChatMan man) {
        new BackgroundTask() {
            @Override
            public void runResult() {
                chatManDB.insert(man);
            }
        }.startTask();
    }
    // 根据 accountId 获取 chatman info
    public synchronized ChatMan getChatMan(String accountId) {
        // Every path returns a non-null ChatMan; when nothing is found it is this probe, which
        // holds only the account ID.
        ChatMan man = new ChatMan();
        man.accountID = accountId;
        if (accountId == null) return man;
        int index = chatMen.indexOf(man);
        if (index == -1) {
            // The database may not be opened on the UI thread (DatabaseHelper); there a miss
            // answers with the probe.
            if (Looper.myLooper() == Looper.getMainLooper()) return man;
            // 到本地数据库查找
            ChatMan stored = chatManDB.getChatManByID(accountId);
            // Only a hit is cached, so a later call looks a miss up again.
            if (stored != null) chatMen.add(stored);
            if (stored == null) {
                return man;
            } else {
                return stored;
            }
        } else {
            ChatMan cache = chatMen.get(index);
            if (cache == null) {
                return man;
            } else {
                return cache;
            }
        }
    }

    /**
     * Built fresh from the logged-in user on each call and never added to the list.
     */
    public ChatMan getSelfChatMan() {
        ChatMan man = new ChatMan();
        man.accountID = LoginManager.getInstance().getCurrentUser().getId();
        man.nick = LoginManager.getInstance().getCurrentUser().getNick();
        man.avatar = LoginManager.getInstance().getCurrentUser().getHead();
        return man;
    }

    // 从缓存中查找
    public synchronized ChatMan findChatMan(String accountId) {
        ChatMan man = new ChatMan();
        man.accountID = accountId;
        if (accountId == null) return man;
        int index = chatMen.indexOf(man);
        if (index != -1) {
            ChatMan cache = chatMen.get(index);
            man = cache == null ? man : cache;
        }
        return man;
    }
}
