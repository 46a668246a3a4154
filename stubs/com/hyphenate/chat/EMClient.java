// Stand-in for the Hyphenate (Easemob) chat SDK's entry point. Login keeps the chat user of this process
// (the app passes its accountId and IM token) and starts fetching that user's messages from the backend
// stand-in (see EMChatManager); the stand-in server keeps no chat accounts, so any user name logs in. A log-in
// of the same user on another device later ends this one: connection listeners hear onDisconnected(206).
package com.hyphenate.chat;

import android.content.Context;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.PathUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private EMOptions options = new EMOptions();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.options = options;
        PathUtil.getInstance().initDirs(context);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    /** The user is logged in when this returns; the callback runs on a background thread. */
    public void login(final String username, String password, final EMCallBack callback) {
        final int code = username == null || username.isEmpty() ? 101 : password == null || password.isEmpty() ? 102 : 0;
        if (code == 0) {
            if (!username.equals(currentUser)) {
                chatManager.stopPolling();
                currentUser = username;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (code != 0) {
                    callback.onError(code, code == 101 ? "invalid user name" : "invalid password");
                    return;
                }
                try {
                    chatManager.openSession(username);
                } catch (Exception e) {
                    Log.w("EMClient", "no chat session, log-ins elsewhere go unnoticed: " + e);
                }
                chatManager.startPolling();
                for (EMConnectionListener l : connectionListeners) l.onConnected();
                callback.onSuccess();
            }
        }).start();
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        chatManager.stopPolling();
        currentUser = null;
        if (callback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            }).start();
        }
    }

    /** The stand-in server keeps no accounts: registering only checks the name. */
    public void createAccount(String username, String password) throws HyphenateException {
        if (username == null || username.isEmpty()) throw new HyphenateException(101, "invalid user name");
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** The connection ended: 206 = this user logged in on another device. */
    void disconnected(int error) {
        for (EMConnectionListener l : connectionListeners) l.onDisconnected(error);
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) connectionListeners.add(listener);
    }
}
