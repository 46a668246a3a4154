/*
 * Backs the chat ListView with the messages the chat client has loaded for one partner, oldest
 * first. Every refresh method posts to a main-looper Handler, where reload rebuilds the messages
 * list from the conversation and notifies the view, then may move the selection. SDK threads can
 * therefore trigger refreshes while the list is only replaced on the UI thread. Rows are
 * JHDImageRow for picture messages and JHDTextRow for all others, each bound with the current
 * RowActionListener.
 */
package com.belvono.help.module.im.v2.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.belvono.help.module.im.v2.bean.IMMessage;
import com.belvono.help.module.im.v2.view.JHDChatRow;
import com.belvono.help.module.im.v2.view.JHDImageRow;
import com.belvono.help.module.im.v2.view.JHDTextRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one conversation: its loaded messages, oldest first. The refresh methods may be called
 * from SDK threads; the list is re-read and shown on the UI thread.
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Four view types, one per direction and kind; any message that is not an image counts as
     * text.
     */
    private static final int TYPE_SEND_TXT = 0, TYPE_RECEIVE_TXT = 1, TYPE_SEND_IMAGE = 2, TYPE_RECEIVE_IMAGE = 3;

    private final Activity activity;
    private final ListView listView;
    private final String toUserId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * reload assigns a new list instead of changing this one, so getCount and getView only ever
     * see a fully built list.
     */
    private List<IMMessage> messages = new ArrayList<>();
    /**
     * May be null until setRowListener is called; it is passed unchanged to each row's bind.
     */
    private JHDChatRow.RowActionListener rowListener;

    public ChatMessageAdapter(Activity activity, ListView listView, String toUserId) {
        this.activity = activity;
        this.listView = listView;
        this.toUserId = toUserId;
    }

    public void setRowListener(JHDChatRow.RowActionListener rowListener) {
        this.rowListener = rowListener;
    }

    /** UI thread only: takes the conversation's loaded messages. */
    private void reload() {
        List<IMMessage> list = new ArrayList<>();
        // If there is no conversation yet for toUserId, the list stays empty.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toUserId);
        if (conversation != null) {
            for (EMMessage m : conversation.getAllMessages()) {
                list.add(IMMessage.parseIMMessage(m));
            }
        }
        messages = list;
        notifyDataSetChanged();
    }

    /** Shows the latest messages and scrolls to the newest. */
    public void refreshAndScroll() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                reload();
                // Selecting the last index, for example 19 for 20 messages, brings the newest row
                // into view; an empty list is skipped.
                if (!messages.isEmpty()) listView.setSelection(messages.size() - 1);
            }
        });
    }

    /** Shows the latest messages, keeping the scroll position. */
    public void requestRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    /** Shows the latest messages with the row at position on top (after a page of older ones). */
    public void scrollTo(final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                reload();
                // position is an index into the reloaded list, not into the list shown before the
                // post.
                listView.setSelection(position);
            }
        });
    }

    /** Scrolls to the newest row once the soft keyboard has opened. */
    public void scrollToBottomDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // getCount is read when the 300 ms delay ends rather than when the task is posted,
                // so messages loaded in the meantime are counted.
                if (getCount() > 0) listView.setSelection(getCount() - 1);
            }
        }, 300);
    }

    public IMMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public IMMessage getItem(int position) {
        // Out-of-range positions give null here, while getMessage and getView index the list
        // directly.
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the four TYPE_ values that getItemViewType returns, so ListView keeps a
        // separate pool of recycled rows for each type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage m = messages.get(position).easeMessage;
        boolean send = m.direct() == EMMessage.Direct.SEND;
        if (m.getType() == EMMessage.Type.IMAGE) return send ? TYPE_SEND_IMAGE : TYPE_RECEIVE_IMAGE;
        return send ? TYPE_SEND_TXT : TYPE_RECEIVE_TXT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMMessage message = messages.get(position);
        JHDChatRow row = (JHDChatRow) convertView;
        if (row == null) {
            if (message.easeMessage.getType() == EMMessage.Type.IMAGE) {
                row = new JHDImageRow(activity, message, position, this);
            } else {
                row = new JHDTextRow(activity, message, position, this);
            }
        }
        // Called for new and recycled rows alike, so a recycled row gets the current message,
        // position and listener.
        row.bind(message, position, rowListener);
        return row;
    }
}
