/*
 * Shows one bounty post in detail: author, content, images, money and reward, progress steps, the
 * chosen or most-praised application and the applicants' avatars, all in a header placed above the
 * inherited comment list. onStart3 turns the intent extras into bangInfo, either a full object or
 * a stub that carries only the id. refreshData then fetches the post, the user's own application
 * status, the application list and the favourite flag in one request, stores them in shared
 * fields, and calls bindBangInfo and updateActionButton to redraw the header and the action
 * button. The action button, the More menu and onActivityResult all branch on two codes held in
 * those fields: the post's bang_status and the user's apply code in myApplyCode. The praise,
 * close, favourite and status-change actions each run as an AsyncTask whose onPostExecute parses a
 * Result_Http_Entity on the UI thread, then either reloads the page or patches the shared state
 * directly.
 */
package com.belvono.help.module.tiezi.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.ApplyStatus;
import com.belvono.help.beans.BangApply;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.Relationship;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.data.db.table.NotifyMessageDB;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.Msg;
import com.belvono.help.module.common.ImageBrowserActivity;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.UserReportActivity;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.module.my.share.ShareHelper;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.module.tiezi.base.BaseBangCommentActivity;
import com.belvono.help.popupwindow.PopupMenu;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.TaskExecutor;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.views.AutoScrollGalleyView;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.EmoticonsTextView;
import com.belvono.help.views.HandyTextView;
import com.belvono.help.views.ImagePointer;
import com.belvono.help.views.UserPhotosView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one bounty post, built on the comment base activity, which supplies listView,
 * loadingView, applyButton, the input and operation bars and the comment refresh. It is registered
 * as the click listener for the header's avatars, picture slots and apply button, so most taps end
 * up in onClick.
 */
public class BangProfileActivity extends BaseBangCommentActivity implements UserPhotosView.PhotoItemClickListener {
    /** 选中申请的展示区域 */
    private View selectedApplyRoot;
    /** 选中申请的用户头像 */
    private CircleImageView selectAvatarView;
    /**
     * Nickname of the application shown in the selected-apply area. initViews2 routes its clicks
     * to onClick, which opens that applicant's user detail.
     */
    private HandyTextView selectNameView;
    /** 用户赞数量 */
    private HandyTextView selectLikeCountView;
    /**
     * Message text of the shown application. initHandler removes the line limit when inputOnly is
     * set.
     */
    private HandyTextView selectContentView;
    /** 选中的申请 */
    private BangApply selectedApply;
    /** 最受赞的申请（没有选中的申请时展示） */
    private BangApply topApply;
    /**
     * Hint shown above the selected application. initHandler hides it when the most-praised
     * application is shown instead, and never shows it again.
     */
    private HandyTextView selectHintView;
    /** 点赞图标 */
    private ImageView praiseIconView;
    private View moneyRewardLayout;
    /**
     * Header inflated by showUpdateDialog and added to listView. Every header lookup in initViews2
     * dereferences it, so showUpdateDialog must have run before initViews2.
     */
    private View headerView2;
    /**
     * Creator avatar. refreshData attaches the click listener only when the creator is not the
     * logged-in user, so the own-profile jump is never wired here.
     */
    private CircleImageView avatarView;
    private CircleImageView avatarCoverView;
    private View imageLayoutView;
    private AutoScrollGalleyView imageGallery;
    private HandyTextView nameView;
    private HandyTextView timeView;

    private HandyTextView titleView;
    private HandyTextView rewardView;
    private HandyTextView moneyView;
    private HandyTextView applyCountView;
    /**
     * Remaining-time text, rendered from the HTML string that CommonUtils.remainingTimeText
     * returns.
     */
    private HandyTextView leftTimeView;
    /**
     * Wrapper of the remaining time. bindBangInfo makes it visible only for bang_status 2 and
     * hides it for 1, 3 and 4.
     */
    private View leftTimeLayout;
    private HandyTextView statusTextView;
    /**
     * Shows whether the plan is public, decided by public_project > 0.
     */
    private HandyTextView openStatusView;
    private EmoticonsTextView contentView;
    /**
     * Three progress-step icons. bindBangInfo first disables all three, then enables one, two or
     * three of them depending on bang_status.
     */
    private ImageView state1Icon;
    private ImageView state2Icon;
    private ImageView state3Icon;

    /**
     * Progress-step block, hidden when the screen is opened in inputOnly mode.
     */
    private View statusLayout;
    private ImagePointer imagePointer;
    /**
     * Visible only when the post's plan is public, that is when public_project > 0.
     */
    private View applyView;
    /**
     * Wrapper around the six picture slots. scrollToReply shows it when the post has images and
     * hides it otherwise.
     */
    private View picsLayout;
    /**
     * Six fixed picture slots. initViews2 tags them 0 to 5, and openImageBrowser uses the tag as
     * the index of the first image to show.
     */
    private View pic1View;
    private View pic2View;
    private View pic3View;
    private View pic4View;
    private View pic5View;
    private View pic6View;

    /**
     * Favourite flag. It is changed only by toggleFavorite, from the server's reply, and
     * refreshData never writes it back.
     */
    private boolean favorited = false;

    /**
     * Image URLs of the post, copied from bangInfo by onStart3 and again after each successful
     * refreshData.
     */
    public List<String> images;
    /** 只通过id打开时传入的赏帖id */
    private String bangId = null;
    /** 我的申请状态 */
    private ApplyStatus applyStatus = null;
    /**
     * Follow status from the last load. A followStatus greater than 0 switches the follow icon to
     * its favourited look.
     */
    private Relationship relationship = null;
    /**
     * Row of applicant avatars. bindBangInfo passes it one head URL per application, together with
     * the value 30.
     */
    private UserPhotosView photosView;
    /**
     * Wrapper of the avatar row, hidden in inputOnly mode and whenever there are no applications.
     */
    private View photosRootView;
	/** 自己的申请状态，-1 表示没有 */
	private int myApplyCode = -1;
	/**
	 * "More applicants" link, shown only when wait_num > 0. A click opens the application list.
	 */
	private View applyMoreView;
	/**
	 * Application list from the last load. refreshData replaces it whole whenever the response
	 * carries applyInfoDTOList, and keeps the previous list when it does not.
	 */
	private ArrayList<BangApply> applyList = new ArrayList<BangApply>();
	/**
	 * The six picture slots in tag order, so that scrollToReply can fill slot i with image i.
	 */
	private ArrayList<LinearLayout> picContainers = new ArrayList<LinearLayout>();
    /**
     * Created on the first share request and reused afterwards.
     */
    private ShareHelper shareHelper;
    /**
     * Set by bindBangInfo when the post is deleted (state 0) or filtered (filterStatus 2). While
     * it is true, refreshData and updateActionButton leave the loading view up so that its message
     * stays visible.
     */
    private boolean deletedOrFiltered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Base setup runs first, because the fields used below, such as listView, loadingView and
        // the bars, come from the base class.
        super.onCreate(savedInstanceState);
      readCommentFlag();
      // Looks up the header views. This needs headerView2 to be set already.
      initViews2();
      // The overlay stays up until refreshData's result hides it or replaces it with an error.
      loadingView.showLoading();
      refreshData();

      // The menu branches on bangInfo and selectedApply, so it opens only after loading has
      // finished and the overlay is gone.
      setHeaderRightText("更多", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if(!loadingView.isShowing()){
                  showMoreMenu(v);
              }
          }
      });

      setHeaderTitle("详情");
      // Retry reloads both the post details and the comment list, since either may have failed.
      loadingView.setOnRetryListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          loadingView.showLoading();
          refreshData();
          refreshComments();
        }
      });

        // Any touch on the list collapses the input bar back to the operation bar and hides the
        // keyboard. Returning false lets the list still scroll and handle taps.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if  (inputLayout.getVisibility() == View.VISIBLE) {
                    inputLayout.setVisibility(View.GONE);
                    operationLayout.setVisibility(View.VISIBLE);
                }
                CommonUtils.hideKeyboard(BangProfileActivity.this);
                return false;
            }
        });
    }

    /**
     * Stores the "from_comment" extra in needScrollToReply, false when it is absent.
     */
    private void readCommentFlag(){
        Intent intent = getIntent();
        needScrollToReply = intent.getBooleanExtra("from_comment", false);
    }

    /**
     * Builds the More menu from ownership and state. A non-owner always gets report and share, and
     * also appeal when the post is in progress (1), an application is selected, it belongs to the
     * current user and it is not yet appealed (10). An owner gets close and share at status 2, or
     * share and appeal at status 1 with a selected, unappealed application. For other owner states
     * setItems is not called here.
     */
    private void showMoreMenu(View anchor){
        if(commentMenu == null){
            commentMenu = new PopupMenu(this);
        }
        if(!isOwner){
            if(favorited){
            }
            // Dismisses any open menu before its items are replaced.
            if(commentMenu != null){
                commentMenu.dismiss();
            }
            if(bangInfo.getBang_status() == 1 //进行中
                    && selectedApply != null //已有选取
                    && selectedApply.getApply_user().getId() != null
                    && selectedApply.getApply_user().getId().equals(LoginManager.getInstance().getCurrentUser().getId()) //自己申请的项目
                    && selectedApply.getApply_status() != 10){//还没申诉
                commentMenu.setItems("举报", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openReport();
                    }
                }, "分享", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareDialog();
                    }
                }, "申诉", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAppeal();
                    }
                });
            } else{
                commentMenu.setItems("举报", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openReport();
                    }
                }, "分享", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareDialog();
                    }
                });
            }
        } else{
            if(bangInfo.getBang_status() == 2){// 悬赏
                commentMenu.setItems("关闭悬赏", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeBounty();
                    }
                }, "分享", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareDialog();
                    }
                });
            } else if(bangInfo.getBang_status() == 1 //进行中
                    && selectedApply != null //已有选取
                    && selectedApply.getApply_status() != 10){ //还没申诉
                commentMenu.setItems("分享", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareDialog();
                    }
                }, "申诉", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAppeal();
                    }
                });
            }
        }
        // The items must be prepared before the popup is shown, at the bottom centre of the window
        // found again from the anchor's id.
        commentMenu.prepare();
        commentMenu.showAtLocation((View) findViewById(anchor.getId()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Closing goes straight to finishLoading, which sends the close request and leaves the screen
     * on success.
     */
    private void closeBounty(){
        finishLoading();
    }

    /**
     * Opens the appeal screen with the post and a false flag. Request code 2003 makes
     * onActivityResult mark the selected application as appealed (10).
     */
    private void openAppeal(){
        Intent intent = new Intent();
        intent.setClass(this, BangAppealActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.way.jihuiduo.EXTRA_INFO1", bangInfo);
        bundle.putBoolean("com.way.jihuiduo.EXTRA_INFO2", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2003);
    }

    private void showShareDialog(){
        if(shareHelper == null){
            shareHelper = new ShareHelper(this);
        }
        shareHelper.shareBang(bangInfo);
    }

    /**
     * Reports the post, passing its numeric id turned into a string and the creator's accountId.
     */
    private void openReport(){
        UserReportActivity.startPostReport(context, "" + bangInfo.id, bangInfo.getCreate_user().accountId);
    }

    /**
     * Toggles the favourite. The server's reply, not the local flag, decides the new state.
     */
    public void onToAttention(View v) {
        toggleFavorite();
    }

    /**
     * Hands the current bangInfo back to the caller as RESULT_OK, so the previous screen gets any
     * status change, such as 4 after a close. The view argument is unused, and null is passed from
     * onKeyDown and finishLoading.
     */
    @Override
    public void onClickLeft(View v) {
        Intent i = new Intent();
        i.putExtra("com.way.jihuiduo.EXTRA_INFO1", bangInfo);
        setResult(Activity.RESULT_OK, i);
        CommonUtils.hideKeyboard(this);
        if(commentMenu != null){
            commentMenu.dismiss();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches the superclass handler. With the input bar open it only
        // collapses the bar; otherwise onClickLeft returns the result and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(inputLayout.getVisibility() == View.VISIBLE){
                inputLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.VISIBLE);
                return false;
            } else{
                onClickLeft(null);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart3() {
        // Reads the launch extras into inputOnly, bangInfo, isOwner and hideList, which
        // refreshData and the bind methods rely on.
        super.onStart3();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // EXTRA_INFO3 turns on inputOnly, which hides the status steps and the avatar row and
            // shows the full application text.
            if (bundle.containsKey("com.way.jihuiduo.EXTRA_INFO3")) {
                inputOnly = bundle.getBoolean("com.way.jihuiduo.EXTRA_INFO3");
            }
            if (bundle.containsKey("com.way.jihuiduo.EXTRA_INFO1")) {
                // A full BangInfo was passed. The user owns the post when its created account
                // equals the current user's id.
                bangInfo = (BangInfo) bundle.getSerializable("com.way.jihuiduo.EXTRA_INFO1");
                if (LoginManager.getInstance().getCurrentUser().getId().equals(bangInfo.getCreatedAccount())) {
                    isOwner = true;
                }
                if (bangInfo != null) {
                        images = bangInfo.getImage();
                }
            } else if (bundle.containsKey("com.way.jihuiduo.EXTRA_INFO2")) {
                // Only an id was passed. A stub BangInfo carrying just that id is enough for
                // refreshData's request, and hideList is set.
                bangId = bundle.getString("com.way.jihuiduo.EXTRA_INFO2");
                if (bangId == null) {
                    finish();
                }
                bangInfo = new BangInfo();
                bangInfo.setBang_id(bangId);
                hideList = true;
            } else {
                // An intent that carries extras but neither post key closes the screen.
                finish();
            }
        }
    }

    public void onToShare(View v) {
        showShareDialog();
    }

    /**
     * Request code 2002 makes onActivityResult reload the page when the application list returns
     * RESULT_OK.
     */
    public void onGoApplyList(View v) {
        BangApplyListActivity.launch(context, bangInfo.getBang_id(), 2002);

    }

    /**
     * Override that inflates the detail header and adds it to listView. On older platforms a
     * ListView accepts header views only before setAdapter, so this must happen before the adapter
     * is set.
     */
    @Override
    public void showUpdateDialog() {
        headerView2 = inflater.inflate(R.layout.include_head_help_other, null);
        listView.addHeaderView(headerView2);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own ids first; the switch below covers the header's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.feed_item_iv_avatar:// 用户详情
            case R.id.feed_item_iv_avatar_cover:
                UserDetailActivity.startWithBaseUser(context, bangInfo.getCreate_user());
                break;
            case R.id.id_btn_apply:
                // The apply button's action follows myApplyCode. Codes 1 and 7 ask to confirm
                // completion and submit action 2, code 5 asks to continue and submits action 7,
                // and every other code opens the apply form.
                if (myApplyCode == 1 || myApplyCode == 7) {
                    showTwoButtonDialog(null, "你确定完成了任务？", "否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, "是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            submitApplyStatus(2);
                        }
                    });
                } else if (myApplyCode == 5) {
                    showTwoButtonDialog(null, "你确定继续申请完成任务？", "否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, "是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    submitApplyStatus(7);
                                }
                            });
                } else {
                    // Request code 2001 makes onActivityResult raise the applicant count and
                    // disable the button when the form returns RESULT_OK.
                    Intent intent = new Intent(context, BangApplyActivity.class);
                    intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", bangInfo);
                    ((Activity) context).startActivityForResult(intent, 2001);
                }
                break;
            case R.id.select_item_iv_avatar:// 选中的用户详情
            case R.id.select_item_htv_name_selected:
                if (selectedApply != null && selectedApply.getApply_user() != null) {
                    UserDetailActivity.startWithBaseUser(context, selectedApply.getApply_user());
                }
                break;
            // A tap on the gallery opens the image browser at the first image.
            case R.id.feed_item_image_content:
            	Intent intent=new Intent(context, ImageBrowserActivity.class);
     		   intent.putStringArrayListExtra("com.way.jihuiduo.EXTRA_INFO1",(ArrayList<String>)bangInfo.getImage());
     		   intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", 0);
     		   context.startActivity(intent);
            	break;
            // A tap on a picture slot opens the browser at that slot's tagged index.
            case R.id.id_help_content_pic1:
            case R.id.id_help_content_pic2:
            case R.id.id_help_content_pic3:
            case R.id.id_help_content_pic4:
            case R.id.id_help_content_pic5:
            case R.id.id_help_content_pic6:
                openImageBrowser(v);
            	break;
            // A tap on the avatar row opens the full application list.
            case R.id.id_user_upv_photos:
            	onGoApplyList(v);
            	break;
            default:
                break;

        }

    }

    private void openImageBrowser(View view){
        // Reads the slot index that initViews2 stored as an Integer tag, 0 to 5.
        int selectedPos = (Integer) view.getTag();
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putStringArrayListExtra("com.way.jihuiduo.EXTRA_INFO1", (ArrayList<String>) bangInfo.getImage());
        intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", selectedPos);
        context.startActivity(intent);
    }

    private void bindBangInfo() {
        // A deleted post (state 0) or a filtered one (filterStatus 2) gets a persistent message
        // and nothing else is bound. Deletion is checked first, so a post that is both deleted and
        // filtered shows the deletion message.
        if (bangInfo != null && (bangInfo.state == 0 || bangInfo.filterStatus == 2)) {
            if (bangInfo.state == 0) {
                loadingView.showMessage("该赏帖已被删除", false);
                deletedOrFiltered = true;
            }
            else if (bangInfo.filterStatus == 2) {
                loadingView.showMessage("内容涉及敏感信息，已被过滤", false);
                deletedOrFiltered = true;
            }
            loadingView.keepMessage();
            return;
        }
        else {
            deletedOrFiltered = false;
        }
        //展示发布者信息
        if (bangInfo.getCreate_user() != null) {
            BaseUserInfo baseUserInfo = bangInfo.getCreate_user();
            if (baseUserInfo.getHead() != null) {
                imageLoader.displayImage(baseUserInfo.getHead(), avatarView, BitmapUtils.avatar105DisplayOptions());
            }

            if (baseUserInfo.getNick() != null) {
                nameView.setText(baseUserInfo.getNick());
            }
        }
        // Creation time is formatted by TimeUtils.formatTime.
        timeView.setText(TimeUtils.formatTime(bangInfo.getCreate_time()));

        // 展示内容、评论数量、图片
        contentView.setText(bangInfo.getContent());
        // commentSumBottom is shown only when the comment count is zero and hidden otherwise.
        commentCountView.setText(bangInfo.commentCount + "");
        if (bangInfo.commentCount == 0)
            commentSumBottom.setVisibility(View.VISIBLE);
        else
            commentSumBottom.setVisibility(View.GONE);
        if (bangInfo.getImage() != null && bangInfo.getImage().size() > 0) {
            imageGallery.setImages((ArrayList<String>) bangInfo.getImage());
            imageLayoutView.setVisibility(View.GONE);
            if (bangInfo.getImage().size() > 1) {
            }
        } else {
            imageLayoutView.setVisibility(View.GONE);
        }

        // scrollToReply must run on each bind, since it rebuilds the picture slots from the
        // current image list; initHandler then binds the selected or most-praised application.
        scrollToReply();
        initHandler();

        titleView.setText(bangInfo.getTitle());
        // isFixPrice ends true only when money > 0 and the reward text is non-empty. For example,
        // money 500 with an empty reward sets it true and then back to false.
        boolean isFixPrice = false;
        //报名人数
        if (bangInfo.getWait_num() > 0) {
            applyCountView.setText(bangInfo.getWait_num() + "");
            applyMoreView.setVisibility(View.VISIBLE);
        } else {
            applyMoreView.setVisibility(View.GONE);
        }
        //显示悬赏金额
        if (bangInfo.getMoney() > 0) {
            // The money value is divided by 100 and shown with two decimals and at least one
            // integer digit. For example, 1250 shows "赏金: 12.50元" and 5 shows "0.05元".
            DecimalFormat decimalFormat = new DecimalFormat("######0.00");
            moneyView.setText("赏金: " + decimalFormat.format(bangInfo.getMoney() / (double) 100) + "元");
            isFixPrice = true;
            moneyView.setVisibility(View.VISIBLE);
        }
        else{
            moneyView.setVisibility(View.GONE);
        }
        //显示酬劳
        if (!TextUtils.isEmpty(bangInfo.getReward())) {
            rewardView.setVisibility(View.VISIBLE);
            rewardView.setText("酬劳：" + bangInfo.getReward());
        }
        else{
            rewardView.setVisibility(View.GONE);
            isFixPrice = false;
        }
        //选中的申请
        if (selectedApply == null && topApply == null) {
            selectedApplyRoot.setVisibility(View.GONE);
        }
        else{
            selectedApplyRoot.setVisibility(View.VISIBLE);
        }

        if (!isFixPrice) {
            moneyRewardLayout.setVisibility(View.GONE);
        } else {
            moneyRewardLayout.setVisibility(View.GONE);
        }


        leftTimeView.setText(Html.fromHtml(CommonUtils.remainingTimeText(bangInfo.getEnd_time(), false)));
        // All steps are reset to disabled first, so a status that drops on reload does not leave a
        // step enabled.
        state1Icon.setEnabled(false);
        state2Icon.setEnabled(false);
        state3Icon.setEnabled(false);
        if (inputOnly) {
            statusLayout.setVisibility(View.GONE);
        }
        if (bangInfo.getPublic_project() > 0) {// 方案公开
            openStatusView.setText("方案公开");
            applyView.setVisibility(View.VISIBLE);
        } else {
            openStatusView.setText("方案不公开");
            applyView.setVisibility(View.GONE);
        }

        // One avatar per application, in list order, with the head URL taken as it is, even when
        // it is null.
        if(inputOnly || applyList == null || applyList.size() == 0){
            photosRootView.setVisibility(View.GONE);
        }
        else{
            photosRootView.setVisibility(View.VISIBLE);
            List<String> images = new ArrayList<String>();
            for(BangApply item : applyList){
                String image = item.getApply_user().getHead();
                images.add(image);
            }
            photosView.setPhotos(images, 30);
        }

        // Highlights the progress steps for each status: 1 (in progress) lights steps 1 and 2, 2
        // (offer) lights step 1 and shows the time left, 3 (over) lights all three, and 4 lights
        // step 1. Any other status leaves the steps dimmed.
        switch (bangInfo.getBang_status()) {
            case 1:
                state1Icon.setEnabled(true);
                state2Icon.setEnabled(true);

                HandyTextView text1 = (HandyTextView) headerView2.findViewById(R.id.id_help_status1);
                text1.setTextColor(getResources().getColor(R.color.color_bg_yellow));
                HandyTextView text2 = (HandyTextView) headerView2.findViewById(R.id.id_help_status2);
                text2.setTextColor(getResources().getColor(R.color.color_bg_yellow));
                leftTimeLayout.setVisibility(View.GONE);
                statusTextView.setText(R.string.tiezi_state_progress);
                break;
            case 2:
                state1Icon.setEnabled(true);
                text1 = (HandyTextView) headerView2.findViewById(R.id.id_help_status1);
                text1.setTextColor(getResources().getColor(R.color.color_bg_yellow));
                leftTimeLayout.setVisibility(View.VISIBLE);
                statusTextView.setText(R.string.tiezi_state_offer);
                break;
            case 3:
            	state1Icon.setEnabled(true);
              state2Icon.setEnabled(true);
              state3Icon.setEnabled(true);
              text1 = (HandyTextView) headerView2.findViewById(R.id.id_help_status1);
              text1.setTextColor(getResources().getColor(R.color.color_bg_yellow));

              text2 = (HandyTextView) headerView2.findViewById(R.id.id_help_status2);
              text2.setTextColor(getResources().getColor(R.color.color_bg_yellow));

              // The text2 variable is reused here for the third step label.
              text2 = (HandyTextView) headerView2.findViewById(R.id.id_help_status3);
              text2.setTextColor(getResources().getColor(R.color.color_bg_yellow));
              leftTimeLayout.setVisibility(View.GONE);
                statusTextView.setText(R.string.tiezi_state_over);
              break;
            case 4:
                state1Icon.setEnabled(true);
                text1 = (HandyTextView) headerView2.findViewById(R.id.id_help_status1);
                text1.setTextColor(getResources().getColor(R.color.color_bg_yellow));

                leftTimeLayout.setVisibility(View.GONE);
                statusTextView.setText(R.string.tiezi_state_invisible);
                break;
            default:
                break;

        }
    }

    /**
     * 获取 展示 视图对象
     */
    private void initViews2() {
        // Views found through headerView2 live in the list header. The state icons, picture slots,
        // applyView, praise icon and imagePointer are looked up on the activity instead.
        avatarView = (CircleImageView) headerView2.findViewById(R.id.feed_item_iv_avatar);
        avatarCoverView = (CircleImageView) headerView2.findViewById(R.id.feed_item_iv_avatar_cover);
        imageLayoutView = headerView2.findViewById(R.id.feed_item_image_layout);
        imageGallery = (AutoScrollGalleyView) headerView2.findViewById(R.id.feed_item_image_content);
        nameView = (HandyTextView) headerView2.findViewById(R.id.feed_item_htv_name);
        timeView = (HandyTextView) headerView2.findViewById(R.id.feed_tv_time);

        titleView = (HandyTextView) headerView2.findViewById(R.id.feed_item_htv_title);
        moneyView = (HandyTextView) headerView2.findViewById(R.id.id_help_money);
        moneyRewardLayout = headerView2.findViewById(R.id.id_help_money_and_reword);
        rewardView = (HandyTextView) headerView2.findViewById(R.id.id_help_reword);

        contentView = (EmoticonsTextView) headerView2.findViewById(R.id.id_help_content);
        applyCountView = (HandyTextView) headerView2.findViewById(R.id.id_help_apply_sum);

        leftTimeView = (HandyTextView) headerView2.findViewById(R.id.id_help_lave_time);
        leftTimeLayout = headerView2.findViewById(R.id.id_help_lave_time_view);
        state1Icon = (ImageView) findViewById(R.id.id_bang_state1);
        state2Icon = (ImageView) findViewById(R.id.id_bang_state2);
        state3Icon = (ImageView) findViewById(R.id.id_bang_state3);

        // The apply button sends its clicks to onClick, which branches on myApplyCode.
        applyButton.setOnClickListener(this);

        imagePointer = (ImagePointer) findViewById(R.id.feed_item_image_pointer);
        statusTextView = (HandyTextView) headerView2.findViewById(R.id.id_help_status);
        openStatusView = (HandyTextView) headerView2.findViewById(R.id.id_help_is_open);
        selectHintView = (HandyTextView) headerView2.findViewById(R.id.select_item_hint);
        praiseIconView = (ImageView) findViewById(R.id.select_item_praise);

        applyView = findViewById(R.id.id_help_apply_view);
        picsLayout = findViewById(R.id.id_help_content_pic_all);
        pic1View = findViewById(R.id.id_help_content_pic1);
        // Each slot's tag is its position in the post's image list, and it is read back in
        // openImageBrowser.
        pic1View.setTag(0);
        pic1View.setOnClickListener(this);
        picContainers.add((LinearLayout) pic1View);
        pic2View = findViewById(R.id.id_help_content_pic2);
        pic2View.setTag(1);
        pic2View.setOnClickListener(this);
        picContainers.add((LinearLayout) pic2View);
        pic3View = findViewById(R.id.id_help_content_pic3);
        pic3View.setTag(2);
        pic3View.setOnClickListener(this);
        picContainers.add((LinearLayout) pic3View);
        pic4View = findViewById(R.id.id_help_content_pic4);
        pic4View.setTag(3);
        pic4View.setOnClickListener(this);
        picContainers.add((LinearLayout) pic4View);
        pic5View = findViewById(R.id.id_help_content_pic5);
        pic5View.setTag(4);
        pic5View.setOnClickListener(this);
        picContainers.add((LinearLayout) pic5View);
        pic6View = findViewById(R.id.id_help_content_pic6);
        pic6View.setTag(5);
        pic6View.setOnClickListener(this);
        picContainers.add((LinearLayout) pic6View);
        applyMoreView = headerView2.findViewById(R.id.id_help_apply_more);
        applyMoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onGoApplyList(v);
            }
        });
        photosRootView = headerView2.findViewById(R.id.id_user_photos_root);
        // Area for the selected or most-praised application, shown or hidden by bindBangInfo.
        selectedApplyRoot = headerView2.findViewById(R.id.id_apply_selected_root);
        statusLayout = headerView2.findViewById(R.id.id_help_status_view);
        photosView = (UserPhotosView) headerView2.findViewById(R.id.id_user_upv_photos);
        // Avatar and name of the shown applicant; a click on either opens that applicant's detail
        // through onClick.
        selectAvatarView = (CircleImageView) headerView2.findViewById(R.id.select_item_iv_avatar);
        selectAvatarView.setOnClickListener(this);
        selectNameView = (HandyTextView) headerView2.findViewById(R.id.select_item_htv_name_selected);
        selectNameView.setOnClickListener(this);
        selectLikeCountView = (HandyTextView) headerView2.findViewById(R.id.select_like_count);
        selectContentView = (HandyTextView) headerView2.findViewById(R.id.select_item_htv_content);
    }

    /**
     * 展示选中的申请（没有时展示最受赞的申请），点击右侧区域点赞
     */
    protected void initHandler(){
        //有选中的项目
        BangApply currentApply = null;
        // A selected application, meaning one with apply_status >= 1, takes precedence. The
        // most-praised one is used only when none is selected, and then the "selected" hint is
        // hidden.
        if(selectedApply != null){
            currentApply = selectedApply;
        }
        else if(topApply != null){//没有选中过，显示最赞的项目
            currentApply = topApply;
            selectHintView.setVisibility(View.GONE);
        }

        if(currentApply != null) {
            if (currentApply.getApply_user() != null) {
                BaseUserInfo baseUserInfo = currentApply.getApply_user();
                if (baseUserInfo.getHead() != null) {
                    // Applicant avatar, loaded with the banner display options.
                    imageLoader.displayImage(baseUserInfo.getHead(), selectAvatarView, BitmapUtils.bannerDisplayOptions());
                }
                if (baseUserInfo.getNick() != null) {
                    selectNameView.setText(baseUserInfo.getNick());
                }
            }
            // Praise count. The icon shows the "praised" image whenever is_praise is not 0.
            selectLikeCountView.setText(currentApply.getPraise() + "");
            if(currentApply.getIs_praise() == 0){
                praiseIconView.setBackgroundResource(R.drawable.details_good);
            }
            else{
                praiseIconView.setBackgroundResource(R.drawable.details_good_finished);
            }
            selectContentView.setText(currentApply.getMessage());
            // In inputOnly mode the full application message is shown, without a line limit.
            if(inputOnly){
                selectContentView.setMaxLines(Integer.MAX_VALUE);
            }

            // A new listener replaces the old one on every bind. It resolves the application again
            // at click time, so it uses the fields from the latest refreshData rather than the
            // captured currentApply.
            headerView2.findViewById(R.id.select_item_layout_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BangApply currentApply = null;
                    if (selectedApply != null) {
                        currentApply = selectedApply;
                    } else if (topApply != null) {
                        currentApply = topApply;
                        selectHintView.setVisibility(View.GONE);
                    }
                    if (currentApply != null) {
                        // Sends a praise for that application; on success the page reloads with
                        // the new count and icon.
                        confirmApply(currentApply.getId());
                    }
                }
            });
        }
    }

    /**
     * 展示赏帖内容图片
     */
    protected void scrollToReply() {

        // Slot i gets a fresh ImageView for image i. removeAllViews comes first, so repeated binds
        // after each refresh do not stack copies. Slots past the image count are left as they are.
        if (bangInfo.getImage() != null && bangInfo.getImage().size() > 0) {
          int count = bangInfo.getImage().size();
          for(int i = 0; i < count; i++){
              ImageView imageView = new ImageView(this);
              // Full width with adjusted bounds lets each picture's height follow its own aspect
              // ratio inside its slot.
              LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                      LinearLayout.LayoutParams.FILL_PARENT,
                      LinearLayout.LayoutParams.WRAP_CONTENT);
              imageView.setLayoutParams(param);
              imageView.setScaleType(ImageView.ScaleType.FIT_XY);
              imageView.setAdjustViewBounds(true);

              picContainers.get(i).setVisibility(View.VISIBLE);
              picContainers.get(i).removeAllViews();
              picContainers.get(i).addView(imageView);
              imageLoader.displayImage(bangInfo.getImage().get(i), imageView, BitmapUtils.itemIconDisplayOptions());
          }
            picsLayout.setVisibility(View.VISIBLE);
        }
        else {
            picsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child screens change nothing.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 2001: {
                if(data != null){
                    // This local shadows the field and only confirms that the form returned a
                    // post.
                    BangInfo bangInfo = (BangInfo) data.getSerializableExtra("com.way.jihuiduo.EXTRA_INFO1");
                    if(bangInfo != null) {
                        // The count is raised locally, for example from 3 to 4, so it updates at
                        // once, and refreshData then syncs it with the server.
                        int count = this.bangInfo.getWait_num() + 1;

                        this.bangInfo.setWait_num(count);
                        applyCountView.setText("" + count);
                        applyButton.setEnabled(false);
                        applyButton.setText("已申请");

                        refreshData();

                    }
                }
                break;
            }
            case 2002:{
                refreshData();
                break;
            }
            case 2003: {
                // Code 10 marks the appeal on both objects. Appeal is offered only when
                // selectedApply is set, and refreshData always creates applyStatus when
                // selectedApply exists and the server sent none.
                selectedApply.setApply_status(10);
                applyStatus.setApply_status(10);
                applyButton.setEnabled(false);
                applyButton.setText("进行中");
                break;
            }
        }

    }

    /**
     * Sends a praise for the given application id through ServerApi.praise, and on success reloads
     * the whole page to pick up the new count and icon.
     */
    protected void confirmApply(final String applyId){
        executeTask(new AsyncTask<Void, Void, Object>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        if (!loadingDialog.isShowing()) {
                        }
                    }

                    @Override
                    protected Object doInBackground(Void... params) {
                        return request(params);
                    }

                    protected String request(Void... params) {
                        ServerApi api = ServerApi.getInstance(context);
                        if (api != null) {
                            return api.praise(applyId);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        try {
                            if (result != null) {
                                // The string is parsed once as JSON so that malformed text throws
                                // the caught JSONException before Gson reads it.
                                new JSONObject((String) result);
                                Gson gson = new Gson();
                                Result_Http_Entity entity = gson.fromJson((String) result, Result_Http_Entity.class);
                                if (entity.isSuccess()) {
                                    refreshData();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }
                    }
                }
             );
    }

    /**
     * 关闭悬赏
     */
    protected void finishLoading () {
        // Closes the bounty via closeReward with a blocking dialog. On success it marks the post
        // as status 4, clears the stored reward record, schedules app message 21 after 2000 ms and
        // leaves the screen; on failure it shows the server's message.
        executeTask(new AsyncTask<Void, Void, Object>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }

                    @Override
                    protected Object doInBackground(Void... params) {
                        return request(params);
                    }

                    protected Object request(Void... params) {
                        ServerApi api = ServerApi.getInstance(context);
                        if (api != null) {
                            return api.closeReward(bangInfo.getBang_id());
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        try {
                            // A null result throws here; the catch below only logs it, and the
                            // dialog is still cancelled.
                            new JSONObject((String) result);
                            Gson gson = new Gson();
                            Result_Http_Entity entity = gson.fromJson((String) result, Result_Http_Entity.class);
                            if (entity.isSuccess()) {
                                showOkToast("帖子关闭成功");
                                // The status is set before onClickLeft so that the caller receives
                                // the closed post.
                                bangInfo.setBang_status(4);
                                // 删除记录
                                new BackgroundTask() {
                                    @Override
                                    public void runResult() {
                                        NotifyMessageDB.getInstance().deleteReward(bangInfo.rewardId);
                                    }
                                }.startTask();
                                JHDApp.getInstance().sendDelayedMessage(21, 2000L);
                                onClickLeft(null);
                            } else {
                                showOkToast(entity.getMsg());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }
                    }
                }
             );

    }

    protected void toggleFavorite(){
           // Asks the server to toggle the favourite. The reply's boolean "data" is the new state;
           // a missing or null value counts as not favourited, and a failed reply shows the error
           // view.
           executeTask(new AsyncTask<Void, Void, Object>() {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected Object doInBackground(Void... params) {
                                return request(params);
                            }

                            protected String request(Void... params) {
                                ServerApi api = ServerApi.getInstance(context);
                                if (api != null) {
                                    return api.favorite(bangInfo.getBang_id());
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                try {
                                    JSONObject jsonObject = new JSONObject((String) result);
                                    Gson gson = new Gson();
                                    Result_Http_Entity entity = gson.fromJson((String) result, Result_Http_Entity.class);
                                    if (entity.isSuccess()) {
                                        boolean isFavorite = false;
                                        isFavorite = jsonObject.isNull("data") ? false : jsonObject.getBoolean("data");
                                        if (isFavorite) {
                                            // The local flag, toast and follow icon are all driven
                                            // by the server's answer, so repeated taps stay in
                                            // step with the server.
                                            favorited = true;
                                            showOkToast("收藏成功");
                                            followIcon.setBackgroundResource(R.drawable.ic_details_attention_finished);
                                            followHint.setText("已收藏");
                                        }
                                        else {
                                            favorited = false;
                                            showOkToast("取消收藏成功");
                                            followIcon.setBackgroundResource(R.drawable.ic_details_attention);
                                            followHint.setText("收藏");
                                        }
                                    } else {
                                        loadingView.showError("");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.cancel();
                                }
                            }
                        }
                     );
    }


    /************************** 数据加载 ********************************/

    /**
     * 请求赏帖详情与申请列表
     */
    protected void refreshData() {
        // One request, reward.queryRewardInfoAndApplyList, returns the post (rewardInfoDTO), the
        // user's own status (applyStatusDTO), the applications (applyInfoDTOList) and the follow
        // state (followStatusDTO). Each part is optional and handled on its own before the page is
        // rebound.
        executeTask(new AsyncTask<Void, Void, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... params) {
                return request(params);
            }

            protected String request(Void... params) {
                ServerApi api = ServerApi.getInstance(context);
                if (api != null) {
                    return api.queryRewardInfo("reward.queryRewardInfoAndApplyList", bangInfo.getBang_id());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {

                // A null result, such as when ServerApi.getInstance returns null, shows the error
                // view and leaves the current data untouched.
                if (result == null) {
                    loadingView.showError("");
                }
                else {
                    try {
                        JSONObject jsonObject = new JSONObject((String) result);
                        Gson gson = new Gson();
                        Result_Http_Entity entity = gson.fromJson((String) result, Result_Http_Entity.class);
                        if (entity.isSuccess()) {
                            JSONObject data = jsonObject.isNull("data") ? null : jsonObject.getJSONObject("data");
                            if (data != null) {
                                // The server's post replaces the current one, including the
                                // id-only stub from onStart3.
                                BangInfo info = gson.fromJson(data.optString("rewardInfoDTO"), BangInfo.class);
                                if (info != null) {
                                    bangInfo = info;
                                    LogUtils.logVerbose("mFeedInfo:" + bangInfo.toString());
                                    // The avatar opens the creator's profile only when the creator
                                    // is someone else.
                                    if(!bangInfo.getCreate_user().getId().equals(LoginManager.getInstance().getUserId())){
                                        avatarView.setOnClickListener(BangProfileActivity.this);
                                        avatarCoverView.setOnClickListener(BangProfileActivity.this);
                                    }
                                }

                                // applyStatus is replaced only when the response has one;
                                // otherwise the value from an earlier load stays.
                                if (!data.isNull("applyStatusDTO")) {
                                    ApplyStatus status = gson.fromJson(data.optString("applyStatusDTO"),
                                            ApplyStatus.class);
                                    applyStatus = status;
                                    LogUtils.logVerbose("mApplyStatus:" + applyStatus.toString());
                                }

                                if (!data.isNull("applyInfoDTOList")) {
                                    applyList = (ArrayList<BangApply>) gson.fromJson(data.optString("applyInfoDTOList"),
                                            new TypeToken<List<BangApply>>() {}.getType());
                                    LogUtils.logVerbose("mBangApplyAll:" + applyList.toString());

                                }

                                if (!data.isNull("followStatusDTO")) {
                                    relationship = gson.fromJson(data.optString("followStatusDTO"), Relationship.class);
                                    // Only the favourited look is applied here; a followStatus of
                                    // 0 does not reset the icon.
                                    if(relationship.getFollowStatus() > 0){//已收藏
                                        followIcon.setBackgroundResource(R.drawable.ic_details_attention_finished);
                                        followHint.setText("已收藏");
                                    }
                                    LogUtils.logVerbose("mRelationship:" + relationship.toString());
                                }

                                // Picks topApply and selectedApply in one pass. topApply starts as
                                // the first entry and is replaced by any later entry with more
                                // praise, until the first entry with apply_status >= 1 becomes
                                // selectedApply and the scan stops. For example, with praises 3,
                                // 7, 5 and 9, where only the third is selected, topApply is the 7
                                // and the 9 is never looked at. When no entry is selected,
                                // selectedApply keeps its earlier value.
                                if (applyList != null && applyList.size() > 0) {//找出选中的申请和最受赞的申请

                                    Iterator<BangApply> it = applyList.iterator();
                                    topApply = applyList.get(0);
                                    while(it.hasNext()) {
                                        BangApply bangApply = it.next();
                                        if (bangApply != null) {
                                            if (bangApply.getApply_status() >= 1) {
                                                selectedApply = bangApply;
                                                break;
                                            }
                                            else{
                                                if(bangApply.getPraise() > topApply.getPraise()){
                                                    topApply = bangApply;
                                                }
                                            }
                                        }
                                    }

                                }

                                // When the server gives no own status but an application is
                                // selected, a status is built from that application. This keeps
                                // applyStatus non-null for the appeal result and for
                                // updateActionButton.
                                if(selectedApply != null && applyStatus == null){
                                    applyStatus = new ApplyStatus();
                                    applyStatus.setBang_id(selectedApply.getBang_id());
                                    applyStatus.setApply_status(selectedApply.getApply_status());
                                    applyStatus.setUser_id(selectedApply.getCreate_user());
                                }
                                 // Order matters: bindBangInfo sets deletedOrFiltered, which the
                                 // visibility check below and updateActionButton both read.
                                 images = bangInfo.getImage();
                                    listView.setVisibility(View.VISIBLE);
                                    bindBangInfo();
                                    refreshButtonState();
                                    if(!deletedOrFiltered) {
                                        loadingView.hide();
                                    }
                                    // For the owner, the header's right buttons are hidden once
                                    // the post is finished or closed (3 or 4), or in progress with
                                    // the selected application under appeal (10).
                                    if (isOwner) {
                                        if (bangInfo != null && (bangInfo.getBang_status() == 3
                                                || bangInfo.getBang_status() == 4)) {
                                            hideHeaderRightButtons();
                                        }
                                        else if (bangInfo != null && bangInfo.getBang_status() == 1
                                                && selectedApply != null && selectedApply.getApply_status() == 10) {
                                            hideHeaderRightButtons();
                                        }
                                    }

                            }

                        }
                        else {
                            loadingView.showError("");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingView.showError("");
                    }
                }
                LogUtils.logVerbose("onRefreshData end~~~~~~~~~~");
            }
        });

    }

    /**
     * Action code for the pending status change. It is set before the task starts, so the
     * background request reads the caller's value.
     */
    private int pendingSubmitType;

    /**
     * Sends action 2 (complete) or 7 (continue) through sendBangOperate. On success it patches
     * applyStatus from myApplyCode, notifies the creator off the UI thread, redraws the button and
     * posts message type 15 to the app's message center.
     */
    protected void submitApplyStatus(int action){
        pendingSubmitType = action;
        executeTask(new AsyncTask<Void, Void, Object>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        loadingDialog.showWithHint(R.string.Submitting);
                    }

                    @Override
                    protected Object doInBackground(Void... params) {
                        return request(params);
                    }

                    protected String request(Void... params) {
                        ServerApi api = ServerApi.getInstance(context);
                        if (api != null) {
                            return api.sendBangOperate(pendingSubmitType, bangInfo.getBang_id(), false);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);

                        try {
                            if(result != null){
                            new JSONObject((String) result);
                            Gson gson = new Gson();
                            Result_Http_Entity entity = gson.fromJson((String) result, Result_Http_Entity.class);
                            if (entity.isSuccess()) {
                                showOkToast("成功");
                                // myApplyCode is read at result time. For example, code 1 with
                                // action 2 sets status 2, and updateActionButton then turns the
                                // button into a disabled "进行中" when the status belongs to the
                                // current user.
                                if (myApplyCode == 1 || myApplyCode == 7) {
                                    applyStatus.setApply_status(2);
                                    // The notification to the creator runs on TaskExecutor so that
                                    // sending does not block the UI thread.
                                    TaskExecutor.getInstance().enqueue(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageSender.getInstance().sendBangNotification(0L, String.valueOf(bangInfo.getCreate_user().getId()),
                                                    bangInfo, 2);
                                        }
                                    });
                                }
                                else if (myApplyCode == 5) {
                                    applyStatus.setApply_status(7);
                                    TaskExecutor.getInstance().enqueue(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageSender.getInstance().sendBangNotification(0L, String.valueOf(bangInfo.getCreate_user().getId()),
                                                    bangInfo, 7);
                                        }
                                    });
                                }

                                updateActionButton();

                                // 通知刷新消息
                                MessageCenter messageCenter = JHDApp.getInstance().getMessageManager();
                                Msg msgObj = messageCenter.obtainMsg();
                                msgObj.type = 15;
                                Message msg = new Message();
                                msg.obj = msgObj;
                                messageCenter.handleMessage(msg);
                            }
                        }

                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingView.showError("");
                        }
                        // The loading dialog is cancelled once the result is handled.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }
                    }
                }
             );

    }


    /**
     * Runs after each load to redraw the action button; its return value is not used further.
     */
    protected void refreshButtonState() {

        boolean statusOver = updateActionButton();
        if(!statusOver){
        }
    }

    /**
     * Sets the action button's label and enabled state in two stages and returns whether a final
     * state was reached. When it was, the dialog is cancelled and the loading view is hidden
     * unless the post is deleted or filtered.
     */
    protected boolean updateActionButton(){
        boolean statusOver = true;
        LogUtils.logVerbose("状态开始~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        int bang_status;
        boolean bangStatusShown;
        // A create_time > 0 is taken to mean that real post data is present. Ownership is checked
        // again against the creator's id, because the id-only path never sets isOwner.
        if (bangInfo.getCreate_time() > 0) {
            if (LoginManager.getInstance().getCurrentUser().getId().equals(bangInfo.getCreate_user().getId())) {
                isOwner = true;
            }
            bang_status = bangInfo.getBang_status();
            // Stage one looks at the post status. Statuses 0, 2 and 1 settle the button only for
            // the owner, while 3 and 4 settle it for everyone.
            switch (bang_status) {
                case 0:
                case 2:
                    if (isOwner) {
                        applyButton.setEnabled(false);
                        applyButton.setText("悬赏中");
                        LogUtils.logVerbose("自己的帖子  ！！！mBeSelf = true  : 悬赏中");
                        bangStatusShown = true;
                        break;
                    }
                    bangStatusShown = false;
                    break;
                case 1:
                    if (isOwner) {
                        applyButton.setEnabled(false);
                        applyButton.setText("进行中");
                        bangStatusShown = true;
                        break;
                    }
                    bangStatusShown = false;
                    break;
                case 3: {
                    applyButton.setEnabled(false);
                    applyButton.setText("已完成");
                    bangStatusShown = true;
                    break;
                }
                case 4: {
                    applyButton.setEnabled(false);
                    applyButton.setText("已失效");
                    bangStatusShown = true;
                    break;
                }
                default:
                    bangStatusShown = false;
                    break;
            }
        } else {
            bang_status = -1;
            bangStatusShown = false;
        }
        // 按自己的申请状态展示
        if (applyStatus != null && !bangStatusShown) {
            if (LoginManager.getInstance().getCurrentUser().getId().equals(applyStatus.getUser_id() + "")) {
                myApplyCode = applyStatus.getApply_status();
            }
            // A status without a user id is taken as the current user's own.
            if (applyStatus.getUser_id() == null) {
                myApplyCode = applyStatus.getApply_status();
            }
            // myApplyCode is assigned only above and never reset, so -1 means no own status has
            // ever been read. In that case the post status alone decides the label.
            if (myApplyCode == -1) {
                switch (bang_status) {
                    case 1: {
                        applyButton.setEnabled(false);
                        applyButton.setText("进行中");
                        break;
                    }
                    case 2: {
                        // Status 2 relabels the button as "揭榜" without calling setEnabled, so it
                        // keeps its current enabled state.
                        applyButton.setText("揭榜");
                        break;
                    }
                    case 3: {
                        applyButton.setEnabled(false);
                        applyButton.setText("已完成");
                        break;
                    }
                    case 4: {
                        applyButton.setEnabled(false);
                        applyButton.setText("已失效");
                        break;
                    }
                    default:
                        statusOver = false;
                        break;
                }
            } else {
                // Own apply codes: 0 means already applied; 1 and 7 leave the button on "确定完成",
                // which onClick turns into a completion submit; 2, 5 and 10 show a disabled "进行中";
                // 3, 4 and 6 show a disabled "已完成". Any other code leaves statusOver false.
                switch (myApplyCode) {
                    case 0: {// 已申请
                        applyButton.setText("已申请");
                        applyButton.setEnabled(false);
                        break;
                    }
                    case 1: {
                        applyButton.setText("确定完成");
                        break;
                    }
                    case 2: {
                        applyButton.setEnabled(false);
                        applyButton.setText("进行中");
                        break;
                    }
                    case 3:
                    case 4: {
                        applyButton.setEnabled(false);
                        applyButton.setText("已完成");
                        break;
                    }
                    case 5: {
                        applyButton.setText("进行中");
                        applyButton.setEnabled(false);
                        break;
                    }
                    case 6: {
                        applyButton.setEnabled(false);
                        applyButton.setText("已完成");
                        break;
                    }
                    case 7: {
                        applyButton.setText("确定完成");
                        break;
                    }
                    case 10: {//申诉中
                        applyButton.setEnabled(false);
                        applyButton.setText("进行中");
                        break;
                    }
                    default:
                        statusOver = false;
                        break;
                }
            }
        } else {
            // Without an own status, the result is whatever stage one decided.
            statusOver = bangStatusShown;
        }

        if(statusOver){
            if(loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            if(!deletedOrFiltered) {
                loadingView.hide();
            }
            LogUtils.logVerbose("界面呈现！！！！！！！！！！");
        }
        return statusOver;

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
