/*
 * Runs pull-to-refresh task lists. Subclasses supply the request (requestData) and the adapter
 * (initAdapter); this class runs both on AsyncTasks, parses the JSON envelope with Gson and keeps
 * the rows in tasks4. Pulling down runs refreshTasks, which resets the lastBangId cursor to "0"
 * and replaces the rows. Pulling up runs loadMoreTasks, which appends the next page after the
 * current cursor. The pull handlers and onMessage start a load only while the refreshing flag is
 * clear, and each onPostExecute clears it at its end. The fragment listens to the MessageCenter
 * from construction until onDestroy and refreshes on message type 24.
 */
package com.belvono.help.module.my.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.R;
import com.belvono.help.beans.BangTask;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.message.Msg;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.MessageListener;
import com.belvono.help.module.BaseFragment;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.im.v2.bean.NotifyMessage;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseTaskListFragment extends BaseFragment implements OnClickListener,
        OnScrollListener,MessageListener {

    protected ItemAdapter adapter;
    protected LayoutInflater inflater;
    protected View rootView;
    protected ListView listView;

    private PullToRefreshListView refreshListView;
    protected WaitingView loadingView;
    /**
     * Null until a successful response creates it; refreshIfEmpty treats null, not emptiness, as
     * "never loaded".
     */
    protected ArrayList<BangTask> tasks4 = null;
    /**
     * Paging cursor that subclasses send to the server: "0" asks for the first page, and after
     * each load it holds the bang id of the last row, e.g. rows ending in id "57" make the next
     * load-more send "57".
     */
    protected String lastBangId = "0";
    protected int pageSize = 20;
    /**
     * True while a refresh or load-more is running; set by the pull handlers and onMessage, and
     * cleared at the end of either onPostExecute.
     */
    private boolean refreshing = false;

    /**
     * Time in milliseconds of the last idle-scroll redraw, used by the ten-second throttle; the
     * initial 0 lets the first idle redraw always pass.
     */
    private long lastScrollTime = 0;
    /**
     * Filled by a subclass's reloadData; stays null until the first such load completes.
     */
    protected ArrayList<NotifyMessage> notifyMessages = null;
    protected boolean loaded = false;

    /**
     * Registering here lets onMessage fire even before the view exists; onDestroy removes the
     * listener again.
     */
    public BaseTaskListFragment() {
        this.activity = getActivity();
        MessageCenter.getInstance().addListener(this);
    }

    public void reloadData() {
    }

    public List<NotifyMessage> getNotifyMessages() {
        return notifyMessages;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Subclass reloadData starts here, before onCreateView, so its load can run while the view
        // is still being built.
        reloadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        return initView(container);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * getArguments must be non-null here, which each newInstance in these lists ensures by always
     * setting a Bundle.
     */
    private View initView(ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_list_task, container, false);
        refreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.common_pullrefrsh_listview);
        loadingView = (WaitingView) rootView.findViewById(R.id.loading_view);
        loadingView.hide();
        loadingView.setBackground(getResources().getColor(R.color.color_layout_defualt_background));
        // BOTH enables pull-down, which refreshes from the start, and pull-up, which fetches the
        // next page.
        refreshListView.setMode(Mode.BOTH);
        refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!refreshing) {
                    refreshing = true;
                    refreshTasks();
                } else {
                    // A load is already running, so the extra pull only closes its spinner instead
                    // of starting a second request.
                    refreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!refreshing) {
                    refreshing = true;
                    loadMoreTasks();
                } else {
                    refreshListView.onRefreshComplete();
                }
            }
        });
        listView = refreshListView.getRefreshableView();

        // initAdapter sets the adapter on listView, so it has to run after getRefreshableView.
        initAdapter();

        setRetryListener();

        Bundle mBundle = getArguments();
        boolean hasNotifications = mBundle.getBoolean("com.way.jihuiduo.EXTRA_INFO2");
        // Without the flag the list stays empty until a pull, a retry, refreshIfEmpty or a type-24
        // message loads it.
        if (hasNotifications) {
            startRefresh();
        }
        return rootView;
    }

    /**
     * Only a list that was never loaded triggers a refresh; a loaded but empty list is left as it
     * is.
     */
    protected void refreshIfEmpty() {
        if (tasks4 == null) {
            startRefresh();
        }
    }

    public void expandItem(int index, boolean showDialog) {
    }

    public void expandItemSilently(int index) {
        expandItem(index, false);
    }

    /**
     * Called on the background thread; returns the raw JSON reply, or null, and may read
     * lastBangId and pageSize.
     */
    protected abstract String requestData();

    protected abstract void initAdapter();

    private void refreshTasks() {
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the UI thread before doInBackground, so requestData always
                // sees the reset cursor.
                lastBangId = "0";
            }

            ;

            protected String loadInBackground(Void... params) {
                return requestData();
            }

            ;

            @Override
            protected void onPostExecute(Object object) {
                loadingView.hide();
                if (object != null) {
                    String result = (String) object;
                    try {
                        JSONObject tJSONObject = new JSONObject(result);
                        Gson mGson = new Gson();
                        Result_Http_Entity tResult_Http_Entity = mGson.fromJson(result,
                                Result_Http_Entity.class);

                        if (tResult_Http_Entity.isSuccess()) {
                            List<BangTask> bangTasks = mGson.fromJson(
                                    tJSONObject.optString("data"), new TypeToken<List<BangTask>>() {
                                    }.getType());
                            // Old rows are cleared and pushed to the adapter first, so they
                            // disappear even when the new page is empty.
                            if (tasks4 == null) {
                                tasks4 = new ArrayList<BangTask>();
                            } else {
                                tasks4.clear();
                                if (adapter != null) {
                                    adapter.setItems(tasks4);
                                }
                            }

                            if (bangTasks != null && bangTasks.size() > 0) {
                                // The last row's bang id becomes the cursor for the next
                                // load-more.
                                lastBangId = bangTasks.get(bangTasks.size() - 1).getBang_info()
                                        .getBang_id();
                                tasks4.addAll(bangTasks);
                                if (adapter != null) {
                                    adapter.setItems(tasks4);
                                } else {
                                    // When no adapter exists yet, initAdapter builds one over
                                    // tasks4.
                                    initAdapter();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure empties the list instead of leaving the previous rows on
                        // screen.
                        if (tasks4 != null) {
                            tasks4.clear();
                            adapter.setItems(tasks4);
                        }
                    }
                }
                // Covers a null response as well as an empty result. Rows kept by a failed refresh
                // set the cursor back to their last bang id.
                if (tasks4 == null || tasks4.size() == 0) {
                    loadingView.showEmpty("");
                } else {
                    lastBangId = tasks4.get(tasks4.size() - 1).getBang_info().getBang_id();
                }
                refreshListView.onRefreshComplete();
                refreshing = false;
            }

        });
    }

    /**
     * Appends the next page after lastBangId. Unlike refreshTasks, it accepts only code "200",
     * keeps existing rows when a page comes back empty and reports that with a toast, and leaves
     * the list untouched when parsing fails.
     */
    private void loadMoreTasks() {
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            ;

            protected String loadInBackground(Void... params) {
                return requestData();
            }

            ;

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);
                // A null reply shows the empty view only when nothing is loaded yet; rows already
                // shown stay.
                if (object == null) {
                    if (tasks4 == null || tasks4.size() == 0) {
                        loadingView.showEmpty("");
                    }
                } else {

                    String result = (String) object;
                    try {
                        JSONObject tJSONObject = new JSONObject(result);
                        Gson mGson = new Gson();
                        Result_Http_Entity tResult_Http_Entity = mGson.fromJson(result,
                                Result_Http_Entity.class);

                        if ("200".equals(tResult_Http_Entity.code)) {
                            List<BangTask> bangTasks = mGson.fromJson(
                                    tJSONObject.optString("data"), new TypeToken<List<BangTask>>() {
                                    }.getType());
                            if (bangTasks != null && bangTasks.size() > 0) {
                                if (tasks4 == null) {
                                    tasks4 = new ArrayList<BangTask>();
                                }
                                tasks4.addAll(bangTasks);
                                lastBangId = bangTasks.get(bangTasks.size() - 1).getBang_info()
                                        .getBang_id();
                                if (adapter != null) {
                                    adapter.setItems(tasks4);
                                } else {
                                    initAdapter();
                                }
                            } else {
                                // An empty page with nothing loaded shows the empty view and a "no
                                // data yet" toast; with rows loaded it toasts that there is no
                                // more data.
                                if (tasks4 == null || tasks4.size() == 0) {
                                    loadingView.showEmpty("");
                                    showToast("暂无数据", ToastUtils.ToastStatus.ERROR);
                                } else {
                                    showToast("没有更多数据了", ToastUtils.ToastStatus.ERROR);
                                }

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                refreshListView.onRefreshComplete();
                refreshing = false;
            }

        });
    }

    protected void startRefresh() {
        if (loadingView != null) {
            loadingView.showLoading();
            refreshTasks();
        }
    }

    protected void setRetryListener() {
        loadingView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.showLoading();
                startRefresh();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view != null) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // refresh the list at most every 10 seconds once scrolling stops
                    long nowTime = Calendar.getInstance().getTimeInMillis();
                    // Example: going idle at 15000 ms after a redraw at 3000 ms passes (12000 >
                    // 10000); going idle at 9000 ms does not.
                    if (nowTime - lastScrollTime > 10 * 1000) {
                        lastScrollTime = nowTime;
                        listView.requestLayout();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            initAdapter();
                        }
                    }
                    break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in the constructor, so the destroyed fragment gets no more
        // messages.
        MessageCenter.getInstance().removeListener(this);
    }

    @Override
    public void onMessage(Msg msg) {
        switch (msg.type) {
            // Type 24 refreshes the list when the view exists and no load is running, and calls
            // reloadData in either case.
            case 24:
                if (loadingView != null && !refreshing) {
                    refreshing = true;
                    refreshTasks();
                }
                reloadData();
                break;
        }
    }
}
