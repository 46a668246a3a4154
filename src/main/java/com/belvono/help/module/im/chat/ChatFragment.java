/*
 * Shows one conversation and fills it from the server, keeping the local message store in step
 * with what comes back. When the views are ready it asks for the partner's session info, except
 * for the user id "10000". loadMore pages back through history 20 at a time, starting from the
 * first message in the list. onSuccess handles both kinds of reply. A session reply sets the
 * title, and a history reply is decoded, marked as sent or received, sorted and handed to
 * MessageProcessor on a BackgroundTask. onMessagesShown looks at messages in state 3 to switch the
 * host's progress or loading indicator and, in auto-load mode, to mark them read.
 */
package com.belvono.help.module.im.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.ConversationSession;
import com.belvono.help.beans.ImMessageHistory;
import com.belvono.help.beans.MessageInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.UiMessage;
import com.belvono.help.data.db.table.MessageDB;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.dialog.UserCardDialog;
import com.belvono.help.http.AbstractHttpRequest;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.request.DeleteConversationRequest2;
import com.belvono.help.http.request.HistoryMessageRequest;
import com.belvono.help.http.request.UnchangedMessageRequest;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.module.im.handler.MessageProcessor;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天Fragment
 *
 */
public class ChatFragment extends AbstractChatFragment implements
	HttpCallback {
    /**
     * The history request in flight; set by loadMore and set back to null on failure or once a
     * history batch has been dispatched.
     */
    AbstractHttpRequest currentRequest;
    /**
     * The session-info request from initListAdapter; while it is non-null, onSuccess compares its
     * sign with each reply's seq to tell the session reply from history replies.
     */
    DeleteConversationRequest2 sessionRequest;

    /**
     * Implemented by the host; onMessagesShown calls it to show or hide the progress and loading
     * indicators, and every call there is guarded against a null listener.
     */
    public interface ProgressListener {
        // 设置Progress的可见性
        void setProgressVisibility(int visibility);

        // 设置Loading的可见性
        void setLoadingVisibility(int visibility);

        // 设置Title
        void setTitleText(String title);
    }

    /**
     * 创建聊天Fragment，
     *
     * @param argToUserIds
     *            对方用户ids
     * @param argType
     *            当前会话的类型
     * @param flags
     *            消息id
     */
    public static Fragment newInstance(String argToUserIds, int argType,
                                       String flags) {
        // The three values go into the arguments Bundle under the keys arg_user, arg_type and
        // message_id, which Android keeps when it recreates the fragment.
        Fragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_user", argToUserIds);
        bundle.putInt("arg_type", argType);
        bundle.putString("message_id", flags);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewsReady() {
        // For the user "10000" the progress layout is hidden and no session request is sent; any
        // other user sees it and gets a session lookup before the base setup runs.
        if (!userId.equals("10000")) {
            progressLayout.setVisibility(View.VISIBLE);
            initListAdapter();
        } else {
            progressLayout.setVisibility(View.GONE);
        }
        super.onViewsReady();
    }

    @Override
    public void onMessagesShown() {
        super.onMessagesShown();

        // Only messages in state 3 are checked against these lists. loadingTypes is used when
        // auto-load is on and progressTypes when it is off.
        int[] loadingTypes = new int[]{1001, 1002, 1003, 1004, 1004, 1005,
                1006, 1007};
        int[] progressTypes = new int[]{1, 1009};
        Map<String, MessageInfo> ids = new HashMap<String, MessageInfo>();
        Map<String, MessageInfo> ids2 = new HashMap<String, MessageInfo>();

        for (UiMessage msg : messages) {
            MessageInfo message = msg.getMessageinfo();
            MessageInfo info = message;

            // Each state-3 message can turn an indicator on, and is collected by msg id, so two
            // entries with the same id leave only one key.
            if (3 == info.getState()) {

                // Example: with auto-load off, a state-3 message of type 1 shows the progress
                // indicator while one of type 1002 shows nothing. The loading indicator is then
                // hidden in the else branch below.
                if (!autoLoadEnabled) {
                    for (int i : progressTypes) {
                        if (i == info.getType()) {
                            if (listener != null) {
                                listener.setProgressVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                } else {
                    for (int i : loadingTypes) {
                        if (i == info.getType()) {
                            if (listener != null) {
                                listener.setLoadingVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                }
                if (!ids.containsValue(info)) {
                    ids.put(info.getMsg_id(), info);
                    ids2.put(info.getMsg_id(), info);
                }
            }
        }

        // In auto-load mode the collected ids have their unread count set to 0 and are passed to
        // markMessageStates. Otherwise the ids are not used, and only the loading indicator and
        // the stored CHAT_PAGE_PROGRASS_STATE flag are reset.
        if (autoLoadEnabled) {
            if (listener != null) {
                listener.setProgressVisibility(View.GONE);
            }
            MessageSender.getInstance().updateUnreadCount(userId,
                    ids.keySet(), chatType, 0);
            List<String> unreadMessageIds1 = new ArrayList<String>();
            for (String id : ids.keySet()) {
                unreadMessageIds1.add(id);
            }
            MessageSender.getInstance().markMessageStates(userId,
                    unreadMessageIds1, null);

        } else {
            if (listener != null) {
                listener.setLoadingVisibility(View.GONE);
            }
            PreferenceHelper.putValue(JHDApp.getAppContext(), "CHAT_PAGE_PROGRASS_STATE",
                    false);
        }
        ids.clear();
        ids2.clear();
    }

    /**
     * Passes straight through to the base class.
     */
    @Override
    public void setAutoLoadEnabled(boolean isAutoLoad) {
        super.setAutoLoadEnabled(isAutoLoad);
    }

    /**
     * Passes straight through to the base class.
     */
    @Override
    public void setListener(ProgressListener listener) {
        super.setListener(listener);
    }

    /**
     * 按对方用户ID请求会话信息
     */
    private void initListAdapter() {
        // The request carries only the partner's id as dst_user_id. Its reply is recognised in
        // onSuccess by comparing sessionRequest's sign with the reply's seq.
        ConversationSession session = new ConversationSession();
        session.setDst_user_id(userId);
        sessionRequest = new DeleteConversationRequest2(this, session);
        sessionRequest.send(HttpConstants.HttpRequestType.get);
    }

    @Override
    public void loadMore(boolean logout) {
        super.loadMore(logout);
        // The cursor is the msg id of the item at index 0 of messages, or null when the list is
        // empty. A null cursor sends the request with no starting message.
        String lastMsgId = null;
        if (messages != null && messages.size() > 0) {
            MessageInfo unChangeMessageInfo = messages.get(0)
                    .getMessageinfo();
            lastMsgId = unChangeMessageInfo.getMsg_id();
        }

        LogUtils.logInfo("同步消息==username=" + userId + "  lastMsgID=="
                + lastMsgId);
        // The user "10000" is paged through UnchangedMessageRequest with the fixed value 1000;
        // every other partner uses HistoryMessageRequest with its id. Both request pages of 20.
        if (userId.equals("10000")) {
            currentRequest = new UnchangedMessageRequest(this,
                    1000, lastMsgId, 20);
            currentRequest.send(HttpConstants.HttpRequestType.get);

        } else {
            currentRequest = new HistoryMessageRequest(this,
                    userId, lastMsgId, 20);
            currentRequest.send(HttpConstants.HttpRequestType.get);
        }
    }

    @Override
    public void reloadMessages() {
        super.reloadMessages();

    }

    @Override
    public void onFailure(HttpException e, String s) {
        // A failure is only logged and drops currentRequest; the list's refresh state is not
        // touched here.
        LogUtils.logInfo("JHDChatFragment requestResultFailure result===" + s);
        currentRequest = null;
    }

    /**
     * Left empty; it exists only to satisfy HttpCallback, as does onLoading.
     */
    @Override
    public void onStart3() {

    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {

    }

    @Override
    public void openUserProfile(long uid, String nick, String avatar) {
        // The uid is turned into its decimal string for the card. Cancelable and the animation
        // style are set after show().
        BaseUserInfo user = new BaseUserInfo();
        user.setHead(avatar);
        user.setId("" + uid);
        user.setNick(nick);
        UserCardDialog dialog = new UserCardDialog(activity, user);
        dialog.show();
        dialog.setCancelable(true);
        dialog.setAnimationStyle(R.style.dialogWindowAnim);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // Replies whose code is not "200" are ignored.
        Gson gson = new Gson();
        try {
            Result_Http_Entity result = gson.fromJson(responseInfo.result,
                    Result_Http_Entity.class);
            if (result.getCode().equals("200")) {
                // A reply counts as the session reply only while sessionRequest is set and its
                // sign matches seq. data.type then picks the title: 1 gives task_progressing, 2 to
                // 4 give single_chat, and anything else an empty title. post runs the change on
                // the UI thread of progressStatus.
                if (sessionRequest != null
                        && sessionRequest.getSign().equals(result.seq)) {
                    final int type = new JSONObject(responseInfo.result)
                            .getJSONObject("data").getInt("type");
                    progressStatus.post(new Runnable() {

                        @Override
                        public void run() {
                            String title = "";
                            switch (type) {
                                case 1:
                                    title = JHDApp
                                            .getAppContext()
                                            .getString(R.string.task_progressing);
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    title = JHDApp.getAppContext().getString(
                                            R.string.single_chat);
                                    break;

                                default:
                                    break;
                            }
                            progressStatus.setText(title);
                        }
                    });
                    LogUtils.logInfo("");
                    // Clearing the field here sends every later successful reply down the history
                    // path.
                    sessionRequest = null;
                    return;
                }
                // For a history reply, data is read as a string and then parsed as a JSON array.
                // It is logged in two halves, so a 9-character string logs as 4 and then 5
                // characters.
                JSONObject response = new JSONObject(responseInfo.result);
                String str = response.getString("data");
                int onePartLength = str.length() / 2;
                JSONArray array = new JSONArray(str);
                LogUtils.logInfo("--2--" + str.substring(0, onePartLength));
                LogUtils.logInfo("--3--"
                        + str.substring(onePartLength, str.length()));
                final ArrayList<MessageInfo> historys = new ArrayList<MessageInfo>();
                // optString gives "" when an entry has no message, so such entries are skipped
                // together with empty ones.
                for (int j = 0, c = array.length(); j < c; j++) {

                    ImMessageHistory im = new ImMessageHistory();
                    im.setMessage(array.getJSONObject(j).optString("message"));
                    if (im.getMessage() != null && !im.getMessage().equals("")) {
                        MessageInfo messageinfo = new MessageInfo();
                        // The message body is normalised by parserBodyToString and parsed by
                        // MessageProcessor; the id is then replaced with the entry's user_id.
                        JSONObject json = new JSONObject(
                                messageinfo.parserBodyToString(im.getMessage()));
                        MessageInfo messageInfo = MessageProcessor.getInstance()
                                .parseMessage(json, true);
                        messageInfo.setId(array.getJSONObject(j).optInt(
                                "user_id"));

                        // dst_user_id holds JSON array text, and its first element is the target.
                        // If that is the logged-in user the message is received and its sender id
                        // is normalised. Otherwise it is sent and user_id becomes the target.
                        JSONArray jsons2 = new JSONArray(messageInfo
                                .getDst_user_id().toString());// 目标用户Id
                        String dst_user_ids = (String) jsons2.get(0);
                        if (dst_user_ids
                                .equals(String.valueOf(LoginManager
                                        .getInstance().getCurrentUser().getId()))) {
                            messageInfo.setMsgProto("receive");
                            messageInfo.setUser_id(MessageProcessor
                                    .getInstance().getUserId(
                                            messageInfo.getUser_id()));
                        } else {
                            messageInfo.setMsgProto("send");
                            messageInfo.setUser_id(MessageProcessor
                                    .getInstance().getUserId(
                                            (String) jsons2.get(0)));
                        }
                        // The rules below run in order and each can overwrite msgProto. Type 1009
                        // compares the current user with the id taken from user_id, then target
                        // "10000" forces send, then apply_status 6 reverses the first rule.
                        // Example: a 1009 message to "10000" ends as send.
                        if (messageInfo.getType() == 1009) {
                            if (LoginManager.getInstance().getCurrentUser()
                                    .getId().equals("" + messageInfo.getId()))
                                messageInfo.setMsgProto("receive");
                            else
                                messageInfo.setMsgProto("send");
                        }
                        if ((jsons2.get(0)).equals("10000")) {
                            messageInfo.setMsgProto("send");
                        }

                        // The casts in this block throw if att or apply_status have other types.
                        // The exception goes to the outer catch, which drops the whole batch.
                        JSONArray att = (JSONArray) messageInfo.getAtt();
                        if (att != null && att.length() > 0) {
                            JSONObject object = (JSONObject) att.get(0);

                            if (object.has("apply_status")
                                    && (Integer) object.get("apply_status") == 6) {
                                if (dst_user_ids
                                        .equals(String.valueOf(LoginManager
                                                .getInstance()
                                                .getCurrentUser().getId()))) {
                                    messageInfo
                                            .setMsgProto("send");
                                } else {
                                    messageInfo
                                            .setMsgProto("receive");
                                }
                            }
                        }

                        // att is rebuilt from the raw JSON, so whatever parseMessage set for it is
                        // replaced whenever the raw message has one.
                        if (json.has("att")) {
                            messageInfo.setAtt(new JSONArray(json
                                    .getString("att")));
                        }

                        // Every history message is stored with state 1 before the batch is sorted
                        // in MessageInfo's natural order.
                        messageInfo.setState(1);
                        historys.add(messageInfo);
                    }
                }
                Collections.sort(historys);
                if (historys.size() > 0) {
                    // If the pager holds 20 items or fewer, the stored messages of the first
                    // history message's conversation are deleted before dispatch. The fresh batch
                    // then replaces them instead of adding to them. The task is kept in tasks2.
                    BackgroundTask tasks = new BackgroundTask() {

                        @Override
                        public void runResult() {
                            LogUtils.logInfo("historys===size==="
                                    + historys.size());
                            if (pager.getCount() <= 20) {
                                MessageDB db = new MessageDB(
                                        MessageProcessor.getInstance().getConversationId(historys
                                                .get(0)));
                                db.deleteAllMessage();
                                LogUtils.logInfo("全部删除了，还有多少。。。。===size==="
                                        + db.getMessageList().size());
                            }
                            for (MessageInfo msgInfo : historys) {
                                MessageProcessor.getInstance().dispatch(
                                        msgInfo, true);
                            }
                            historys.clear();
                            currentRequest = null;
                        }
                    };
                    tasks.startTask();
                    tasks2.add(tasks);

                } else {
                    // An empty batch only ends the pull-to-refresh on the list, and currentRequest
                    // stays set.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });

                }
            }

        } catch (Exception e) {
            // Any parse, cast or null error is printed and the rest of the reply is dropped.
            e.printStackTrace();
        }
    }
}
