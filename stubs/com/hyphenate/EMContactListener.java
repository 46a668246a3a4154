// Stand-in for the Hyphenate (Easemob) chat SDK: contact events listener (the stand-in has no contacts).
package com.hyphenate;

public interface EMContactListener {
    void onContactAdded(String username);

    void onContactDeleted(String username);

    void onContactInvited(String username, String reason);

    void onContactAgreed(String username);

    void onContactRefused(String username);
}
