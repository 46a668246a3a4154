/*
 * Shows the progress of one reward post: a header with the post's creator, picture, title and
 * reward, above a pull-to-refresh list of workflow steps. The post id, the task and a flag come
 * from intent extras. onCreate builds the header, the list and the adapter, then calls
 * showUpdateDialog, which loads the post and its applicants in the background. On success,
 * bindTaskViews fills the header and starts initHandler, which loads the workflow steps into the
 * list the adapter was given. A pull-down, the retry button, a type 15 message, or a type 17
 * message for this post with read state 3 all run this chain again.
 */
package com.belvono.help.module.my.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.R;
import com.belvono.help.beans.BangApply;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.BangTask;
import com.belvono.help.beans.BangTaskDescription;
import com.belvono.help.beans.BangTaskMsg;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.module.my.task.adapter.TaskDetailAdapter;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.TaskExecutor;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.HandyTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的任务--> 进度详情
 */
public class MyTaskDetailActivity extends BaseActivity implements View.OnClickListener {
    //@formatter:off

    private RelativeLayout feedRootLayout; // 帖子头
    private View feedContentLayout; // 帖子头 用户头像和昵称
    private CircleImageView avatarView; // 帖子头 用户头像
    private ImageView picView; // 帖子头 帖子对应的图片
    private HandyTextView nameView,titleView, rewardView, rewardAndView,rewardOtherView;
    private View rewardOtherLayout,rewardMoneyLayout;
    protected TaskDetailAdapter adapter;
    private PullToRefreshListView refreshListView;
    private WaitingView waitingView;
    private ListView contentListView;
    private View headerView;
    /**
     * Set to true when a pull starts a reload. It is cleared when a load finishes or fails, or
     * when the user pulls again while it is still true.
     */
    private boolean refreshing = false;
    private long lastLoadTime = 0;
    private int pageSize;
    /**
     * The first successful response only sets this flag. Later responses also hide the waiting
     * view and end the refresh indicator.
     */
    private boolean firstLoadDone;
    /**
     * Replaced by the parsed applicant list whenever a response contains applyInfoDTOList.
     */
    private ArrayList<BangApply> applyList;
    /**
     * Picks which TaskDetailAdapter constructor onStart3 uses.
     */
    private Boolean Flag = false;

    /** 当前帖子 */
    protected BangInfo bangInfo;
    /** 当前选择中的用户 */
    private BangApply apply;
    /** 当前任务 */
    private BangTask task;
    /**工作流程**/
    protected ArrayList<BangTaskDescription> descriptions;
    /** 我的悬赏id **/
    private String bangId;


    //@formatter:on

    {
        // The instance initializer runs before the constructor body, so these values are set
        // before onCreate reads them.
        pageSize = 20; // 默认20个
        firstLoadDone = false;
        applyList = new ArrayList<BangApply>();
        // This same list object is handed to the adapter. initHandler clears and refills it in
        // place rather than assigning a new list.
        descriptions = new ArrayList<>();
        bangInfo = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_refresh);
        // The order matters. readExtras must run first because onStart3 passes apply and Flag to
        // the adapter. findHeaderViews must run before onStart3, which adds headerView to the
        // list.
        readExtras();
        findHeaderViews();
        onStart3();
        waitingView.showLoading();
        showUpdateDialog();
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("com.way.jihuiduo.EXTRA_INFO1")) {
                // bangId is the id sent with both requests. If this extra is missing it stays null
                // and is sent as null.
                bangId = bundle.getString("com.way.jihuiduo.EXTRA_INFO1");
            }
            if (bundle.containsKey("com.way.jihuiduo.EXTRA_INFO2")) {
                task = (BangTask) bundle.getSerializable("com.way.jihuiduo.EXTRA_INFO2");
            }

            if (bundle.containsKey("com.way.jihuiduo.EXTRA_INFO3")) {
                Flag = bundle.getBoolean("com.way.jihuiduo.EXTRA_INFO3", false);
            }

            // The task's post and applicant fill the header and the adapter before any network
            // data arrives; a later load may replace both.
            if (task != null) {
                bangInfo = task.getBang_info();
                apply = task.getApply();
            }
        }
        setHeaderTitle("进度详情");
    }

    protected void onStart3() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.common_pullrefrsh_listview);
        waitingView = (WaitingView) findViewById(R.id.loading_view);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull while no load is running starts one, but only when the header indicator
                // is showing. A pull while a load is running just closes the indicator and clears
                // the flag.
                if (!refreshing) {
                    refreshing = true;
                    if (refreshListView.isHeaderShown()) {
                        showUpdateDialog();
                    }
                    else if (refreshListView.isFooterShown()) {
                    }
                }
                else {
                    refreshListView.onRefreshComplete();
                    refreshing = false;
                }
            }
        });
        contentListView = refreshListView.getRefreshableView();
        // The header is added before setAdapter, since older ListView versions only accept header
        // views added before the adapter is set.
        contentListView.addHeaderView(headerView);
        waitingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loading state again and repeats the full load chain from the
                // first request.
                waitingView.showLoading();
                showUpdateDialog();
            }
        });
        if (Flag) {
            adapter = new TaskDetailAdapter(context, descriptions, apply, Flag);
        }
        else {
            adapter = new TaskDetailAdapter(context, descriptions, apply);
        }
        contentListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**加载悬赏详情和申请列表**/
    protected void showUpdateDialog() {
        // The background step returns the raw JSON string, or null when no ServerApi instance is
        // available. onPostExecute then handles the result on the UI thread.
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return requestTaskInfo(params);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected String requestTaskInfo(Void... params) {
                String result = null;
                ServerApi api = ServerApi.getInstance(context);
                if (api != null) {
                    result = api.queryRewardInfo("reward.queryRewardInfoAndApplyList", bangId);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                // A null result, either from the request or from a missing ServerApi, goes
                // straight to the error view.
                if (result == null) {
                    waitingView.showError("");
                }
                else {
                    try {
                        String strResult = (String) result;
                        // The response is parsed twice: org.json reads the nested data object, and
                        // Gson maps the whole body to Result_Http_Entity to read the success flag.
                        org.json.JSONObject jsonResult = new JSONObject(strResult);
                        Gson gson = new Gson();
                        Result_Http_Entity response = gson.fromJson(strResult, Result_Http_Entity.class);
                        if (response.isSuccess()) {
                            // 加载数据
                            JSONObject feedJsonObj = jsonResult.isNull("data") ? null : jsonResult.getJSONObject("data");
                            if (feedJsonObj != null) {
                                // optString returns an empty string when the key is absent, and
                                // Gson returns null for empty input. In that case the earlier
                                // bangInfo is kept.
                                BangInfo newInfo = gson.fromJson(feedJsonObj.optString("rewardInfoDTO"), BangInfo.class);
                                if (newInfo != null) {
                                    bangInfo = newInfo;
                                    LogUtils.logVerbose("mFeedInfo:" + bangInfo.toString());
                                }
                                if (!feedJsonObj.isNull("applyInfoDTOList")) {
                                    applyList = gson.fromJson(feedJsonObj.optString("applyInfoDTOList"), new TypeToken<List<BangApply>>() {
                                    }.getType());
                                    LogUtils.logVerbose("mBangApplyAll:" + applyList.toString());
                                }
                                // 取第一个已被选中的申请者作为当前选中用户

                                if (applyList != null && applyList.size() > 0) {
                                    for (BangApply apply1 : applyList) {
                                        if (apply1 != null && apply1.getApply_status() >= 1) {
                                            apply = apply1;
                                            break;
                                        }
                                    }
                                }
                            }

                            // 显示数据
                            if (!firstLoadDone) {
                                firstLoadDone = true;
                            }
                            else {
                                waitingView.hide();
                                refreshListView.onRefreshComplete();
                                refreshing = false;
                            }

                          // Runs on every successful response, even when data was null, so the
                          // header is rebuilt from whatever bangInfo now holds.
                          bindTaskViews();

                        }
                        else {
                            refreshListView.onRefreshComplete();
                            refreshing = false;
                            waitingView.showError("");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Loads the workflow steps for bangId. It is started only from bindTaskViews, after a
     * successful post load.
     */
    public void initHandler() {
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return requestTaskDescriptions(params);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected String requestTaskDescriptions(Void... params) {
                String result = null;
                ServerApi api = ServerApi.getInstance(MyTaskDetailActivity.this);
                if (api != null) {
                    result = api.getTaskDetail(bangId);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Dismisses the base activity's loading dialog, if it is showing, before the
                // result is handled.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                if (result != null) {
                    String strResult = (String) result;
                    try {
                        org.json.JSONObject jsonResult = new JSONObject(strResult);
                        Gson gson = new Gson();
                        Result_Http_Entity response = gson.fromJson(strResult, Result_Http_Entity.class);
                        if (response.isSuccess()) {
                            // 加载数据
                            ArrayList<BangTaskDescription> descriptionsALL = gson.fromJson(jsonResult.optString("data"), new TypeToken<List<BangTaskDescription>>() {
                            }.getType());
                            // Clearing and refilling keeps the list object that the adapter holds.
                            if (descriptions == null) {
                                descriptions = new ArrayList<BangTaskDescription>();
                            }
                            else {
                                descriptions.clear();
                            }
                            if (descriptionsALL != null) {
                                descriptions.addAll(descriptionsALL);
                            }
                            if (descriptions != null && descriptions.size() > 0) {
                                // Once steps exist, the stored task messages for this post are
                                // deleted on the thread pool, keeping database work off the UI
                                // thread.
                                TaskExecutor.getInstance().runOnThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageSender.getInstance().getBangTaskMsgDb().deleteBangTaskMsgByBangId(bangId, true);
                                    }
                                });
                                // Gives the adapter the applicant that showUpdateDialog picked.
                                adapter.setApply(apply);
                                // 显示数据
                                if (!firstLoadDone) {
                                    firstLoadDone = true;
                                }
                                else {
                                    waitingView.hide();
                                    refreshListView.onRefreshComplete();
                                    refreshing = false;
                                }
                            }
                            else {
                                // A successful response with no steps is treated like a failure:
                                // it shows the error view and the task_too_old toast.
                                refreshing = false;
                                waitingView.showError("");
                                showStatusToastRes(R.string.task_too_old, ToastUtils.ToastStatus.ERROR);
                                refreshListView.onRefreshComplete();
                            }

                        }
                        else {
                            refreshListView.onRefreshComplete();
                            refreshing = false;
                            waitingView.showError("");
                            showStatusToastRes(R.string.task_too_old, ToastUtils.ToastStatus.ERROR);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    refreshListView.onRefreshComplete();
                    refreshing = false;
                    waitingView.showError("");
                }
            }
        });
    }

    /**显示帖子详情**/
    private void bindTaskViews() {

        // 更新帖子列表项视图
        if (bangInfo != null && (bangInfo.state == 0 || bangInfo.filterStatus == 2)) {
            if (bangInfo.state == 0) {
                waitingView.setMessage("该赏帖已被删除", false);
            }
            else if (bangInfo.filterStatus == 2) {
                waitingView.setMessage("内容涉及敏感信息，已被过滤", false);
            }
            waitingView.showMessage();
        }
        else {
            initHandler();
            BangInfo p = bangInfo;
            BangApply currentApply = MyTaskDetailActivity.this.apply;
            if (p != null) {
                BaseUserInfo userInfo = p.getCreate_user();
                if (userInfo != null) {
                    if (userInfo.getHead() != null) {
                        imageLoader.displayImage(userInfo.getHead(), avatarView, BitmapUtils.avatar105DisplayOptions());
                    }
                    if (userInfo.getNick() != null) {
                        nameView.setText(userInfo.getNick());
                    }
                }

                // Uses the post's first image when there is one, otherwise the creator's avatar.
                if (p.getImage() != null && p.getImage().size() > 0) {
                    imageLoader.displayImage(p.getImage().get(0), picView, BitmapUtils.itemIconDisplayOptions());
                }
                else if (userInfo != null) {
                    imageLoader.displayImage(userInfo.getHead(), picView, BitmapUtils.itemIconDisplayOptions());
                }

                titleView.setText(p.getTitle());

                if (p.getMoney() > 0) {
                    rewardMoneyLayout.setVisibility(View.VISIBLE);
                    // Money is divided by 100 and always shown with two decimals. For example,
                    // 1250 becomes "12.50" and 5 becomes "0.05".
                    String formatMoney = new DecimalFormat("######0.00").format((double) p.getMoney() / 100);
                    String format = String.format("赏金<font>%s</font>元", formatMoney);

                    // Html.fromHtml turns the font tag in the formatted string into styled text.
                    rewardView.setText(Html.fromHtml(format));
                    // The "and" label and the other-reward row appear only when there is reward
                    // text to go with the money.
                    if (TextUtils.isEmpty(p.getReward())) {
                        rewardAndView.setVisibility(View.GONE);
                        rewardOtherLayout.setVisibility(View.GONE);
                    }
                    else {
                        rewardAndView.setVisibility(View.VISIBLE);
                        rewardOtherLayout.setVisibility(View.VISIBLE);

                        rewardOtherView.setText(p.getReward());
                    }
                }
                else {
                    // Without money, only the other-reward row is shown, holding the reward text.
                    rewardOtherLayout.setVisibility(View.VISIBLE);
                    rewardMoneyLayout.setVisibility(View.GONE);
                    rewardAndView.setVisibility(View.GONE);
                    rewardOtherView.setText(p.getReward());
                }

                // These listeners are set again on every bind. Both post areas open the post page,
                // and the name and avatar open the creator's profile.
                feedRootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTieziDetail(v);
                    }
                });
                feedContentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTieziDetail(v);
                    }
                });

                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLookUser(v);
                    }
                });

                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLookUser(v);
                    }
                });
            }
        }
    }

    private void findHeaderViews() {
        // Inflated with no parent so it can be added to the ListView as a header.
        headerView = LayoutInflater.from(context).inflate(R.layout.include_head_task_progress, null);

        // 头部帖子视图
        feedRootLayout = (RelativeLayout) headerView.findViewById(R.id.feed_item_layout_root);
        feedContentLayout = headerView.findViewById(R.id.feed_item_layout_content);

        avatarView = (CircleImageView) headerView.findViewById(R.id.feed_item_iv_avatar);
        nameView = (HandyTextView) headerView.findViewById(R.id.feed_item_htv_name);

        picView = (ImageView) headerView.findViewById(R.id.feed_item_iv_pic);
        titleView = (HandyTextView) headerView.findViewById(R.id.feed_item_htv_title);

        rewardMoneyLayout = headerView.findViewById(R.id.feed_tv_reword_money_layout);
        rewardView = (HandyTextView) headerView.findViewById(R.id.feed_htv_reword);
        rewardAndView = (HandyTextView) headerView.findViewById(R.id.feed_tv_reword_and_layout);
        rewardOtherLayout = headerView.findViewById(R.id.feed_tv_reword_other_layout);
        rewardOtherView = (HandyTextView) headerView.findViewById(R.id.feed_htv_reword_other);
    }

    @Override
    public void onMessageReceived2(Msg msg) {
        // A type 15 message reloads the page unconditionally. A type 17 message reloads it only
        // when it carries a task message for this post.
        switch (msg.type) {
            case 15:
                showUpdateDialog();

                break;
            case 17:
                BangTaskMsg tmsg = (BangTaskMsg) msg.obj1;
                if (tmsg != null && bangInfo != null && TextUtils.equals(tmsg.getBangId(), bangInfo.getBang_id())) {

                    // Only read state 3 triggers a reload; any other value is ignored.
                    if (tmsg.getMsgRead() == 3) {
                        showUpdateDialog();
                    }
                }
                break;
        }
    }

    /**
     * 悬赏人资料入口的点击监听器，供悬赏人昵称和悬赏人头像使用。<br>
     * 悬赏人为当前登录用户时不跳转。
     */
    public void onLookUser(View v) {
        // Nothing happens when bangInfo or its creator is missing.
        if (bangInfo != null && bangInfo.getCreate_user() != null && !bangInfo.getCreate_user().getId().equals(LoginManager.getInstance().getUserId())) {
            if (bangInfo != null) {
                UserDetailActivity.startWithBaseUser(this, bangInfo.getCreate_user());

            }
        }
    }

    /**
     * 跳转到帖子页面
     */
    public void onTieziDetail(View v) {
        if (bangInfo != null) {
            Intent intent = new Intent(context, BangProfileActivity.class);
            // The whole bangInfo is passed as the extra, and the page is started through the
            // context with request code 10011.
            intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", bangInfo);
            ((Activity) context).startActivityForResult(intent, 10011);
        }

    }

}
