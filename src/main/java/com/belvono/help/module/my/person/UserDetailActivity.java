/*
 * Shows another user's profile page: a header with avatar, name, description, following and
 * follower counts, a follow button, and a pager with an article tab and a dynamic tab. onCreate
 * binds the views and fills the header from whatever User, BaseUserInfo or id the launching Intent
 * carried. It then fetches the full details on a background task, whose result replaces the user
 * and rebinds the header. The follow button sends a follow request and updates the relation from
 * the reply. Scroll callbacks from ScrollableLayout shrink and lift the avatar, using sizes
 * measured after layout.
 */
package com.belvono.help.module.my.person;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.beans.User;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.my.UserReportActivity;
import com.belvono.help.module.my.share.ShareHelper;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.popupwindow.PopupMenu;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.DescriptionMoreView;
import com.belvono.help.views.scrollable.ScrollableFragment;
import com.belvono.help.views.scrollable.ScrollableLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener, ScrollableLayout.OnScrollListener {

    /**
     * Holds UserArticleFragment at position 0 and UserDynamicFragment at position 1; selectTab
     * keeps the tab buttons in step with page changes.
     */
    private ViewPager contentPager;

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView followCountView;
    private TextView fansCountView;
    private DescriptionMoreView descriptionView;
    private Button followButton;
    private View detailLayer;
    /**
     * Created lazily on the first share from the more menu and then reused.
     */
    private ShareHelper userShareHelper;

    /**
     * Starts as the partial user from the Intent and is replaced by the server copy once
     * UserLoadTask succeeds. Relation changes from follow replies are written into it.
     */
    private User user;

    /**
     * Loads the full user on a worker thread. Only a WeakReference to the activity is kept, so a
     * finished screen is not held in memory. Each step re-reads the reference and skips its work
     * when the activity is gone.
     */
    private static class UserLoadTask extends AsyncTask<Void, Void, Object> {

        WeakReference<UserDetailActivity> activityRef;

        public UserLoadTask(UserDetailActivity activity) {
            activityRef = new WeakReference<UserDetailActivity>(activity);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Null arrives when the activity was already gone in doInBackground, or when the query
            // returned nothing; nothing is shown then.
            if (result == null) {
                return;
            }

            // Any cast or parse failure is printed and swallowed, which leaves the header as it
            // was bound from the Intent.
            try {
                String json = (String) result;
                Result_Http_Entity2<User> res = GsonUtils.fromJson2(json,
                        new TypeToken<Result_Http_Entity2<User>>() {});
                User data = res.getData();
                UserDetailActivity activity = activityRef.get();
                if (res.isSuccess()) {
                    if (activity != null) {
                        // Rebinding after the swap also refreshes userId, the counts and the
                        // follow button state.
                        activity.user = data;
                        activity.bindUserInfo();

                        LogUtils.logDebug(activity.user);
                    }
                } else {
                    if (activity != null) {
                        activity.showStatusToast(res.getMsg(), ToastUtils.ToastStatus.ERROR);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Object doInBackground(Void... params) {

            UserDetailActivity activity = activityRef.get();
            if (activity != null) {
                // userId was set by bindUserInfo before this task was started.
                return ServerApi.getInstance(activity).queryUserDetail(activity.userId);
            }

            return null;
        }

    }

    private View rootView;
    /**
     * Taken from user.getId() in bindUserInfo; loadUserDetail starts the request only when it is
     * non-null.
     */
    private String userId;

    @Override
    protected boolean useTranslucentStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_detail);

        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollView);

        containerView = findViewById(R.id.rl_container);
        headerView = findViewById(R.id.rl_header);
        headLayout = findViewById(R.id.head_layout);
        detailLayer = findViewById(R.id.detail_layer);
        avatarView = (CircleImageView) findViewById(R.id.iv_title_avatar);
        nameView = (TextView) findViewById(R.id.tv_user_name);
        rootView = findViewById(R.id.root);
        contentPager = (ViewPager) findViewById(R.id.content_layout_id);
        followCountView = (TextView) findViewById(R.id.tv_follow_num);
        fansCountView = (TextView) findViewById(R.id.tv_fans_num);
        descriptionView = (DescriptionMoreView) findViewById(R.id.descriptionView);
        followButton = (Button) findViewById(R.id.btn_follow);

        followButton.setOnClickListener(this);
        // Stays disabled until bindUserInfo has a user to compare against the logged-in account.
        followButton.setEnabled(false);

        detailLayer.findViewById(R.id.btn_dynamic).setOnClickListener(this);
        // Highlights the article button to match page 0, which setupPager selects.
        selectTab(0);
        detailLayer.findViewById(R.id.btn_article).setOnClickListener(this);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.tv_title_right).setOnClickListener(this);

        followCountView.setOnClickListener(this);
        fansCountView.setOnClickListener(this);

        setupPager(contentPager, scrollableLayout);
        hideHeader();

        // Order matters: readUserFromIntent fills user, bindUserInfo derives userId from it, and
        // loadUserDetail needs that userId to start the request.
        readUserFromIntent();
        bindUserInfo();
        loadUserDetail();

        scrollableLayout.setOnScrollListener(this);
        observeLayoutSizes();

        // Top padding minus half the title bar height minus half the avatar size; for example,
        // 120, 48 and 80 px give 120 - 24 - 40 = 56.
        avatarOffset = getResources().getDimension(R.dimen.user_detail_top_padding) - getResources().getDimension(R.dimen.title_bar_height) / 2.0f
                - getResources().getDimension(R.dimen.user_detail_avatar_size) / 2.0f;

        descriptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks the scroll layout to measure its children again after the description view
                // is clicked.
                scrollableLayout.requestLayout();
            }
        });

    }

    /**
     * Tries three ways in, in order. The first is a full User under "user". The second is a
     * BaseUserInfo under "baseUser", whose id, nick, head and description are copied into a new
     * User. The last is only a String under "userId", which becomes a User holding just that id.
     */
    private void readUserFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            user = (User) intent.getSerializableExtra("user");
            if (user == null) {
                BaseUserInfo info = (BaseUserInfo) intent.getSerializableExtra("baseUser");
                if (info != null) {
                    user = new User();
                    user.setId(info.getId());
                    user.setNick(info.getNick());
                    user.setHead(info.getHead());
                    user.setDescription(info.getDescription());
                } else {

                    String userId = intent.getStringExtra("userId");
                    user = new User();
                    user.setId(userId);
                }

            }
            if (user == null) {
                throw new IllegalArgumentException("必须传入 User/BaseUserInf/id其中之一");
            }
        }
    }

    private void loadUserDetail() {

        if (userId != null) {
            UserLoadTask task = new UserLoadTask(this);
            executeTask(task);
        }
    }

    /**
     * Fills the header from the current user and refreshes userId. It runs once with the Intent
     * data and again after the server copy arrives. The follow button is disabled when the shown
     * id equals the logged-in user's id.
     */
    private void bindUserInfo() {
        if (user != null) {
            nameView.setText(user.getNick());
            descriptionView.setText(user.getDescription());
            imageLoader.displayImage(user.getHead(), avatarView, BitmapUtils.avatar105DisplayOptions());
            userId = user.getId();
            followButton.setEnabled(!userId.equals(LoginManager.getInstance().getCurrentUser().getId()));
            setFollowAndFansCounts(user.getWatched(), user.getFollowers());
            updateFollowButton();
        }

    }

    /**
     * Relations 0, 1 and 3 show the follow label on the yellow background. Relation 2 shows the
     * followed label and 4 the mutual label, both on the ring background. Any other value keeps
     * the old text and background and only sets the text colour to 0.
     */
    private void updateFollowButton() {
        followButton.setEnabled(!userId.equals(LoginManager.getInstance().getCurrentUser().getId()));

        int color = 0;
        switch (user.getRelation()) {
        case 0:
        case 1:
        case 3:
            color = Color.parseColor("#3f0d02");
            followButton.setText("关注");
            followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_relationship_yellow));
            break;
        case 2:
            color = Color.parseColor("#3f0d02");
            followButton.setText("已关注");
            followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_relationship_ring));
            break;
        case 4:
            color = Color.parseColor("#3f0d02");
            followButton.setText("互相关注");
            followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_relationship_ring));
            break;
        default:
            break;
        }
        followButton.setTextColor(color);
    }

    /**
     * Index 0 selects the article button and any other index selects the dynamic button, matching
     * the pager positions.
     */
    private void selectTab(int index) {
        if (index == 0) {
            detailLayer.findViewById(R.id.btn_article).setSelected(true);
            detailLayer.findViewById(R.id.btn_dynamic).setSelected(false);

        } else {
            detailLayer.findViewById(R.id.btn_article).setSelected(false);
            detailLayer.findViewById(R.id.btn_dynamic).setSelected(true);
        }
    }

    /**
     * Saved and restored under the key "index" across instance state.
     */
    private int currentTab;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("index", currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentTab = savedInstanceState.getInt("index", currentTab);
    }

    @Override
    public void onClick(View v) {

        // The follow and fans counts open RelationshipActivity with destinations 4 and 5 for the
        // shown userId.
        switch (v.getId()) {
        case R.id.tv_follow_num:

            RelationshipActivity.launchWithDest(context, 4, userId);
            break;
        case R.id.tv_fans_num:
            RelationshipActivity.launchWithDest(context, 5, userId);
            break;

        case R.id.btn_follow:
            // 禁止连续点击
            followUser();
            // The reply handler in followUser enables the button again once the response is
            // parsed.
            followButton.setEnabled(false);
            break;
        case R.id.btn_article:
            contentPager.setCurrentItem(0);
            break;
        case R.id.btn_dynamic:
            contentPager.setCurrentItem(1);
            break;
        case R.id.iv_title_left:
            finish();
            break;
        case R.id.tv_title_right:
            showMoreMenu();
        default:
            break;
        }
    }

    /**
     * Sends the follow request for userId off the main thread, then parses a Boolean result on the
     * main thread. Success passes it to onFollowResult; failure shows the server message.
     */
    private void followUser() {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                return requestFollow(params);
            }

            protected Object requestFollow(Void... params) {
                return ServerApi.getInstance(context).follow(userId);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                try {
                    String json = (String) result;
                    Result_Http_Entity2<Boolean> res = GsonUtils.fromJson2(json,
                            new TypeToken<Result_Http_Entity2<Boolean>>() {});
                    if (res.isSuccess()) {
                        onFollowResult(res.getData().booleanValue());
                    } else {
                        showStatusToast(res.getMsg(), ToastUtils.ToastStatus.ERROR);
                    }

                    // Reached for both success and failure replies, after onFollowResult has
                    // redrawn the button.
                    followButton.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };
        executeTask(task);
    }

    /**
     * 
     * @param flag 表示关注成功还是取消关注
     */
    private void onFollowResult(boolean flag) {

        // With flag true: 0→2, 1→2, 2→2, 3→4, 4→4, each with a success toast. With flag false: 2→1,
        // 3→3, 4→3. Relation 0 and 1 with false stay unchanged. The button is redrawn in every
        // case.
        int relation = user.getRelation();
        if (relation == 0 || relation == 1) {
            if (flag) {
                user.setRelation(2);
                ToastUtils.showCenterToast(context, "关注成功", false, ToastUtils.ToastStatus.OK);
            }
        } else if (relation == 2) {
            if (flag) {
                user.setRelation(2);
                ToastUtils.showCenterToast(context, "关注成功", false, ToastUtils.ToastStatus.OK);
            } else {

                user.setRelation(1);
            }
        } else if (relation == 3) {
            if (flag) {
                user.setRelation(4);
                ToastUtils.showCenterToast(context, "关注成功", false, ToastUtils.ToastStatus.OK);
            } else {
                user.setRelation(3);
            }
        } else if (relation == 4) {

            if (flag) {
                user.setRelation(4);
                ToastUtils.showCenterToast(context, "关注成功", false, ToastUtils.ToastStatus.OK);
            } else {
                user.setRelation(3);
            }
        }
        updateFollowButton();

    }

    private PopupMenu moreActionPopup;

    /**
     * Builds the popup once and then toggles it, so a tap while it is showing dismisses it. Each
     * show sets the three items again: profile, share and report.
     */
    private void showMoreMenu() {

        if (moreActionPopup == null) {
            moreActionPopup = new PopupMenu(this);

        }
        if (moreActionPopup.isShowing()) {
            moreActionPopup.dismiss();
        }

        else {

            moreActionPopup.setItems(getString(R.string.look_user_detail_profile), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserProfileActivity.start(UserDetailActivity.this, user);
                }
            }, getString(R.string.share_user), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (userShareHelper == null) {
                        userShareHelper = new ShareHelper(UserDetailActivity.this);
                    }
                    userShareHelper.shareUser(user);

                }
            }, getString(R.string.report_user), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The shown userId is passed as both arguments.
                    UserReportActivity.startUserReport(context, userId, userId);
                }
            });
            moreActionPopup.prepareLayout();
            moreActionPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

    }

    /**
     * 通过user跳转
     */
    public static void startWithUser(Context context, User user) {

        // Does nothing when the target's accountId equals the logged-in user's id, so this page is
        // not opened for oneself.
        if (!LoginManager.getInstance().getUserId().equals(user.accountId)) {
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.putExtra("user", user);
            context.startActivity(intent);
        }
    }

    /**
     * 通过用户id跳转
     */
    public static void startWithUserId(Context context2, String currentUserId) {
        // Same self check as startWithUser, made against the raw id.
        if (!LoginManager.getInstance().getUserId().equals(currentUserId)) {
            Intent intent = new Intent(context2, UserDetailActivity.class);
            intent.putExtra("userId", currentUserId);
            context2.startActivity(intent);
        }
    }

    /**
     * 通过BaseUserInfo跳转
     */
    public static void startWithBaseUser(Context context, BaseUserInfo info) {
        // Same self check, made against the BaseUserInfo's accountId.
        if (!LoginManager.getInstance().getUserId().equals(info.accountId)) {
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.putExtra("baseUser", info);
            context.startActivity(intent);
        }
    }

    /**
     * Returns the id set by bindUserInfo; it is null before that runs.
     */
    public String getDetailUserId() {
        return userId;
    }

    private View containerView;
    private View headerView;
    private ScrollableLayout scrollableLayout;

    /**
     * Both are set in pixels, 82 dp and 23 dp, after each global layout. Before the first layout
     * they are 0, and onScroll then shows the smallest avatar with no lift for any y.
     */
    private int scrollRange;
    private int avatarMaxTranslation;
    private float avatarOffset;
    private View headLayout;

    /**
     * Updated on each scroll callback.
     */
    int lastScrollY = -1;

    @Override
    public void onScroll(int y, int maxY) {

        // per runs from 0 to 1 over scrollRange. scale falls over 1.7 times that range and is
        // clamped at 0.457, which it reaches at about 92% of scrollRange. With scrollRange 246 px
        // and y 123, per = 0.5 and scale = 1 - 123/418.2 ≈ 0.71. From y = scrollRange on, both
        // terms are 1, so scale is clamped and no division by a zero range happens.
        float per = Math.abs(y >= scrollRange ? 1 : y / (scrollRange * 1f));
        float scale = 1 - Math.abs(y >= scrollRange ? 1 : y / ((scrollRange + scrollRange * 0.7f) * 1f));

        // 头像最小缩放比例
        if (scale < 0.457f) {
            scale = 0.457f;
        }
        avatarView.setScaleX(scale);
        avatarView.setScaleY(scale);

        // With avatarMaxTranslation 69 px and per 0.5, this gives 34 px; the minus sign moves the
        // avatar up.
        int translationY = (int) (avatarMaxTranslation * per);

        avatarView.setTranslationY(-translationY);

        lastScrollY = y;
    }

    private void observeLayoutSizes() {
        // The listener stays registered and runs again on every layout pass; the values depend
        // only on dp and display density.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                scrollRange = CommonUtils.dpToPx(UserDetailActivity.this, 82);
                avatarMaxTranslation = CommonUtils.dpToPx(UserDetailActivity.this, 23);
            }
        });
    }

    /**
     * Follow count uses type 0 and fans count uses type 1 in buildCountText.
     */
    public void setFollowAndFansCounts(int follow, int fans) {

        SpannableStringBuilder s = buildCountText(0, follow);
        followCountView.setText(s);

        s = buildCountText(1, fans);
        fansCountView.setText(s);
    }

    @NonNull
    private SpannableStringBuilder buildCountText(int typ, int num) {
        SpannableStringBuilder s = new SpannableStringBuilder();

        if (typ == 0) {
            s.append(getString(R.string.follow_num_shown, num));
        } else {
            s.append(getString(R.string.fans_num_shown, num));
        }

        // Characters from index 3 to the end get the sub-gray colour, so the first three
        // characters of the formatted string keep the default colour. SPAN_EXCLUSIVE_INCLUSIVE
        // also extends the span over text appended at its end.
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_font_sub_gray)), 3, s.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return s;
    }

    /**
     * Builds the list once. The adapter and the page listener share it, so a given position maps
     * to the same fragment for both.
     */
    public void setupPager(ViewPager pager, ScrollableLayout mSuperLayout) {
        final List<ScrollableFragment> fragments = new ArrayList<ScrollableFragment>();
        fragments.add(new UserArticleFragment());
        fragments.add(new UserDynamicFragment());

        contentPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        // Page 0 is the active scrollable at start, so ScrollableLayout follows the article list
        // until the page changes.
        scrollableLayout.getHelper().setCurrentScrollable(fragments.get(0));

        contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Switches the ScrollableLayout's scroll target to the newly selected page and
                // moves the tab highlight with it.
                scrollableLayout.getHelper().setCurrentScrollable(fragments.get(arg0));
                selectTab(arg0);
            }

        });
        pager.setCurrentItem(0);
    }

    /**
     * Serves the fixed fragment list by position; the count is the list size.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private List<ScrollableFragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<ScrollableFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
