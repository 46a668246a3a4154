/*
 * Shows the discover categories in a list, first from a JSON response cached in preferences and
 * otherwise from the network. onViewCreated reads the cache on a background task, posts the
 * parsing to DiscoverHandler, then sends message 1026, which fetches from the server only if the
 * list is still empty. Both sources go through handleResponse, which replaces discoverList, sends
 * 1025 to refresh the adapter and stores the raw response as the new cache. The retry button also
 * calls loadData, and so does a regained network connection, but only while the list is empty.
 */
package com.belvono.help.module.maintab.discover;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.DiscoverType;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.http.monitor.NetworkListener;
import com.belvono.help.http.monitor.NetworkMonitor;
import com.belvono.help.module.BaseFragment;
import com.belvono.help.module.article.api.ArticleApi;
import com.belvono.help.module.article.master.activity.MasterListActivity;
import com.belvono.help.module.article.special.activity.SpecialListActivity;
import com.belvono.help.module.tiezi.activity.BangMainActivity;
import com.belvono.help.module.tiezi.activity.BangSearchActivity;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.utils.NetworkUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.views.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 发现页fragment.
 */
public class DiscoverFragment extends BaseFragment{
    private ListView listView;
    private Header header;
    private WaitingView loadingView;
    /**
     * Backs the adapter; handleResponse replaces its contents in place, so the adapter keeps the
     * same list object.
     */
    private ArrayList<DiscoverType> discoverList;
    private DiscoverAdapter adapter;
    private DiscoverHandler handler;
    private NetworkRefreshListener networkListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_discover, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        discoverList = new ArrayList<>();
        adapter = new DiscoverAdapter(activity, discoverList);
        listView.setAdapter(adapter);

        setListeners();

        //网络监听
        networkListener = new NetworkRefreshListener(this);
        NetworkMonitor.getInstance().addListener(networkListener);

        // The handler is created here, on the main thread, before the task starts, because the
        // task posts to it.
        handler = new DiscoverHandler(this);
        new BackgroundTask() {
            @Override
            public void runResult() {
                // Reads the same key that handleResponse writes, so this is the last successful
                // response, or null before there has been one.
                final String result = (String) PreferenceHelper.getValue(activity, "DISCOVER_FRAGMENT_DATA", null);
                if (!TextUtils.isEmpty(result)) {
                    // Parsed on the main thread: it changes the adapter's list and the loading view.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleResponse(result);
                            // Sent only after the cached data has been parsed, so loadIfEmpty sees
                            // the result and skips the network fetch when the cache produced
                            // items.
                            handler.sendEmptyMessage(1026);
                        }
                    });
                } else {
                    handler.sendEmptyMessage(1026);
                }
            }
        }.startTask();
    }

    /**
     * 列表为空时加载数据
     */
    private void loadIfEmpty() {
        // With cached items already shown, no request is made.
        if (adapter.getCount() == 0) {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops the monitor from calling loadData for a fragment whose view is gone.
        if (networkListener != null) {
            NetworkMonitor.getInstance().removeListener(networkListener);
        }
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This fragment adds no header rows to the list, so position indexes discoverList
                // directly.
                DiscoverType discoverType = discoverList.get(position);
                if ("问答生活".equals(discoverType.getTitle())) {
                    // 问答生活主界面
                    openActivity(BangMainActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    // The item carries the url and content that the adapter set when it bound the
                    // row.
                    bundle.putSerializable("com.way.jihuiduo.EXTRA_INFO1", discoverType);
                    openActivity(SpecialListActivity.class, bundle);
                }
            }
        });

        loadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    protected void initViews(View rootView) {
        header = (Header) rootView.findViewById(R.id.headView);
        header.setHeadWithTranslationStatus(true);
        header.showRightImage(R.drawable.ic_discover_nav_bar_talent, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MasterListActivity.class);
            }
        });
        header.showLeftImage(R.drawable.ic_search_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(BangSearchActivity.class);
            }
        });
        header.setTitle(R.string.discover_page);

        listView = (ListView) rootView.findViewById(R.id.listView);
        loadingView = (WaitingView) rootView.findViewById(R.id.loading_view);

        // The loading view stands in for the list whenever the adapter is empty; it starts in its
        // retry state until loadData shows loading.
        listView.setEmptyView(loadingView);
        loadingView.showRetry();
    }

    protected void loadData() {
        executeTask(new AsyncTask<Void, Void, Object>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Without a network the retry state is left in place, but the request still runs.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    loadingView.showLoading();
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                ArticleApi articleApi = ArticleApi.getInstance(activity);
                String discoverTypeListStr = null;
                // A null ArticleApi yields a null result, which handleResponse ignores.
                if (articleApi != null) {
                    discoverTypeListStr = articleApi.queryArticleTags();
                }
                return discoverTypeListStr;
            }

            @Override
            protected void onPostExecute(Object response) {
                super.onPostExecute(response);
                handleResponse(response);
            }
        });
    }

    /**
     * Expects a JSON envelope whose data object holds a children array of categories.
     */
    private void handleResponse(Object response) {
        if (response == null) {
            return;
        }
        try {
            String result = (String) response;
            JSONObject json = new JSONObject(result);
            Gson gson = new Gson();
            // The raw string is parsed twice: Gson reads the success flag from the envelope, and
            // JSONObject walks down to data.children.
            Result_Http_Entity resultHttpEntity = gson.fromJson(result, Result_Http_Entity.class);

            if (resultHttpEntity.isSuccess() && !json.isNull("data")) {
                json = json.getJSONObject("data");
                if ((null != json) && (!json.isNull("children"))) {
                    List<DiscoverType> tempList = gson.fromJson(json.optString("children"), new TypeToken<List<DiscoverType>>() {
                    }.getType());
                    // An empty or missing children array leaves the current items and the cache
                    // untouched.
                    if (null != tempList && tempList.size() > 0) {
                        // Collections.sort requires DiscoverType to be Comparable, so the order
                        // shown follows its compareTo.
                        Collections.sort(tempList);

                        discoverList.clear();
                        discoverList.addAll(tempList);
                        // The adapter refresh goes through the handler, so it runs after the
                        // current message has finished.
                        handler.sendEmptyMessage(1025);
                        // The whole response is cached, not just the children, because
                        // onViewCreated feeds it back through this same method.
                        PreferenceHelper.putValue(activity, "DISCOVER_FRAGMENT_DATA", result);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also reached after a parse exception, so any failure inside the try that leaves the
            // list empty ends in the retry state.
            if (adapter.getCount() == 0) {
                loadingView.showRetry();
            }
        }
    }

    /**
     * Holds the fragment weakly, so the monitor's listener does not keep it alive; on reconnect it
     * reloads only when the list is empty.
     */
    private static class NetworkRefreshListener extends NetworkListener {
        private WeakReference<DiscoverFragment> activityRef;

        public NetworkRefreshListener(DiscoverFragment activity) {
            activityRef = new WeakReference<DiscoverFragment>(activity);
        }

        @Override
        public void onNetworkChanged(NetworkListener.NetworkState ev) {
            DiscoverFragment fragment = activityRef.get();
            if (fragment != null) {
                if (ev.connected && fragment.adapter.getCount() == 0) {
                    fragment.loadData();
                }
            }
        }
    }

    /**
     * Holds the fragment weakly; messages that arrive after the fragment is collected are dropped.
     */
    private static class DiscoverHandler extends Handler {
        private WeakReference<DiscoverFragment> activityRef;

        public DiscoverHandler(DiscoverFragment activity) {
            activityRef = new WeakReference<DiscoverFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DiscoverFragment activity = activityRef.get();

            switch (msg.what) {
                // 数据已更新
                case 1025:
                    if (activity != null) {
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;
                // 列表为空时加载
                case 1026:
                    if (activity != null) {
                        activity.loadIfEmpty();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
