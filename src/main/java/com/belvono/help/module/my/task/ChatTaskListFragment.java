/*
 * Shows the chat-screen task list. newInstance stores an auto-load flag and the partner id as
 * arguments, and onAttach parses that id into taskId. requestData fetches the large in-progress
 * list and keeps only the tasks shared with that partner before the base class parses it.
 * refreshIfEmpty is overridden so every call refetches.
 */
package com.belvono.help.module.my.task;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.help.beans.BangApply;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.BangTask;
import com.belvono.help.beans.BangTaskDescription;
import com.google.gson.Gson;
import com.belvono.help.module.im.activity.ChatActivity;
import com.belvono.help.module.my.task.adapter.TaskProgressAdapter;
import com.belvono.help.module.tiezi.api.ServerApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task list shown inside the chat screen: the in-progress tasks shared with the chat partner.
 */
public class ChatTaskListFragment extends BaseTaskListFragment{

    /**
     * Set only when the host activity is a ChatActivity; stays null otherwise.
     */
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
        // EXTRA_INFO1 must hold a decimal long; a null or non-numeric string makes Long.valueOf
        // throw during attach.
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

    /**
     * The in-progress list (rewardTask.queryMyTaskList type 1) narrowed to the tasks the partner
     * (taskId) created or applied to. The reply keeps its envelope, with only "data" filtered.
     */
    @Override
    protected String requestData() {
        ServerApi api = ServerApi.getInstance(activity);
        // 20 × 50 = 1000 tasks per request, so the filter sees the whole list.
        String result = api.getTaskList(lastBangId, pageSize * 50, 1);
        // A null reply passes through, so the base class shows the empty view.
        if (result == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            JSONArray data = json.optJSONArray("data");
            if (data != null) {
                // Example: taskId 42 keeps a task whose created account is "42" or whose applicant
                // id is "42", and drops every other task.
                String partner = String.valueOf(taskId);
                Gson gson = new Gson();
                JSONArray shared = new JSONArray();
                for (int i = 0; i < data.length(); i++) {
                    BangTask task = gson.fromJson(data.getJSONObject(i).toString(), BangTask.class);
                    BangInfo info = task.getBang_info();
                    BangApply apply = task.getApply();
                    if ((info != null && partner.equals(info.getCreatedAccount()))
                            || (apply != null && apply.getApply_user() != null
                            && partner.equals(apply.getApply_user().getId()))) {
                        // The original JSON object is copied, not the Gson bean, so fields that
                        // BangTask does not map still reach the base class parse.
                        shared.put(data.getJSONObject(i));
                    }
                }
                json.put("data", shared);
            }
            // With no "data" array the reply comes back unchanged; on a JSON error the raw reply
            // is returned unfiltered.
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
    }

    @Override
    public void expandItem(int index, boolean showDialog) {
    }

    @Override
    protected void refreshIfEmpty() {
        // Always refetches, even with rows loaded, whereas the base version only loads a list that
        // was never loaded.
        startRefresh();
    }
}
