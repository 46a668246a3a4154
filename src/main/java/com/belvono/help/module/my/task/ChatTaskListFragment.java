package com.belvono.help.module.my.task;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.help.beans.BangTaskDescription;
import com.belvono.help.module.im.activity.ChatActivity;
import com.belvono.help.module.my.task.adapter.TaskProgressAdapter;

import java.util.ArrayList;

/**
 * Task list shown inside the chat screen. requestData always returns null, so every refresh ends
 * in the empty state.
 */
public class ChatTaskListFragment extends BaseTaskListFragment{

    protected ChatActivity chatActivity;
    protected int selectedIndex = -1;
    protected ArrayList<BangTaskDescription> descriptions = null;
    protected long taskId = 0;

    public ChatTaskListFragment() {
    }
    public static ChatTaskListFragment newInstance(boolean has, String data) {
        ChatTaskListFragment fragment = new ChatTaskListFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.way.jihuiduo.EXTRA_INFO2", has);
        args.putString("com.way.jihuiduo.EXTRA_INFO1", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ChatActivity) {
            chatActivity = (ChatActivity) activity;
        }
        // EXTRA_INFO1 must be a decimal number string. Long.valueOf throws NumberFormatException
        // otherwise, including when it is null.
        taskId = Long.valueOf(getArguments().getString("com.way.jihuiduo.EXTRA_INFO1"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    protected void initAdapter() {
        adapter = new TaskProgressAdapter(activity, this, tasks4);
        listView.setAdapter(adapter);
    }

    @Override
    protected String requestData() {
        return null;
    }

    @Override
    public void expandItem(int index, boolean showDialog) {
    }

    /**
     * Refreshes unconditionally, unlike the base version, which loads only when nothing has loaded
     * yet.
     */
    @Override
    protected void refreshIfEmpty() {
        startRefresh();
    }
}
