package com.belvono.help.module.im.v2.chat;

import android.content.Context;

import com.belvono.help.module.im.easemob.util.ChatClient;
import com.belvono.help.module.im.v2.bean.ChatMan;
import com.hyphenate.chat.EMClient;

/**
 * Life cycle of the chat client: init at process start, login with the IM token after the app
 * login, logout at app logout. The work is done by ChatClient.
 */
public class ImService {

    private static ImService instance;

    private ChatClient chatClient;

    public static synchronized ImService getInstance() {
        if (instance == null) {
            instance = new ImService();
        }
        return instance;
    }

    public void init(Context context) {
        if (chatClient == null) {
            chatClient = new ChatClient(context);
        }
    }

    /**
     * Loads the locally stored conversations; needs no login.
     */
    public void loadConversations() {
        EMClient.getInstance().chatManager().loadAllConversations();
    }

    /**
     * The IM account is the app user id, its password the IM token; an unknown account is created
     * first (ChatClient). NotifyHandler then stores the notices the server pushes (once, however often
     * this runs).
     */
    public void login2(String userId, String imToken) {
        EMClient.getInstance().chatManager().addMessageListener(NotifyHandler.getInstance());
        ChatClient.login3(userId, imToken);
    }

    /**
     * App logout: leaves the chat server and unbinds this device from its pushes.
     */
    public void logout() {
        ChatClient.logout3(true);
    }

    /**
     * Process end: leaves the chat server but keeps the device binding.
     */
    public void logout2() {
        ChatClient.logout3(false);
    }

    /**
     * Drops the client, so the next init builds it again.
     */
    public void release() {
        chatClient = null;
    }

    /**
     * Own nick shown on chat rows; outgoing messages carry it (ExtendMessage).
     */
    public void updateNickname(String nick) {
        ChatMan self = ChatManCache.getInstance().getSelfChatMan();
        self.nick = nick;
        ChatManCache.getInstance().updateChatMan(self);
    }
}
