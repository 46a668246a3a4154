/*
 * Sends a contact request for username, with reason, through the SDK contact manager; failures
 * reach the caller as HyphenateException.
 */
package com.belvono.help.module.im.easemob.util;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

public class FriendRequester {

    public static void addContact2(String username, String reason) throws HyphenateException {
        EMClient.getInstance().contactManager().addContact(username, reason);
    }
}
