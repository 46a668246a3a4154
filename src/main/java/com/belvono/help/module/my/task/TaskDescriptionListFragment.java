/*
 * Shows the task list for server list type 3, paged 20 at a time, through TaskOverAdapter.
 * expandItem fetches the selected task's history in the background, optionally behind a wait
 * dialog. It stores that history as the row's child list and marks the row shown, so the adapter
 * can draw it expanded.
 */
package com.belvono.help.module.my.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.BangTaskDescription;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.dialog.WaitDialog;
import com.belvono.help.module.my.task.adapter.TaskOverAdapter;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskDescriptionListFragment extends BaseTaskListFragment {

    /**
     * Created by the first expandItem that asks for a dialog and reused by later calls.
     */
    protected WaitDialog progressDialog;
    protected int selectedIndex = -1;
    protected ArrayList<BangTaskDescription> descriptions = null;

    public TaskDescriptionListFragment() {
    }

    public static TaskDescriptionListFragment newInstance(boolean has) {
        TaskDescriptionListFragment fragment = new TaskDescriptionListFragment();
        Bundle args = new Bundle();
        args.putBoolean("com.way.jihuiduo.EXTRA_INFO2", has);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initAdapter() {
        adapter = new TaskOverAdapter(activity, this, tasks4, true);
        listView.setAdapter(adapter);
    }

    @Override
    protected String requestData() {

        ServerApi tServerApi = ServerApi.getInstance(activity);
        if (tServerApi != null) {
            // Unlike the other lists this one sends the plain page size, so each load-more brings
            // 20 tasks.
            return tServerApi.getTaskList(lastBangId, pageSize, 3);
        }
        return null;

    }

    @Override
    public void expandItem(int index, final boolean showDialog) {
        // Indexes outside tasks4, including the initial -1, are ignored; the background load and
        // the result handler both read selectedIndex again rather than the index passed in.
        if (index >= 0 && index < tasks4.size()) {
            selectedIndex = index;
            executeTask(new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    return loadInBackground(params);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // expandItemSilently passes false, so that fetch runs without a dialog.
                    if (showDialog) {
                        if (progressDialog == null) {
                            progressDialog = new WaitDialog(activity);
                        }
                        progressDialog.show();
                    }
                }

                ;

                protected String loadInBackground(Void... params) {
                    // The history of the selected task (rewardTask.queryRewardTaskList).
                    return ServerApi.getInstance(activity)
                            .getTaskDetail(tasks4.get(selectedIndex).getBang_info().getBang_id());
                }

                ;

                @Override
                protected void onPostExecute(Object object) {
                    // The dialog is cancelled whenever it is showing, even when this call did not
                    // open it.
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }
                    if (object != null) {
                        String result = (String) object;
                        try {
                            JSONObject tJSONObject = new JSONObject(result);

                            Gson mGson = new Gson();
                            Result_Http_Entity tResult_Http_Entity =
                                    mGson.fromJson(result,Result_Http_Entity.class);


                            // A reply whose code is not "200" is dropped without a message; a null
                            // code throws and is caught below.
                            if (tResult_Http_Entity.getCode().equals("200")) {
                                ArrayList<BangTaskDescription> tasks =
                                        mGson.fromJson(tJSONObject.optString("data"),new TypeToken<List<BangTaskDescription>>(){}.getType());

                                if (tasks != null && tasks.size() > 0) {
                                    tasks4.get(selectedIndex).setChildList(tasks);
                                    tasks4.get(selectedIndex).setShow(true);
                                }
                                // Only a non-empty history expands the row; an empty or missing
                                // one leaves it collapsed and shows the task_too_old toast.
                                if (tasks != null && tasks.size() > 0) {
                                    adapter.notifyDataSetChanged();
                                } else {
                                    showToast(R.string.task_too_old, ToastUtils.ToastStatus.ERROR);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        // Only calls super, which removes the MessageCenter listener the base constructor
        // registered.
        super.onDestroy();
    }
}
