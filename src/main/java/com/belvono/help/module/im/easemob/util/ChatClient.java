/*
 * Sets up the SDK client and manages the IM session. The constructor initialises EMClient with
 * this app's options and then registers the four ListenerHub listeners, so it has to run before
 * login3. login3 and logout3 are static and use the same EMClient singleton, and a login that
 * fails with code 204 registers the account and then retries the login.
 */
package com.belvono.help.module.im.easemob.util;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.exceptions.HyphenateException;
import com.belvono.help.module.im.easemob.listener.ListenerHub;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.task.BackgroundTask;

public class ChatClient {

    public ChatClient(Context context) {
        // Any exception from init or registration is printed and swallowed, and if init throws, no
        // listeners are registered.
        try {
            EMOptions options = this.createOptions();
            EMClient.getInstance().init(context, options);
            registerListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private EMOptions createOptions() {
        LogUtils.logDebug("init 环信 Options");
        EMOptions options = new EMOptions();
        // Group invitations wait for the user to answer, and auto-login lets the SDK resume the
        // last session after init.
        options.setAcceptInvitationAlways(false);
        options.setRequireAck(true);// 设置需要已读回执
        options.setRequireDeliveryAck(false);// 设置不需要消息已送达回执
        options.setAutoLogin(true);
        return options;
    }

    //登录环信IM，账号不存在时先注册再登录
    public static void login3(String username, String password) {
        EMClient.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded into memory in a BackgroundTask, off the
                // callback thread, and the success log is written only after loading finishes.
                new BackgroundTask() {
                    @Override
                    public void runResult() {
                        //caching all groups and conversations
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().chatManager().loadAllConversations();
                        LogUtils.logInfo(" 登陆聊天服务器成功！username=" + username);
                    }
                }.startTask();
            }

            @Override
            public void onProgress(int progress, String status) {
                LogUtils.logDebug("登陆聊天服务器progress===" + progress + "  status" + status);
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.logDebug("登陆聊天服务器失败！  message=" + message);
                //需要 注册在登陆
                if (code == 204) {
                    try {
                        // createAccount blocks and throws HyphenateException. If it succeeds,
                        // login3 starts over with the same credentials; if registration fails,
                        // only the stack trace is printed.
                        EMClient.getInstance().createAccount(username, password);
                        login3(username, password);
                    } catch (HyphenateException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Results are only logged, and unbindDeviceToken is passed straight to the SDK logout.
     */
    public static void logout3(boolean unbindDeviceToken) {

        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.logDebug("退出聊天服务器成功！");
            }

            @Override
            public void onProgress(int progress, String status) {
                LogUtils.logDebug("退出聊天服务器progress===" + progress + "  status" + status);
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.logDebug("退出聊天服务器失败！ code==" + code + "  message===" + message);
            }
        });
    }


    /**
     * The hub returns the same listener objects on each call. The contact listener is set,
     * replacing any earlier one, while the other three are added.
     */
    private static void registerListeners() {
        EMClient.getInstance().chatManager().addMessageListener(ListenerHub.getInstance().getMessageListener());
        EMClient.getInstance().addConnectionListener(ListenerHub.getInstance().getConnectionListener());
        EMClient.getInstance().groupManager().addGroupChangeListener(ListenerHub.getInstance().getGroupListener());
        EMClient.getInstance().contactManager().setContactListener(ListenerHub.getInstance().getContactListener());
    }
}
