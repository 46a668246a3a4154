/*
 * Shows the applications for one bang, identified by the "bangId" intent extra, in a
 * pull-to-refresh list, and lets the user toggle praise on an item. Pull gestures post messages to
 * a Handler, and the Handler issues BangApplyListRequest calls. Every response comes back through
 * the single HttpCallback onSuccess, which tells a list response from a praise response by
 * comparing each pending request's sign with the response seq. Pages are merged into applyList,
 * with applyMap indexing them by apply_id. Message 0 then pushes the list to ApplyListAdapter and
 * switches the empty and loading views. showUpdateDialog must run before any response arrives,
 * because it creates the handler and adapter that onSuccess uses.
 */
package com.belvono.help.module.tiezi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.R;
import com.belvono.help.beans.BangApply;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.dialog.UserCardDialog;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.BangApplyListRequest;
import com.belvono.help.http.request.PraiseRequest;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.tiezi.adapter.ApplyListAdapter;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BangProgramActvity extends BaseActivity implements HttpCallback, ApplyListAdapter.OnApplyActionListener {

    @ViewInject(R.id.pullrefrsh_listview)
    PullToRefreshListView listView;

    @ViewInject(R.id.loading_view)
    View loadingView;

    @ViewInject(R.id.nodata_image)
    View noDataView;

    ApplyListAdapter adapter;

    BangApplyListRequest applyRequest;

    PraiseRequest praiseRequest;

    Handler handler;

    /**
     * Index of held items by apply_id, kept in step with applyList so an item already shown is not
     * added twice; both are cleared together on a refresh.
     */
    Map<String, BangApply> applyMap = new HashMap<String, BangApply>();

    List<BangApply> applyList = new ArrayList<BangApply>();

    /**
     * When true, the next list response replaces the held items instead of appending to them; set
     * by pull-down (message 2) and by pull-up on an empty list.
     */
    boolean refreshing = false;

    String bangId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bang_program);

        ViewUtils.inject(this);
        bangId = getIntent().getStringExtra("bangId");
        // Runs before loadPage so the handler and adapter exist before the first response reaches
        // onSuccess.
        showUpdateDialog();
        // First page uses cursor "0" and page size 20; refreshing is still false, but the list
        // starts empty, so appending gives the same result as replacing.
        loadPage("0", 20);
        setHeaderTitle(getString(R.string.jiebang_fangan));
    }

    private void showUpdateDialog() {
        initHandler();
        // BOTH allows pulling down (message 2, reload from the start) and pulling up (message 1,
        // next page after the last held item).
        listView.setMode(Mode.BOTH);

        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                handler.sendEmptyMessage(2);
                LogUtils.logInfo("onPullDownToRefresh");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                handler.sendEmptyMessage(1);
                LogUtils.logInfo("onPullUpToRefresh");
            }
        });

        // Blanks every label and sets the loading drawable again on each pull event, so the
        // indicator shows only the drawable whatever state it enters.
        listView.setOnPullEventListener(new OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {

                listView.getLoadingLayoutProxy(true, true).setPullLabel("");
                listView.getLoadingLayoutProxy(true, true)
                        .setRefreshingLabel("");
                listView.getLoadingLayoutProxy(true, true).setReleaseLabel("");
                refreshView.getLoadingLayoutProxy(true, true).setLastUpdatedLabel("");
                refreshView.getLoadingLayoutProxy(true, true).setLoadingDrawable(getResources().getDrawable(R.drawable.default_loading));
            }
        });

        listView.setShowIndicator(false);
        listView.getLoadingLayoutProxy(true, true).setPullLabel("");
        listView.getLoadingLayoutProxy(true, true).setRefreshingLabel("");
        listView.getLoadingLayoutProxy(true, true).setReleaseLabel("");

        adapter = new ApplyListAdapter(applyList, this);
        listView.setAdapter(adapter);

    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 0 redraws after a list or praise response; with no items only the
                // no-data view is shown and the adapter is not updated.
                if (msg.what == 0) {
                    if (applyList.size() > 0) {
                        adapter.updateApplies(applyList);
                        noDataView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                    loadingView.setVisibility(View.GONE);
                } else if (msg.what == 1) {
                    refreshing = false;
                    // The cursor is the apply_id of the last held item; with no held items the
                    // first page is requested instead.
                    if (applyList.isEmpty()) {
                        refreshing = true;
                        loadPage("0", 20);
                    } else {
                        loadPage(applyList.get(applyList.size() - 1).getApply_id(), 20);
                    }
                } else if (msg.what == 2) {
                    // Pull-down always reloads page "0" and marks the response to replace the
                    // current items.
                    refreshing = true;
                    loadPage("0", 20);
                }
            }

        };

    }

    private void loadPage(String mark, int number) {
        // Each call replaces applyRequest, so onSuccess matches only the newest list request's
        // sign; a response to an earlier request matches neither branch and is dropped.
        applyRequest = new BangApplyListRequest(this, bangId, mark, number);
        applyRequest.send(applyRequest.requestType);
    }

    @Override
    public void onStart3() {

    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            Gson gson = new Gson();
            Result_Http_Entity result = gson.fromJson(responseInfo.result,
                    Result_Http_Entity.class);
            // A non-200 code only ends the refresh animation and leaves the held list untouched.
            if ("200".equals(result.code)) {
                // The seq echoed in the response is compared with the pending request's sign to
                // decide which request this response answers.
                if (applyRequest != null && applyRequest.getSign().equals(result.getSeq())) {
                    JSONObject dataObject = new JSONObject(responseInfo.result);

                    List<BangApply> bangApplyList = gson
                            .fromJson(dataObject.getString("data"),
                                    new TypeToken<List<BangApply>>() {
                                    }.getType());

                    if (refreshing) {
                        applyList.clear();
                        applyMap.clear();
                    }
                    // Items whose apply_id is already held are skipped; for example, if ids a, b,
                    // c are held and the next page returns c, d, only d is appended.
                    for (int i = 0; i < bangApplyList.size(); i++) {
                        BangApply bangApply = bangApplyList.get(i);
                        if (!applyMap.containsKey(bangApply.getApply_id())) {
                            applyMap.put(bangApply.getApply_id(), bangApply);
                            applyList.add(bangApply);
                        }
                    }

                    handler.sendEmptyMessage(0);
                    // Cleared so that onFailure no longer treats a list request as pending.
                    applyRequest = null;
                    listView.onRefreshComplete();
                } else if (praiseRequest != null && praiseRequest.getSign().equals(result.getSeq())) {
                    LogUtils.logInfo("");
                    JSONObject dataObject = new JSONObject(responseInfo.result);
                    // The server's data value is the new praise state: 1 adds one to the count,
                    // and any other value subtracts one, floored at zero (a count of 0 stays 0).
                    // The object passed to onPraiseChanged is updated in place, and message 0
                    // redraws the list.
                    int is_praise = dataObject.getInt("data");
                    BangApply bangApply = praiseRequest.bangApply;
                    if (is_praise == 1) {
                        bangApply.setPraise(bangApply.getPraise() + 1);
                    } else {
                        bangApply.setPraise((bangApply.getPraise() > 0 ? bangApply.getPraise() - 1 : 0));
                    }
                    bangApply.setIs_praise(is_praise);
                    handler.sendEmptyMessage(0);
                    praiseRequest = null;
                }
            } else {
                listView.onRefreshComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {

    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // A pending praise request is checked first; its failure shows the server message and
        // redraws, while a list failure only stops the refresh animation.
        if (praiseRequest != null) {
            ToastUtils.showCenterToast(this, msg, false, ToastUtils.ToastStatus.ERROR);
            handler.sendEmptyMessage(0);
        } else if (applyRequest != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the adapter, the pending requests, the handler and both collections before the
        // base class tears down.
        adapter.clearApplies();
        adapter = null;
        applyRequest = null;
        praiseRequest = null;
        handler = null;
        applyList.clear();
        applyList = null;
        applyMap.clear();
        applyMap = null;
        super.onDestroy();
    }

    @Override
    public void onPraiseChanged(BangApply bangapply, boolean status) {
        LogUtils.logInfo("status==" + status);
        // status is only logged; the new state comes from the server's reply in onSuccess, and the
        // apply object rides on the request so that reply can update it.
        praiseRequest = new PraiseRequest(this, 0, bangapply.getApply_id(),
                bangapply);
        praiseRequest.send(praiseRequest.method);
    }

    @Override
    public void onAvatarClick(BaseUserInfo userContact) {
        // A null contact is ignored; otherwise a cancelable user card dialog is shown with the
        // window animation style.
        if (userContact != null) {
            UserCardDialog dialog = new UserCardDialog(context, userContact);
            dialog.show();
            dialog.setCancelable(true);
            dialog.setAnimationStyle(R.style.dialogWindowAnim);
        }
    }
}
