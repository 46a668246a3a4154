/*
 * Describes one chat participant; equality and hash code depend only on accountID, so two objects
 * with the same account count as one in sets and maps.
 */
package com.belvono.help.module.im.v2.bean;

public class ChatMan {
    public String accountID;
    public String nick;
    public String avatar;

    @Override
    public boolean equals(Object o) {
        boolean equals;
        if (this == o) equals = true;
        else if (o == null || getClass() != o.getClass()) equals = false;
        else {
            ChatMan chatMan = (ChatMan) o;
            // A null accountID matches no other object, not even another ChatMan whose accountID
            // is also null.
            if (accountID != null) equals = accountID.equals(chatMan.accountID);
            else equals = false;
        }

        return equals;
    }

    @Override
    public int hashCode() {
        int i = 0;
        if (accountID != null) i = accountID.hashCode();
        return i;
    }
}
