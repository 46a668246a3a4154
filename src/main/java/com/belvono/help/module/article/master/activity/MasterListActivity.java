/*
 * Shows a paged, pull-to-refresh list of masters for one of three types, chosen from a popup
 * opened by tapping the header title. onCreate builds the views, wires retry, and calls
 * initHandler, which shows the loading view and calls showUpdateDialog. showUpdateDialog runs the
 * request as an AsyncTask and merges each response into masterList, the list instance the adapter
 * also holds. The isRefreshing and isLoadingMore flags decide between the first page and the page
 * after lastMasterId, and stop duplicate pulls. Follow taps in the adapter come back through
 * onFollowClick, which sends a follow request and adjusts the row's relation.
 */
package com.belvono.help.module.article.master.activity;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.R;
import com.belvono.help.beans.MasterInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.article.api.ArticleApi;
import com.belvono.help.module.article.master.adapter.MasterAdapter;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.popupwindow.SelectPopupWindow;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MasterAdapter.OnFollowListener so the adapter can hand follow taps, by row position,
 * back here.
 */
public class MasterListActivity extends BaseActivity implements MasterAdapter.OnFollowListener {
    private PullToRefreshListView pullToRefreshList;

    private WaitingView waitingView;
    protected LayoutInflater layoutInflater;
    protected MasterAdapter adapter;
    /**
     * The adapter is built with this same instance, so rows added or cleared here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<MasterInfo> masterList = new ArrayList<>();
    private TextView titleView;
    private SelectPopupWindow masterPopup;

    private ListView listView;

    /**
     * While either flag is set, another pull of the same kind only ends the pull animation; both
     * are cleared once a response for the current type is handled.
     */
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;
    /**
     * Cursor sent with load-more requests: the id of the last row received, where "0" asks for the
     * first page.
     */
    private String lastMasterId = "0";
    private int pageSize = 20;
    /**
     * Holds the view id of the chosen popup item, not an index; it stays 0 until the popup is
     * first built.
     */
    private int selectedIndex = 0;
    /**
     * The value 1, 2 or 3 set by the three popup items and sent as the request type.
     */
    private int masterType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_master);
        // initViews must run before setupRetryListener and initHandler, because both use
        // waitingView.
        initViews();
        setupRetryListener();
        initHandler();
        setHeaderTitle("推荐达人");
        setupTitle();
    }

    /**
     * Makes the header title the popup's anchor and shows a down arrow beside it.
     */
    private void setupTitle() {
        titleView = header.getTitleView();
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMasterSelect(v);
            }
        });
        header.setTitleLeftImg(R.drawable.ic_discover_talent_title_arrowdown);
    }

    /**
     * Builds the popup once, then shows it under the anchor. Picking the item that is already
     * current only dismisses it; picking another one sets the title and type and starts a
     * first-page request.
     */
    public void showMasterSelect(View parentView) {
        if (masterPopup == null) {
            masterPopup = new SelectPopupWindow(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    masterPopup.dismiss();
                    if (selectedIndex != v.getId()) {
                        selectedIndex = v.getId();
                        String listName = null;
                        switch (v.getId()) {
                            case R.id.dialog_htv_item1:
                                listName = "推荐达人";
                                titleView.setText(listName);
                                masterType = 1;
                                break;
                            case R.id.dialog_htv_item2:
                                listName = "内容达人";
                                titleView.setText(listName);
                                masterType = 2;
                                break;
                            case R.id.dialog_htv_item3:
                                listName = "粉丝达人";
                                titleView.setText(listName);
                                masterType = 3;
                                break;
                        }
                        // isRefreshing must be set before the request so that it asks for the
                        // first page and a successful response clears the old rows.
                        isRefreshing = true;
                        showUpdateDialog();
                        // Jumps back to the top so the new type's list starts from its first row.
                        listView.setSelection(0);
                        LogUtils.logVerbose("mCurrenIndex:" + selectedIndex);
                    }
                }
            }, new SelectPopupWindow.OnPopupDismissListener() {

                @Override
                public void onWindowDismiss() {
                    header.setTitleLeftImg(R.drawable.ic_discover_talent_title_arrowdown);
                    LogUtils.logVerbose("onWindowDismiss!");
                }
            });
            // A new popup marks item1 as current, which matches the default masterType of 1.
            selectedIndex = R.id.dialog_htv_item1;
            LogUtils.logVerbose("mCurrenIndex:" + selectedIndex);
        }
        // x centres the popup: (screen width - CommonUtils.dpToPx(context, 115)) / 2, so 1080 px
        // with 345 returned gives 367. y is the anchor's bottom edge raised by the arrow bitmap's
        // height plus 3 px.
        if (!masterPopup.isShowing()) {
            LogUtils.logVerbose("mCurrenIndex:" + selectedIndex);
            masterPopup.setSelectedItem(selectedIndex);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mScreenWidth = dm.widthPixels;
            int[] location = new int[2];
            parentView.getLocationOnScreen(location);
            // Only the height of the arrow drawable is needed to place the popup
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_discover_talent_pull_down, bfo);
            masterPopup.showAtLocation(parentView, Gravity.NO_GRAVITY, (mScreenWidth - CommonUtils.dpToPx(context, 115)) / 2, location[1] + parentView.getHeight() - bfo.outHeight - 3);
            LogUtils.logVerbose("mScreenWidth:" + mScreenWidth);

            // The dismiss listener turns the arrow back down.
            header.setTitleLeftImg(R.drawable.ic_discover_talent_title_arrowup);
        }
    }

    protected void initViews() {
        layoutInflater = LayoutInflater.from(context);
        waitingView = (WaitingView) findViewById(R.id.loading_view);
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.common_pullrefrsh_listview);
        // BOTH allows pull-down (reload from the first page) and pull-up (load the next page).
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);

        listView = pullToRefreshList.getRefreshableView();

        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isRefreshing){
                    isRefreshing = true;
                    showUpdateDialog();
                } else {
                    pullToRefreshList.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoadingMore){
                    isLoadingMore = true;
                    showUpdateDialog();
                }else {
                    pullToRefreshList.onRefreshComplete();
                }
            }
        });
        adapter = new MasterAdapter(this, masterList, this);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        pullToRefreshList.setVerticalScrollBarEnabled(true);
    }

    /**
     * Fetches one page of the current type. onPostExecute updates masterList, lastMasterId and the
     * flags, and ends the pull animation.
     */
    protected void showUpdateDialog() {
        // Saves the type at send time so a late response can be matched against the type selected
        // when it arrives.
        final int requestType = masterType;
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows the header spinner for refreshes started in code, such as a popup pick.
                if (isRefreshing) {
                    pullToRefreshList.setRefreshing();
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                ArticleApi api = ArticleApi.getInstance(context);
                if (api != null) {
                    // Sends "0" on a refresh and lastMasterId otherwise, with pageSize rows
                    // requested.
                    result = api.queryMasterArticles(requestType, isRefreshing ? "0" : lastMasterId, pageSize);
                }
                LogUtils.logDebug("dev queryMasterList = " + result);
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                // A response for a type that is no longer selected is dropped.
                if (requestType != masterType) {
                    return;
                }
                waitingView.hideLoading();
                // A null or empty body counts as a network error: toast, error view, and both
                // flags reset.
                if (TextUtils.isEmpty((CharSequence) result)) {
                    showStatusToastRes(R.string.net_error, ToastUtils.ToastStatus.ERROR);
                    waitingView.showError("");
                    pullToRefreshList.onRefreshComplete();
                    isRefreshing = false;
                    isLoadingMore = false;
                } else {
                    try {
                        String resultStr = (String) result;
                        JSONObject jsonObject = new JSONObject(resultStr);
                        Gson gson = new Gson();
                        Result_Http_Entity entity = gson.fromJson(resultStr, Result_Http_Entity.class);
                        // The rows are applied only when the code is "200"; "data" that is null or
                        // "{}" adds no rows.
                        if (entity.getCode().equals("200")) {
                            if (masterList == null)
                                masterList = new ArrayList<>();

                            // The list is cleared only once a response with code "200" arrives, so
                            // a failed refresh keeps the old rows and their cursor.
                            if (isRefreshing) {
                                masterList.clear();
                                lastMasterId = "0";
                            }

                            String data;
                            if (jsonObject.isNull("data")) {
                                data = null;
                            } else {
                                data = jsonObject.getString("data");
                            }
                            // An empty refresh result shows the error view.
                            if (data == null || data.equals("{}")) {
                                if (isRefreshing)
                                    waitingView.showError("");
                            } else {
                                ArrayList<MasterInfo> formList = gson.fromJson(jsonObject.optString("data"), new TypeToken<List<MasterInfo>>() {
                                }.getType());
                                if (formList != null && formList.size() > 0) {
                                    masterList.addAll(formList);
                                    // The last row's id becomes the next cursor; if a page ends
                                    // with id "57", the next pull-up sends "57".
                                    lastMasterId = formList.get(formList.size() - 1).getId();
                                }
                            }

                            adapter.notifyDataSetChanged();
                            if (masterList == null || masterList.size() == 0) {
                                waitingView.showError("");
                            }
                        } else {
                            // Any other code keeps the current rows and shows the error view only
                            // if the list is empty.
                            if (masterList == null || masterList.size() == 0) {
                                waitingView.showError("");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        pullToRefreshList.onRefreshComplete();
                        isRefreshing = false;
                        isLoadingMore = false;
                    }
                }

            }
        });
    }

    /**
     * At startup isRefreshing is false, so the request uses lastMasterId, which is still "0".
     */
    protected void initHandler() {
        waitingView.showLoading();
        showUpdateDialog();
    }

    /**
     * 错误页面点击重试监听
     */
    protected void setupRetryListener() {
        waitingView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingView.showLoading();
                initHandler();
            }
        });
    }

    @Override
    public void onFollowClick(final int position) {
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                ArticleApi articleApi = ArticleApi.getInstance(context);
                MasterInfo infoMaster = masterList.get(position);
                return (articleApi != null && infoMaster != null) ? articleApi.followInfo(infoMaster.getCreatedAccountId()) : null;
            }

            @Override
            protected void onPostExecute(Object result) {
                try {
                    String resultStr = (String) result;
                    JSONObject jsonObject = new JSONObject(resultStr);
                    Gson gson = new Gson();
                    Result_Http_Entity entity = gson.fromJson(resultStr, Result_Http_Entity.class);
                    // data true means now followed and adds 1 to relation; false subtracts 1. A
                    // result of 0 is not stored, so relation 1 stays 1 after an unfollow, while 2
                    // falls back to 1.
                    if (entity.isSuccess()) {
                        Boolean data;
                        if (jsonObject.isNull("data")) {
                            data = null;
                        } else {
                            data = jsonObject.getBoolean("data");
                        }

                        MasterInfo infoMaster = masterList.get(position);
                        int relation;
                        if (data) {
                            showOkToast("关注成功");
                            relation = infoMaster.getRelation() + 1;
                        } else {
                            showOkToast("取消关注成功");
                            relation = infoMaster.getRelation() - 1;
                        }
                        if (relation != 0) {
                            infoMaster.setRelation(relation);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        waitingView.showError("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    waitingView.showError("");
                }
                // Closes the BaseActivity loading dialog if it is showing.
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
            }
        });
    }

}
