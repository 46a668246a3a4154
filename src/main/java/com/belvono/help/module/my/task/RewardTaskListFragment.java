/*
 * Shows the reward task list for server list type 2 through TaskOfferAdapter, paired with state-2
 * notifications from NotifyMessageDB. reloadData fills notifyMessages in the background, and
 * initAdapter records whether they were already there, so later reloads skip the adapter repaint.
 */
package com.belvono.help.module.my.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.help.data.db.table.NotifyMessageDB;
import com.belvono.help.module.im.v2.bean.NotifyMessage;
import com.belvono.help.module.my.task.adapter.TaskOfferAdapter;
import com.belvono.help.module.tiezi.api.ServerApi;

import java.util.ArrayList;

public class RewardTaskListFragment extends BaseTaskListFragment {

    private boolean hasNotifications = false;

    public RewardTaskListFragment() {
    }

    public static RewardTaskListFragment newInstance(boolean has) {
        RewardTaskListFragment fragment = new RewardTaskListFragment();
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
                return NotifyMessageDB.getInstance().queryRewardByState(2);
            }

            ;

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (result != null) {
                    // A null result becomes an empty list, so notifyMessages is non-null after any
                    // completed load.
                    notifyMessages = (ArrayList<NotifyMessage>) result;
                } else {
                    notifyMessages = new ArrayList<>();
                }
                // Only an adapter created before the notifications loaded is repainted here.
                if (!hasNotifications) {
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
        adapter = new TaskOfferAdapter(activity, this, tasks4);
        listView.setAdapter(adapter);
        if (getNotifyMessages() == null) {
            hasNotifications = false;
        } else {
            hasNotifications = true;
        }
    }

    @Override
    protected String requestData() {
        ServerApi tServerApi = ServerApi.getInstance(activity);
        if (tServerApi != null) {
            // Requests 20 × 50 = 1000 type-2 tasks from the current cursor; with no ServerApi
            // instance the base class gets null and shows the empty view.
            return tServerApi.getTaskList(lastBangId, pageSize * 50, 2);
        }
        return null;
    }
}
