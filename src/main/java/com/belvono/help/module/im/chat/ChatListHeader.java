/*
 * Builds the two fixed rows at the top of the chat list. One is a notification row for the type-1
 * session with user "10000"; the other is a comment row for sessions of type 701 or 2001.
 * getHeaderView inflates the layout and wires the row views, and it must run before updateHeader,
 * which writes to those fields. updateHeader reads the sessions from the chat-list database off
 * the main thread, then fills each row and stores the session as the row's tag. onClick reads that
 * tag to open the notification chat, or to reset comment unread counts and open the comment list.
 */
package com.belvono.help.module.im.chat;

import android.os.AsyncTask;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.beans.ConversationSession;
import com.belvono.help.module.comment.CommentListActivity;
import com.belvono.help.module.im.activity.ChatActivity;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.utils.TextFormatter;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.views.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class ChatListHeader extends ChatListFragment implements View.OnClickListener {

    /**
     * notifyTime is bound to the content text view, notifyBadge to the time view and notifyLayout
     * to the badge; the comment fields follow the same pattern.
     */
    View notifyContent;
    TextView notifyTime;
    TextView notifyBadge;
    BadgeView notifyLayout;

    View commentContent;
    TextView commentTime;
    TextView commentBadge;
    BadgeView commentLayout;

    View commentLayoutView;

    @Override
    public View getHeaderView() {
        // The layout is inflated without a parent. initAdapter runs before the view is returned so
        // that the row fields exist before any later updateHeader call.
        notifyContent = LayoutInflater.from(activity).inflate(
                R.layout.list_item_head_chat_list, null);
        initAdapter();
        return notifyContent;
    }

    private void initAdapter() {
        notifyTime = (TextView) notifyContent
                .findViewById(R.id.notify_message_content);
        notifyBadge = (TextView) notifyContent
                .findViewById(R.id.notify_message_time);
        notifyLayout = (BadgeView) notifyContent
                .findViewById(R.id.notify_message_badge);
        // Both badges start hidden and appear only when a session with a positive count is bound.
        notifyLayout.setVisibility(View.GONE);
        // commentContent is the notify_layout row; its tag is the session that onClick reads to
        // open the notification chat.
        commentContent = notifyContent.findViewById(R.id.notify_layout);
        commentContent.setOnClickListener(this);

        commentTime = (TextView) notifyContent
                .findViewById(R.id.comment_message_content);
        commentBadge = (TextView) notifyContent
                .findViewById(R.id.comment_message_time);
        commentLayout = (BadgeView) notifyContent
                .findViewById(R.id.comment_message_badge);
        commentLayout.setVisibility(View.GONE);
        commentLayoutView = notifyContent.findViewById(R.id.comment_layout);
        commentLayoutView.setOnClickListener(this);
    }

    @Override
    public void updateHeader() {
        // The database reads run in doInBackground and the views are only touched in
        // onPostExecute, on the main thread.
        new AsyncTask<Void, Void, List<ConversationSession>>() {

            @Override
            protected List<ConversationSession> doInBackground(Void... params) {
                List<ConversationSession> list = new ArrayList<ConversationSession>();
                // The sessions of types 701 and 2001 are read first, and the type-1 session with
                // user "10000" is appended at the end.
                list = MessageSender.getInstance().getChatListDb()
                        .getAllSessionList(
                                new int[]{701, 2001});
                list.add(MessageSender.getInstance().getChatListDb()
                        .getSessionListByTypeAndDstUserID(
                                1, "10000"));
                return list;
            }

            @Override
            protected void onPostExecute(List<ConversationSession> sessions) {
                super.onPostExecute(sessions);
                // The notification session is routed first and skipped past. If several 701 or
                // 2001 sessions are returned, each is bound to the same comment row, so the last
                // one in the list is what shows.
                for (ConversationSession session : sessions) {
                    if (1 == session
                            .getType()
                            && "10000".equals(session
                                    .getDst_user_id())) {
                        bindNotifySession(session);
                        continue;
                    }
                    if (2001 == session
                            .getType()
                            || 701 == session
                            .getType()) {
                        bindCommentSession(session);
                    }

                }
            }

            /*
             * bindNotifySession:通知会话界面数据处理
             */
            void bindNotifySession(ConversationSession session) {
                // Example: a badge of 0 or less hides the badge, 42 shows "42", and 150 shows
                // "99+".
                if (session.getBadge() <= 0) {
                    notifyLayout.setVisibility(View.GONE);
                } else {
                    notifyLayout.setVisibility(View.VISIBLE);
                    if (session.getBadge() > 99) {
                        notifyLayout.setText("99+");
                    } else {
                        notifyLayout.setText(String.valueOf(session.getBadge()));
                    }
                }
                // The time is written only when it is positive, so a zero time leaves the row's
                // earlier text in place.
                if (session.getTime() > 0) {
                    notifyBadge.setText(TimeUtils.formatTime(session
                            .getTime()));
                }
                // A non-empty unsent draft wins and is shown as "[草稿]" plus the draft; otherwise
                // the content is shown, and blank text when both are empty.
                if (TextUtils.isEmpty(session.getUnSendMsg())
                        && TextUtils.isEmpty(session.getContent())) {
                    notifyTime.setText("");
                } else {
                    Spannable span = TextFormatter.toSpannable(
                            activity,
                            TextUtils.isEmpty(session.getUnSendMsg()) ? session
                                    .getContent() : ("[草稿]" + session
                                    .getUnSendMsg()));
                    notifyTime.setText(span, TextView.BufferType.SPANNABLE);
                }
                commentContent.setTag(session);
            }

            // The same badge, time and draft rules as the notification row, applied to the comment
            // row's views.
            void bindCommentSession(ConversationSession session) {
                if (session.getBadge() <= 0) {
                    commentLayout.setVisibility(View.GONE);
                } else {
                    commentLayout.setVisibility(View.VISIBLE);
                    if (session.getBadge() > 99) {
                        commentLayout.setText("99+");
                    } else {
                        commentLayout.setText(String.valueOf(session.getBadge()));
                    }
                }
                if (session.getTime() > 0) {
                    commentBadge.setText(TimeUtils.formatTime(session
                            .getTime()));
                }
                if (TextUtils.isEmpty(session.getUnSendMsg())
                        && TextUtils.isEmpty(session.getContent())) {
                    commentTime.setText("");
                } else {
                    Spannable span = TextFormatter.toSpannable(
                            activity,
                            TextUtils.isEmpty(session.getUnSendMsg()) ? session
                                    .getContent() : ("[草稿]" + session
                                            .getUnSendMsg()));
                    commentTime.setText(span, TextView.BufferType.SPANNABLE);
                }
                commentLayoutView.setTag(session);
            }

        }.execute();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notify_layout:// 进入通知聊天界面
                // Before updateHeader has tagged the row the tag is null, and the click does
                // nothing. Otherwise the chat opens for the session's user with type 1 and its msg
                // id.
                final ConversationSession session2 = (ConversationSession) v
                        .getTag();
                if (session2 == null) {
                    break;
                }
                ChatActivity.start3(activity, session2.getDst_user_id(),
                        1,
                        session2.getMsg_id());
                break;

            case R.id.comment_layout:// 进入评论列表
                final ConversationSession session3 = (ConversationSession) v
                        .getTag();
                // Resetting the tagged session's unread count to 0 runs on a BackgroundTask and
                // skips a null tag. The comment list opens either way.
                BackgroundTask t = new BackgroundTask() {
                    @Override
                    public void runResult() {
                        if (session3 == null) {
                            return;
                        }
                        MessageSender.getInstance()
                                .getChatListDb()
                                .updeteUreadCount(session3.getDst_user_id(), 0,
                                        session3.getType());
                    }
                };
                t.startTask();
                CommentListActivity.start2(activity);
                break;
        }
    }

}
