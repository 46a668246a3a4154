/*
 * Base list row for one chat message. The constructor inflates the layout and finds views through
 * subclass hooks, and bind() then attaches a message, position and listener, showing a timestamp
 * header, the avatar, subclass content and click handlers. Delivery progress and status arrive
 * from the SDK through an EMCallBack set on the message; the callbacks hold the row weakly and
 * post to the UI thread before touching views. A status change shows a failure toast when needed
 * and calls the subclass refresh(), and callbacks are cleared when the row is rebound to a
 * different message or detached.
 */
package com.belvono.help.module.im.v2.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.DateUtils;
import com.belvono.help.R;
import com.belvono.help.module.im.v2.bean.ChatMan;
import com.belvono.help.module.im.v2.bean.IMMessage;
import com.belvono.help.module.im.v2.chat.AvatarLoader;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.Date;

public abstract class JHDChatRow extends LinearLayout {

    protected static final String TAG = JHDChatRow.class.getSimpleName();

    protected LayoutInflater inflater;
    protected BaseAdapter adapter;
    protected int position;
    protected CircleImageView avatarView;
    protected TextView timestampView;
    protected ProgressBar progressBar;
    protected ImageView statusView;
    protected EMCallBack sendCallback;
    protected EMCallBack progressCallback;
    protected EMMessage easeMessage;
    protected TextView percentageView;
    protected View bubbleView;
    /**
     * Weak, so pending callbacks do not keep a closed screen alive; every UI update checks it
     * first.
     */
    protected WeakReference<Activity> activityRef;
    /**
     * A single Runnable per row, reused for every progress update that ProgressUpdateCallback
     * delivers.
     */
    private ProgressUpdater progressUpdater = new ProgressUpdater(this);
    protected RowActionListener listener;
    protected IMMessage message;
    /**
     * Participant shown in the avatar; its accountID is what the avatar clicks report.
     */
    private ChatMan chatMan;

    /**
     * The context must be an Activity, because it is cast for activityRef. initViews runs the
     * subclass hooks inflateLayout and findViews from here, before any subclass field initializers
     * have run, so those hooks may use only fields this class has already set, such as inflater
     * and easeMessage.
     */
    public JHDChatRow(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.activityRef = new WeakReference<>((Activity) context);
        this.message = message;
        this.easeMessage = message.easeMessage;
        this.chatMan = message.extendMessage;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews() {
        inflateLayout();
        timestampView = (TextView) findViewById(R.id.timestamp);
        avatarView = (CircleImageView) findViewById(R.id.iv_userhead);
        bubbleView = findViewById(R.id.bubble);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusView = (ImageView) findViewById(R.id.msg_status);
        findViews();
    }

    /**
     * When the row is reused for another message, the old message's status callback is detached
     * first so it no longer updates this row. The header, content and listeners are then rebuilt
     * for the new message, in that order.
     */
    public void bind(IMMessage message, int position, RowActionListener listener) {
        if (this.easeMessage != message.easeMessage) {
            unregisterCallbacks();
        }
        this.message = message;
        this.position = position;
        this.listener = listener;
        this.easeMessage = this.message.easeMessage;
        this.chatMan = this.message.extendMessage;
        updateHeader();
        bindContent();
        bindClickListeners();
    }

    /**
     * The timestamp appears on the first row. On later rows it appears only when DateUtils does
     * not judge this message's time close enough to the previous item's, which means the adapter's
     * items must be IMMessage objects.
     */
    private void updateHeader() {
        TextView timeStampView = (TextView) findViewById(R.id.timestamp);
        if (timeStampView != null) {
            if (position == 0) {
                timeStampView.setText(DateUtils.getTimestampString(new Date(easeMessage.getMsgTime())));
                timeStampView.setVisibility(View.VISIBLE);
            } else {
                IMMessage prevMessage = (IMMessage) adapter.getItem(position - 1);
                if (prevMessage != null && DateUtils.isCloseEnough(easeMessage.getMsgTime(), prevMessage.easeMessage.getMsgTime())) {
                    timeStampView.setVisibility(View.GONE);
                } else {
                    timeStampView.setText(DateUtils.getTimestampString(new Date(easeMessage.getMsgTime())));
                    timeStampView.setVisibility(View.VISIBLE);
                }
            }
        }
        AvatarLoader.showAvatar(null, chatMan, avatarView);
    }

    protected abstract void inflateLayout();

    protected abstract void findViews();

    protected abstract void refresh();

    protected abstract void bindContent();

    /**
     * The callback object is created once and kept, but it is set on the current message on every
     * call, replacing any callback already there.
     */
    protected void registerSendCallback() {
        if (sendCallback == null) {
            sendCallback = new ProgressUpdateCallback(this);
        }
        if (easeMessage != null)
            easeMessage.setMessageStatusCallback(sendCallback);
    }

    /**
     * Clearing both fields makes the next register call build a new callback.
     */
    protected void unregisterCallbacks() {
        if (easeMessage != null) {
            easeMessage.setMessageStatusCallback(null);
        }
        progressCallback = null;
        sendCallback = null;
    }

    /**
     * Unlike registerSendCallback, this attaches the callback only when it creates it. Both
     * methods use the same SDK setter, so the message keeps whichever callback was set last.
     */
    protected void registerProgressCallback() {
        if (progressCallback == null) {
            progressCallback = new MessageStatusCallback(this);
            if (easeMessage != null)
                easeMessage.setMessageStatusCallback(progressCallback);
        }
    }

    /**
     * Runs on the UI thread. From 99 upward the percentage is hidden and the message is marked
     * SUCCESS locally, so 99 and 100 both end the display.
     */
    private void updateProgress(final int progress) {
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (percentageView != null) {
                        percentageView.setText(progress + "%");
                        if (progress >= 99) {
                            percentageView.setVisibility(View.INVISIBLE);
                            easeMessage.setStatus(EMMessage.Status.SUCCESS);
                        }
                    }
                }
            });
        }
    }

    private void bindClickListeners() {
        if (bubbleView != null) {
            bubbleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener the bubble click does nothing; with a listener,
                    // performBubbleClick runs only when interceptBubbleClick returns false.
                    if (listener != null && !listener.interceptBubbleClick(message)) {
                        performBubbleClick();
                    }
                }
            });

            bubbleView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) listener.onBubbleLongClick(message);
                    // Always consumes the long click, even when there is no listener.
                    return true;
                }
            });
        }

        if (statusView != null) {
            statusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onStatusIconClick(message);
                    }
                }
            });
        }

        if (avatarView != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAvatarClick(chatMan.accountID);
                    }
                }
            });
            avatarView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Reports the event as handled only when a listener received it.
                    boolean isHandled = false;
                    if (listener != null) {
                        listener.onAvatarLongClick(chatMan.accountID);
                        isHandled = true;
                    }
                    return isHandled;
                }
            });
        }
    }

    /**
     * May be called from SDK threads. The work is posted to the UI thread, and refresh() runs
     * after the optional failure toast.
     */
    protected void onMessageStatusChanged() {
        final Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (easeMessage != null && easeMessage.status() == EMMessage.Status.FAIL) {
                        ToastUtils.showCenterToast(activity, "消息发送失败", false, ToastUtils.ToastStatus.ERROR);
                    }
                    refresh();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the message from calling back into a row that is no longer on screen.
        unregisterCallbacks();
    }

    protected abstract void performBubbleClick();

    /**
     * Non-static, so it also refers to the row through the enclosing instance. After the weak
     * check it calls the enclosing row's methods, and progress goes through updateProgress.
     */
    private class MessageStatusCallback implements EMCallBack {
        private WeakReference<JHDChatRow> rowRef;

        public MessageStatusCallback(JHDChatRow row) {
            this.rowRef = new WeakReference<>(row);
        }

        @Override
        public void onSuccess() {
            JHDChatRow row = rowRef.get();
            if (row != null) {
                onMessageStatusChanged();
            }
        }

        @Override
        public void onError(int i, String s) {
            JHDChatRow row = rowRef.get();
            if (row != null) {
                onMessageStatusChanged();
            }
        }

        @Override
        public void onProgress(int i, String s) {
            JHDChatRow row = rowRef.get();
            if (row != null) {
                updateProgress(i);
            }
        }
    }

    /**
     * Static, so the row is reached only through the weak reference. Progress is written into the
     * shared ProgressUpdater and that same Runnable is posted, so several quick updates show
     * whichever value is latest when it runs.
     */
    private static class ProgressUpdateCallback implements EMCallBack {
        private WeakReference<JHDChatRow> rowRef;

        public ProgressUpdateCallback(JHDChatRow row) {
            this.rowRef = new WeakReference<>(row);
        }

        @Override
        public void onSuccess() {
            JHDChatRow row = rowRef.get();
            if (row != null) row.onMessageStatusChanged();
        }

        @Override
        public void onError(int i, String s) {
            JHDChatRow row = rowRef.get();
            if (row != null) row.onMessageStatusChanged();
        }

        @Override
        public void onProgress(int i, String s) {
            JHDChatRow row = rowRef.get();
            if (row != null) {
                Activity activity = row.activityRef.get();
                if (activity != null) {
                    row.progressUpdater.setProgress(i);
                    activity.runOnUiThread(row.progressUpdater);
                }
            }
        }
    }

    /**
     * Only sets the percentage text; it neither hides the view nor changes the message status as
     * updateProgress does.
     */
    private static class ProgressUpdater implements Runnable {
        private WeakReference<JHDChatRow> rowRef;
        private int progress;

        public ProgressUpdater(JHDChatRow row) {
            this.rowRef = new WeakReference<>(row);
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        @Override
        public void run() {
            JHDChatRow row = rowRef.get();
            if (row != null && row.percentageView != null) {
                row.percentageView.setText(progress + "%");
            }
        }
    }

    /**
     * Callbacks for user actions on a row; avatar events pass the participant's account ID rather
     * than the message.
     */
    public interface RowActionListener {
        void onStatusIconClick(IMMessage message);

        void onAvatarClick(String accountId);

        boolean interceptBubbleClick(IMMessage message);

        void onAvatarLongClick(String accountId);

        void onBubbleLongClick(IMMessage message);
    }
}
