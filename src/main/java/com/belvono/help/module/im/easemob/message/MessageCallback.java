/*
 * Caller-side send callback: it redeclares EMCallBack's three methods and receives what
 * MessageFactory forwards.
 */
package com.belvono.help.module.im.easemob.message;

import com.hyphenate.EMCallBack;

public interface MessageCallback extends EMCallBack {
    @Override
    void onError(int i, String s);

    @Override
    void onProgress(int i, String s);

    @Override
    void onSuccess();
}
