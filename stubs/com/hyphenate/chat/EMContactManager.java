// Stand-in for the Hyphenate (Easemob) chat SDK: contacts. The stand-in server keeps no friend lists; chat
// needs none (any user can write to any user), so a request only checks the name; no contact event fires.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

public class EMContactManager {
    private volatile EMContactListener listener;

    public void addContact(String username, String reason) throws HyphenateException {
        if (username == null || username.isEmpty()) throw new HyphenateException(101, "invalid user name");
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }
}
