/*
 * Attaches the logged-in user's identity as attributes on outgoing chat messages, adds an image
 * size for pictures, and keeps the participant cache's entry for the user current.
 */
package com.belvono.help.module.im.v2.bean;

import com.hyphenate.chat.EMMessage;
import com.belvono.help.beans.User;
import com.belvono.help.module.im.v2.chat.ChatManCache;
import com.belvono.help.module.login_register.session.LoginManager;

public class ExtendMessage {

    public String nick;
    public String avatar;
    public String accountId;

    public ExtendMessage(String accountId, String nick, String avatar) {
        this.accountId = accountId;
        this.nick = nick;
        this.avatar = avatar;
    }

    public ExtendMessage() {
    }

    /**
     * Needs a current user from LoginManager. It copies the same three values into the message and
     * into a fresh ChatMan, then returns the message it was given.
     */
    public static EMMessage createExtendMessage(EMMessage message) {
        User currentUser = LoginManager.getInstance().getCurrentUser();
        message.setAttribute("accountId", currentUser.accountId);
        message.setAttribute("nick", currentUser.nick);
        message.setAttribute("avatar", currentUser.avatar);
        ChatMan chatMan = new ChatMan();
        chatMan.accountID = currentUser.accountId;
        chatMan.nick = currentUser.nick;
        chatMan.avatar = currentUser.avatar;
        ChatManCache.getInstance().updateChatMan(chatMan);
        return message;
    }

    public static EMMessage createImageExtendMessage(EMMessage message, int width, int height) {
        // A width of 320 and a height of 240 give "{320,240}".
        message.setAttribute("thumbnailImageSize", String.format("{%d,%d}", width, height));
        return message;
    }
}
