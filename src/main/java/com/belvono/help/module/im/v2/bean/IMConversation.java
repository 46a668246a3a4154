/*
 * Wraps an SDK conversation together with the cached participant whose account ID is the
 * conversation's user name.
 */
package com.belvono.help.module.im.v2.bean;

import com.hyphenate.chat.EMConversation;
import com.belvono.help.config.Constants;
import com.belvono.help.module.im.v2.chat.ChatManCache;

public class IMConversation {

    public EMConversation easeConversation;
    public ChatMan extend;

    public static synchronized IMConversation parseConversation(EMConversation ease) {
        String accountId = ease.getUserName();
        ChatMan man = ChatManCache.getInstance().getChatMan(accountId);
        IMConversation imConversation = new IMConversation();
        imConversation.easeConversation = ease;
        // Only a cached entry that has no nick is touched, and the change is made on the object
        // the cache returned.
        if (man != null && man.nick == null) {
            // system account without a cached nick
            if ("9999".equals(ease.getUserName())) {
                man.nick = "\u9ea6\u5708\u83cc";
                man.avatar = Constants.SYSTEM_AVATAR;
            }
        }
        // extend stays null when the cache has no entry for the account.
        imConversation.extend = man;
        return imConversation;
    }
}
