/*
 * Shows the in-progress reward task list (server list type 1) through TaskProgressAdapter2,
 * together with pending notifications of state 1 read from NotifyMessageDB. reloadData loads those
 * notifications in the background into notifyMessages, and initAdapter records whether they were
 * already present. expandItem marks a task shown and, when notifications are pending, drops that
 * task's notification from the list and from the database and sends app message 21.
 */
package com.belvono.help.module.my.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.help.JHDApp;
import com.belvono.help.beans.BangTask;
import com.belvono.help.beans.BangTaskDescription;
import com.belvono.help.data.db.table.NotifyMessageDB;
import com.belvono.help.module.im.v2.bean.NotifyMessage;
import com.belvono.help.module.my.task.adapter.TaskProgressAdapter2;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.task.BackgroundTask;

import java.util.ArrayList;

public class NewRewardTaskListFragment extends BaseTaskListFragment {

    protected int selectedIndex = -1;
    protected ArrayList<BangTaskDescription> descriptions = null;
    /**
     * True when notifyMessages was already loaded as the adapter was created; reloadData then
     * skips the adapter repaint.
     */
    private boolean hasNotifications = false;

    public NewRewardTaskListFragment() {
    }

    public static NewRewardTaskListFragment newInstance(boolean has) {
        NewRewardTaskListFragment fragment = new NewRewardTaskListFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.way.jihuiduo.EXTRA_INFO2", has);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void reloadData() {
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return loadInBackground(params);
            }

            protected Object loadInBackground(Void... parmars) {
                return NotifyMessageDB.getInstance().queryRewardByState(1);
            }

            ;

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (result != null) {
                    // A null query result is stored as an empty list, so notifyMessages is
                    // non-null after any completed load.
                    notifyMessages = (ArrayList<NotifyMessage>) result;
                } else {
                    notifyMessages = new ArrayList<>();
                }
                // Repaints only when the adapter was built before the notifications arrived, so
                // its rows pick them up.
                if(!hasNotifications)
                {
                    adapter.notifyDataSetChanged();
                }
            }

            ;

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initAdapter() {
        adapter = new TaskProgressAdapter2(activity, this, tasks4);
        listView.setAdapter(adapter);
        LogUtils.logDebug("dbg onInitAdapter");
        if (getNotifyMessages() == null) {
            hasNotifications = false;
        } else {
            hasNotifications = true;
        }
    }

    @Override
    public void expandItem(int index,boolean hasNewMessage) {
        // Indexes outside tasks4, including the initial -1, are ignored.
        if (index >= 0 && index < tasks4.size()) {
            selectedIndex = index;
            tasks4.get(selectedIndex).setShow(true);
            // When task has been shown , remove his NotifyMessage from DB
            if(notifyMessages!= null&&notifyMessages.size()>0){
                final String id = ((BangTask) adapter.getItem(selectedIndex)).getBang_info().getBang_id();

                // Only the first notification for this task is removed. Breaking right after the
                // removal ends the for-each before its iterator runs again, which would otherwise
                // throw ConcurrentModificationException.
                for(NotifyMessage notifyMessage:notifyMessages){
                    if(notifyMessage.rewardId.equals(id)) {
                        notifyMessages.remove(notifyMessage);
                        break;
                    }
                }
                // The database delete runs in the background whenever notifications are pending,
                // even if none matched above; it reads the task through the adapter at
                // selectedIndex when it runs.
                new BackgroundTask() {
                    @Override
                    public void runResult() {
                        String bangId = ((BangTask) adapter.getItem(selectedIndex)).getBang_info().getBang_id();

                        NotifyMessageDB.getInstance().deleteReward(bangId);

                        JHDApp.getInstance().sendMessage(21);
                    }
                }.startTask();
            }
        }
    }

    @Override
    protected String requestData() {
        ServerApi tServerApi = ServerApi.getInstance(getActivity());
        String result = null;
        if (tServerApi != null) {
            // pageSize * 50 asks for 1000 type-1 tasks in one request; with no ServerApi instance
            // null goes back and the base class shows the empty view.
            result = tServerApi.getTaskList(lastBangId, pageSize*50,
                    1);
        }
        LogUtils.logDebug("dbg taskprogress = "+result);
        return result;
    }
}
