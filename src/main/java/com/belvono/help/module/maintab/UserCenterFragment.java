package com.belvono.help.module.maintab;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.BangTaskMsg;
import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.beans.User;
import com.belvono.help.beans.UserCountDTO;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.MessageListener;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.BaseFragment;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.collection.activity.CollectionListActivity;
import com.belvono.help.module.my.memory.MoneyPasswordInputActivity;
import com.belvono.help.module.my.person.PersonInfoActivity;
import com.belvono.help.module.my.person.RelationshipActivity;
import com.belvono.help.module.my.person.UserAdmireListActivity;
import com.belvono.help.module.my.person.UserArticleListActivity;
import com.belvono.help.module.my.person.UserCommentListActivity;
import com.belvono.help.module.my.person.UserDraftsActivity;
import com.belvono.help.module.my.person.UserWalletActivity;
import com.belvono.help.module.my.set.SetMainActivity;
import com.belvono.help.module.my.share.ShareHelper;
import com.belvono.help.module.tiezi.activity.MyApplyBangListActivity;
import com.belvono.help.module.tiezi.activity.MyBangListActivity;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.NumberFormatter;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.DescriptionMoreView;
import com.belvono.help.views.Header;
import com.belvono.help.views.ObserverScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener, HttpCallback, MessageListener{
    private Header header;
    CircleImageView avatarView;
    ViewGroup rootView;
    TextView userNameView;
    private DescriptionMoreView descriptionView;
    ObserverScrollView scrollView;
    BackgroundTask taskRunner;
    private TextView articleCountView;//文章
    private TextView collectCountView;//收藏
    private TextView focusCountView;//关注
    private TextView fansCountView;//粉丝

    //未读帮任务消息按状态(1,2,3)分别计数
    int[] bangStatusCounts = {0,0,0};

    private int retryCount = 0;

    Handler handler = new Handler(){

        /* (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1025://是否已设置支付密码

                    // msg.obj must be a non-null Boolean, because unboxing null throws here. True
                    // opens the wallet; false opens password input with mode 1.
                    boolean flag = (Boolean) msg.obj;

                    if(flag){

                        Intent intent = new Intent(activity, UserWalletActivity.class);
                        startActivity(intent);

                    }else{

                        Intent intent = new Intent(activity, MoneyPasswordInputActivity.class);
                        intent.putExtra("mode",1);
                        startActivity(intent);

                    }
                    break;
                case 1000://重试初始化布局

                    Msg m1 = new Msg();
                    m1.type = 12;
                    onMessage(m1);

                    // The check runs after onMessage, so once the count has just passed 5, the
                    // retry that this failed attempt queued is removed again. Counting from the
                    // first failure (count 1), at most five delayed retries run, 1.5 seconds
                    // apart.
                    if (retryCount > 5) {
                        handler.removeMessages(1000);
                    }

                    break;
            }
        }

    };

    private ShareHelper shareDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_me, container, false);
        // onDestroyView clears activity; a tab switch re-attaches the fragment without onAttach.
        activity = getActivity();

        initViews();
        // This registers for the message types 12 and 17 handled in onMessage.
        MessageCenter.getInstance().addListener(this);

        try {
            //开启硬件加速
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                if(!rootView.isHardwareAccelerated())
                    rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        LogUtils.logInfo("FragmentMe.... on start...");
        // Unread counts reload on every start. User info and counts reload on every resume, so
        // changes made in the screens opened from here show up on return.
        loadUnreadBangCounts();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
        loadUserCounts();
        LogUtils.logDebug("onResume");
    }

    private void loadUserCounts() {
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                ServerApi serverApi = ServerApi.getInstance(activity);
                if(null == serverApi){
                    return null;
                }
                return serverApi.getUserCount();
            }

            @Override
            protected void onPostExecute(Object res) {
                super.onPostExecute(res);

                // A null result, which comes from a missing ServerApi, leaves the counters
                // unchanged. A parse error or a non-success response does the same.
                if(null != res) {
                    String result = (String) res;
                    try {
                        Result_Http_Entity2<UserCountDTO> resultEntity2 = GsonUtils
                                .fromJson2(result,
                                        new TypeToken<Result_Http_Entity2<UserCountDTO>>() {
                                        });

                        if (resultEntity2.isSuccess()) {
                            UserCountDTO userCountDTO = resultEntity2.getData();

                            //刷新user id 对应的 多个计数数据
                           setCountText(articleCountView,R.string.article1,userCountDTO.articleCount);
                            setCountText(collectCountView, R.string.collect1, userCountDTO.favoriteCount);//收藏
                            setCountText(focusCountView, R.string.focus1, userCountDTO.followCount);//关注
                            setCountText(fansCountView, R.string.fans1, userCountDTO.fansCount);//粉丝
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * 设置 收藏 关注 粉丝 的个数及单位
     */
    private void setCountText(TextView textView, int strResId, int countNum){

        String content = getString(strResId,
                NumberFormatter.format(countNum));
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // Characters from index 3 to the end get the sub-gray colour, while the first three keep
        // the view's own colour. The formatted string must be at least 3 characters long, or
        // setSpan throws; the catch in loadUserCounts then leaves the old text in place.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_font_sub_gray)),3, content.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }
    public void refreshUserInfo() {
        try {
            // Any failure here, including having no current user, is caught and leaves the avatar,
            // name and description as they were.
            User user = LoginManager.getInstance().getCurrentUser();
            // A null head URL skips loading, so the avatar keeps what it showed before.
            if (user.getHead() != null) {
                imageLoader.displayImage(user.getHead(), avatarView,
                        BitmapUtils.avatar120DisplayOptions());
            }

            userNameView.setText(user.getNick()!=null?user.getNick():"");
            setDescription(user.getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setDescription(String description) {
        descriptionView.setText(description);
    }
    /**
     * 初始化视图
     */
    private void initViews() {
        rootView.findViewById(R.id.top_head_image).setOnClickListener(this);//头像
        rootView.findViewById(R.id.reward_layout).setOnClickListener(this);//我的帮任务
        rootView.findViewById(R.id.root).setOnClickListener(this);//人物信息背景图（个人信息界面）
        rootView.findViewById(R.id.commennt_layout).setOnClickListener(this);//我的点评
        rootView.findViewById(R.id.article_layout).setOnClickListener(this);//我的文章
        rootView.findViewById(R.id.my_menory_layout).setOnClickListener(this);//我的钱包
        rootView.findViewById(R.id.my_open_board_layout).setOnClickListener(this);//我开的帮
        rootView.findViewById(R.id.my_admire_layout).setOnClickListener(this);//好友进入 赞
        rootView.findViewById(R.id.set_layout).setOnClickListener(this);//设置
        rootView.findViewById(R.id.collect_layout).setOnClickListener(this);//文章收藏
        rootView.findViewById(R.id.focus_layout).setOnClickListener(this);//用户关注
        rootView.findViewById(R.id.personal_fans_layout).setOnClickListener(this);//用户粉丝
        rootView.findViewById(R.id.draft_layout).setOnClickListener(this);//草稿箱

        header = (Header) rootView.findViewById(R.id.headView);
        header.setHeadWithTranslationStatus(true);
        header.showRightImage(
                R.drawable.details_share,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareDialog();
                    }
                }
        );

        avatarView = (CircleImageView) rootView.findViewById(R.id.top_head_image);
        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        descriptionView = (DescriptionMoreView)rootView.findViewById(R.id.descriptionView);
        scrollView = (ObserverScrollView)rootView.findViewById(R.id.scrollView);


        articleCountView = (TextView)rootView.findViewById(R.id.articletext);//文章的个数
        collectCountView = (TextView) rootView.findViewById(R.id.personal_center_collect_text);//收藏的个数
        focusCountView = (TextView) rootView.findViewById(R.id.personal_focus_text);//关注的个数
        fansCountView = (TextView) rootView.findViewById(R.id.personal_fans_text);//粉丝的个数

        // User info is filled once here and again on each onResume.
        refreshUserInfo();

        // These hooks run after all views are bound. Both are empty in this class and can be
        // overridden.
        onPostInitLayout();
        onPostInit();
    }
    public void onPostInit(){

    }

    public void onPostInitLayout() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getLoaderManager().destroyLoader(1);
        getLoaderManager().destroyLoader(2);
        activity = null;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.article_layout://我的文章

                openActivity(UserArticleListActivity.class);
                break;

            case R.id.collect_layout://文章收藏

                openActivity(CollectionListActivity.class);
                break;

            case R.id.focus_layout://用户关注

                RelationshipActivity.launch(activity,4);
                break;

            case R.id.personal_fans_layout://用户粉丝
                RelationshipActivity.launch(activity,5);

                break;

            case R.id.commennt_layout://我的点评
                openActivity(UserCommentListActivity.class);
                break;

            case R.id.my_menory_layout://我的钱包

                Intent intent = new Intent(activity, UserWalletActivity.class);
                startActivity(intent);
                break;

            case R.id.draft_layout://草稿箱
                openActivity(UserDraftsActivity.class);
                break;

            case R.id.reward_layout://我的帮任务
                openActivity(MyBangListActivity.class);
                break;

            case R.id.my_open_board_layout://我的开帮

                openActivity(MyApplyBangListActivity.class);
                break;

            case R.id.my_admire_layout://点赞的人

                intent = new Intent(activity,
                        UserAdmireListActivity.class);
                startActivity(intent);
                break;

            case R.id.set_layout://设置

                intent = new Intent(activity,SetMainActivity.class);
                startActivity(intent);
                break;

            case R.id.top_head_image://点击用户头像 获取用户信息
                openActivity(PersonInfoActivity.class);
                break;
        }
    }

    public void showShareDialog(){
        // The helper is created on first use and reused afterwards. The activity must be a
        // BaseActivity for the cast to succeed.
        if(shareDialog == null){
            shareDialog = new ShareHelper((BaseActivity)activity);
        }
        shareDialog.shareApp();
    }

    @Override
    public void onMessage(Msg msg) {
        switch(msg.type){
            case 12://开始设置布局
                try{
                    onPostInitLayout();

                }catch (Exception e){
                    LogUtils.logError("" + e.getMessage());

                    retryCount++;
                    // Each failed layout setup raises retryCount and schedules what 1000 in 1500
                    // ms. The handler then repeats type 12 until retryCount exceeds 5.
                    handler.sendEmptyMessageDelayed(1000, 1500);
                }
                break;
            case 17:// 帮任务状态有更新，重新统计未读消息

                loadUnreadBangCounts();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This stops the running background task, if any, when the fragment is destroyed.
        if(taskRunner != null){
            taskRunner.stopTask();
            taskRunner = null;
        }
    }

    /***
     * 加载帮任务的消息列表
     */
    public void loadUnreadBangCounts() {

        executeTask(new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                return queryUnreadMsgs(params);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected List<BangTaskMsg> queryUnreadMsgs(Void... v) {

                List<BangTaskMsg> msgList = MessageSender.getInstance().getBangTaskMsgDb().getAllUnReadBangTaskMsg();
                return msgList;
            }

            @Override
            protected void onPostExecute(Object result) {
                List<BangTaskMsg> msgList = (List<BangTaskMsg>)result;
                // The counters are reset before each tally so repeated loads do not add onto the
                // previous result. Only statuses 1, 2 and 3 are counted, into slots 0, 1 and 2.
                // For statuses 1, 3, 3, 5 the result is {1, 0, 2}. A null or empty list leaves all
                // zeros.
                bangStatusCounts[0] = 0;
                bangStatusCounts[1] = 0;
                bangStatusCounts[2] = 0;
                if(null != msgList && msgList.size() > 0) {
                    for (BangTaskMsg bangTaskMsg : msgList) {
                        switch (bangTaskMsg.getBangStatus()) {
                            case 1:
                                bangStatusCounts[0]++;
                                break;
                            case 2:
                                bangStatusCounts[1]++;
                                break;
                            case 3:
                                bangStatusCounts[2]++;
                                break;
                        }
                    }
                }

                // This is called on every load, including an empty one, and on the main thread,
                // since onPostExecute runs there.
                onBangCountsLoaded();
            }
        });
    }

    /**
     * This is empty here. It runs after bangStatusCounts has been refreshed, so an override can
     * read all three counts.
     */
    public void onBangCountsLoaded(){

    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {

    }

    @Override
    public void onFailure(HttpException e, String msg) {

    }

    @Override
    public void onStart3() {

    }

    @Override
    public void onLoading(long count, long current, boolean flag) {

    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
