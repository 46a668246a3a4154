/*
 * Queues red-packet popup ids and shows them one at a time. enqueue adds an id once.
 * handleRedPacket supplies the Context and starts showing from the head of the queue. Each popup's
 * dismissal, reported through onDismiss, removes its id and shows the next one. The dismissing
 * flag marks that a popup is on screen, so handleRedPacket does not open a second one unless it is
 * told to.
 */
package com.belvono.help.module.common;

import android.content.Context;
import android.view.View;

import com.belvono.help.utils.LogUtils;
import com.belvono.help.views.RedPacketPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * popupWindow队列
 */
public class PopupQueue implements RedPacketPopup.OnDismissListener {
    static PopupQueue instance;
    private PopupQueue(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * The anchor view is stored only on the first call; later calls return the existing instance
     * and ignore their argument.
     */
    public static synchronized PopupQueue getInstance(View anchorView) {

        if (instance == null) {
            instance = new PopupQueue(anchorView);

        }
        return instance;
    }

    Context context;
    View anchorView;
    boolean dismissing = false;//当前是否有红包正在展示

    /**
     * Returns true only when the id was not already queued; an empty queue also clears the
     * on-screen flag, so the next handleRedPacket can show.
     */
    public boolean enqueue(String id) {
        boolean result = false;
        if (queue.size() == 0) {
            dismissing = false;
        }
        if (!queue.contains(id)) {
            result = true;
            queue.add(id);
        }
        return result;

    }


    List<String> queue = new ArrayList<>();

    @Override
    public void onDismiss(String id) {
        // Ids that are not in the queue are ignored, so a repeated dismiss does not advance the
        // queue twice.
        if (queue.contains(id)) {
            queue.remove(id);
            dismissing = false;
            showNext();
            logQueue("dismissView===");
        }

    }

    /**
     * Shows the head of the queue without removing it; the id stays first until its own dismissal
     * arrives through onDismiss.
     */
    private void showNext() {
        if (queue.size() > 0 && !dismissing) {
            try {
                dismissing = true;
                new RedPacketPopup(context, this, queue.get(0)).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            logQueue("isOpenNextView   ture ===");
        } else {
            dismissing = false;
        }

    }

    public void handleRedPacket(Context context, boolean isOpenNextView) {
        // When true, the flag is cleared first, so the head is shown even if a popup is already
        // marked on screen.
        if (isOpenNextView) {//强制开启QUEUE
            dismissing = false;
            this.context = context;
            showNext();
        } else {
            if (!dismissing) {//只有在当前没有其他红包展示的时候，才开始处理
                this.context = context;
                showNext();
            }
            logQueue("handleRedPacket ===");
        }
    }

    public void logQueue(String prefix) {
        for (String s : queue) {
            LogUtils.logInfo(prefix + "  id====" + s);
        }
    }


}
