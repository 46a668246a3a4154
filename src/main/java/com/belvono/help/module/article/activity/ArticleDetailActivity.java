/*
 * Shows one article with its threaded comments and lets the user like, favorite, follow, share,
 * report and reply. onCreate reads the intent extras into article, builds views and listeners,
 * then refreshData starts two background loads: the article detail, which rebinds the header and
 * bottom bar, and a page of comments, which fills the expandable list. The shared field
 * replyComment holds the target of the next send; it points at the article by default, is
 * retargeted when a comment's reply action is picked, and is reset after a successful send. The
 * input bar switches between a collapsed state showing the like control and an editing state
 * showing the send button, tracked by editorShown, while a layout listener measures the keyboard
 * height used to scroll a tapped comment above it.
 */
package com.belvono.help.module.article.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.BangComment;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.dialog.ItemSelectDialog;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.article.adapter.CommentAdapter;
import com.belvono.help.module.article.api.ArticleApi;
import com.belvono.help.module.article.view.ArticleDetailHeadView;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.UserReportActivity;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.module.my.share.ShareHelper;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.module.tiezi.views.xlistview.XExpandableListView;
import com.belvono.help.popupwindow.PopupMenu;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.NumberFormatter;
import com.belvono.help.utils.TextFormatter;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.EmojiViewPager;
import com.belvono.help.views.EmoticonsEditText;
import com.belvono.help.views.EmoticonsTextView;
import com.belvono.help.views.HandyTextView;
import com.belvono.help.views.MaxLengthWatcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler for header and input views, as the comment adapter's action
 * listener (comment taps and comment likes), and as the list's pull-to-refresh and load-more
 * listener.
 */
public class ArticleDetailActivity extends BaseActivity implements OnClickListener, CommentAdapter.OnCommentActionListener, XExpandableListView.IXListViewListener {
    protected XExpandableListView listView;
    protected View headView;
    protected View commentHeadView;
    protected EmoticonsTextView editorTitleView;
    protected CommentAdapter adapter;
    protected ImageView emoteButton;
    protected Button sendButton;
    protected EmoticonsEditText editText;
    protected LayoutInflater inflater2;
    protected EmojiViewPager emojiPager;
    protected LinearLayout emoteLayout;
    protected View inputLayout;
    protected View praiseLayout;
    /**
     * Set in onStart3 either from the serialized extra or as a placeholder holding only the id,
     * then replaced wholesale by the server copy each time loadArticle succeeds.
     */
    protected ArticleInfo article = null;
    /**
     * Top-level comments in display order; each element may carry its own child_comments list,
     * which the adapter shows as the group's children.
     */
    protected List<BangComment> comments = new ArrayList<BangComment>();

    protected ItemSelectDialog replyDialog = null;
    protected boolean isOwner = false;
    protected boolean showInput = false;
    /**
     * True when the screen was opened with only an article id, so until the detail load finishes
     * the article has no creator, title or content.
     */
    protected boolean isArticleIdOnly = false;
    protected String articleId;
    /**
     * Paging cursor sent to the comment query: "0" requests the first page, otherwise it holds the
     * id of the last comment currently in the list.
     */
    private String lastCommentId = "0";
    /**
     * Page size passed to queryCommentPage on every comment load.
     */
    private int pageSize = 30;
    /**
     * Set by refreshData so loadComments restarts from the first page; cleared again when either
     * load finishes.
     */
    protected boolean refreshing = false;

    /**
     * Counts successful loads of the article and of comment pages across the screen's life; the
     * loading view hides once it reaches 2, e.g. article success (1) then comments success (2).
     */
    protected int loadCount = 0;

    /**
     * Index of the comment last tapped or liked; -1 means none and is restored by
     * resetCommentInput.
     */
    protected int selectedPosition = -1;
    protected BangComment selectedComment;

    /**
     * Comment being composed: info id, parent id, target user and type are set by initReplyComment
     * or a reply action, and the content is filled in by submitReply just before sending.
     */
    protected BangComment replyComment;
    protected BangComment newComment;

    protected PopupMenu replyPopup;

    /**
     * Root view height minus the visible window frame height, in pixels, as measured by
     * registerKeyboardListener; values above 100 are treated as an open keyboard.
     */
    private int mSoftKeyboardHeight = 0;
    /**
     * Height of the window's decor view, refreshed on each global layout until the listener
     * removes itself.
     */
    private int mScreenHeight = 0;

    protected RelativeLayout rootLayout;
    private ShareHelper shareHelper;
    protected HandyTextView commentCountView;
    protected Button applyButton;
    protected ImageView followIcon;
    protected TextView followHint;
    protected WaitingView loadingView;
    /**
     * Set when the loaded article is deleted or filtered; while true the loaders leave the loading
     * view in its error state instead of hiding it.
     */
    private boolean articleUnavailable;
    protected Button followButton;
    protected Button praiseButton;

    private ArticleDetailHeadView headContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_comment);
        // Order matters: onStart3 sets article and showInput, which initViews reads; initViews
        // creates headView and the input views that initListeners wires; the adapter is attached
        // after the header views were added; only then do the loads start.
        onStart3();
        initViews();
        initListeners();
        initEmoteAndAdapter();
        refreshData();
        setHeaderTitle("文章详情");
    }

    /**
     * Reads the launch extras: a full article takes precedence over an id-only launch, and a
     * launch with neither key finishes the activity. Whether the input bar starts visible and
     * whether to scroll to the comments after images load also come from here.
     */
    protected void onStart3() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            if (bundle.containsKey("com.way.jihuiduo.EXTRA_INFO3")) {
                showInput = bundle.getBoolean("com.way.jihuiduo.EXTRA_INFO3");
            }

            if (bundle.containsKey("com.way.jihuiduo.EXTRA_INFO1")) {
                article = (ArticleInfo) bundle.getSerializable("com.way.jihuiduo.EXTRA_INFO1");
                // isOwner is decided only here, by comparing the current user's id with the
                // article's creator account id; an id-only launch leaves it false.
                if (LoginManager.getInstance().getCurrentUser().getId().equals(article.getCreatedAccountId())) {
                    isOwner = true;
                }
            } else if (bundle.containsKey("com.way.jihuiduo.EXTRA_INFO2")) {
                articleId = bundle.getString("com.way.jihuiduo.EXTRA_INFO2");
                // finish() only schedules the close, so the statements below and the rest of
                // onCreate still run for this launch.
                if (articleId == null)
                    finish();
                // Placeholder article with just the id, so loadArticle and loadComments can build
                // their requests before the detail arrives.
                article = new ArticleInfo();
                article.setArticleId(articleId);
                isArticleIdOnly = true;
            } else {
                finish();
            }
            // When true, scrollToCommentAfterLayout scrolls past the article to the comments once
            // the header images report loaded.
            fromComment = bundle.getBoolean("from_comment", false);
        }
    }

    /**
     * Back works in stages: first it closes an open emoji panel, then it leaves editing mode
     * (praiseLayout is GONE only while showCommentInput's state is active) and resets the reply
     * target to the article, and only then does it close the screen with RESULT_OK.
     */
    @Override
    public void onBackPressed() {

        //隐藏表情面板
        if (emojiPager.isShown()) {
            emoteLayout.setVisibility(View.GONE);
        } else if (praiseLayout.getVisibility() == View.GONE) {
            initReplyComment();
            resetCommentInput();
        } else {
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * Binds the article to the header view, despite the name, and always ends by refreshing the
     * bottom bar through initHandler unless the article is unavailable. It is called again after
     * follow and favorite changes, so it re-sets the share button, relation style and article
     * content each time.
     */
    public void showUpdateDialog() {
        // Before initHeadView has run, or with no article, only the bottom bar is updated.
        if (headView == null || article == null) {
            initHandler();
            return;
        }

        if (article != null) {
            // A state of 0 or a filterStatus of 2 turns the loading view into an error message and
            // marks the article unavailable; returning here skips all header binding and the
            // bottom bar update.
            if (article.state == 0) {
                articleUnavailable = true;
                loadingView.showMessage("该文章已被删除", false);
                loadingView.showError();
                return;
            }

            if (article.filterStatus == 2) {
                loadingView.showMessage("内容涉及敏感信息，已被过滤", false);
                articleUnavailable = true;
                loadingView.showError();
                return;
            }
        }

        // The share listener is replaced on every call; the ShareHelper is created on the first
        // tap and reused afterwards, always sharing the current article field.
        setHeaderRightImage(R.drawable.ic_details_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareHelper == null)
                    shareHelper = new ShareHelper(ArticleDetailActivity.this);
                shareHelper.shareArticle(article);
            }
        });

        articleUnavailable = false;

        LogUtils.logVerbose("setHead start");
        if (article.getCreate_user() != null) {
            // Rebuilding the default reply target here makes it use the creator delivered by the
            // server rather than a placeholder user.
            initReplyComment();

            BaseUserInfo user = article.getCreate_user();
            if (user.getHead() != null) {
                imageLoader.displayImage(user.getHead(), (ImageView) headView.findViewById(R.id.feed_item_layout_avatar),
                        BitmapUtils.avatar105DisplayOptions());
            }

            if (user.getNick() != null) {
                ((HandyTextView) headView.findViewById(R.id.feed_item_htv_name)).setText(user.getNick());
            }

            // Follow is shown, and the praise-list button enabled, only when the creator is
            // someone other than the current user.
            followButton.setVisibility(!user.getId().equals(LoginManager.getInstance().getCurrentUser().getId()) ? View.VISIBLE : View.GONE);
            praiseButton.setEnabled(!user.getId().equals(LoginManager.getInstance().getCurrentUser().getId()));
        }

        // Relation values 1 and 3 show the follow prompt on the yellow background, 4 shows the
        // mutual label, and anything else shows the already-followed label; toggleFollow moves
        // relation by one, so for example 1 becomes 2 and 3 becomes 4.
        if (article.relation == 1 || article.relation == 3) {
            followButton.setText(R.string.attention);
            followButton.setBackgroundResource(R.drawable.bg_relationship_yellow);
        } else if (article.relation == 4) {
            followButton.setText(R.string.both_attentioned);
            followButton.setBackgroundResource(R.drawable.bg_relationship_ring);
        } else {
            followButton.setText(R.string.attentioned);
            followButton.setBackgroundResource(R.drawable.bg_relationship_ring);
        }

        ((TextView) headView.findViewById(R.id.feed_item_htv_read_count)).setText(String.format("浏览 %s", NumberFormatter.formatCount(article.readCount)));
        if (article.isFavorite > 0) {
            ((HandyTextView) headView.findViewById(R.id.feed_item_htv_collection)).setText(R.string.collected);
            ((HandyTextView) headView.findViewById(R.id.feed_item_htv_collection)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_details_collect_did, 0, 0, 0);
            ((HandyTextView) headView.findViewById(R.id.feed_item_htv_collection)).setTextColor(getResources().getColor(R.color.color_font_title));
        } else {
            ((HandyTextView) headView.findViewById(R.id.feed_item_htv_collection)).setText(R.string.collect);
            ((HandyTextView) headView.findViewById(R.id.feed_item_htv_collection)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_details_collect_not, 0, 0, 0);
            ((HandyTextView) headView.findViewById(R.id.feed_item_htv_collection)).setTextColor(getResources().getColor(R.color.color_font_more_gray));
        }

        ((HandyTextView) headView.findViewById(R.id.feed_item_htv_time)).setText(TimeUtils.formatTime(article.getCreate_time()));
        ((HandyTextView) headView.findViewById(R.id.feed_item_htv_title)).setText(article.getTitle());

        // The content list is set on every call, and its image-load callback is what triggers the
        // optional scroll to the comments.
        headContentView = (ArticleDetailHeadView) headView.findViewById(R.id.id_article_content);
        headContentView.setData(article.getContentList());
        headContentView.setArticleImageLoadListener(new ArticleDetailHeadView.ImageLoadListener() {
            @Override
            public void onImagesLoaded() {
                scrollToCommentAfterLayout();
            }
        });
        LogUtils.logVerbose("setHead OK");

        initHandler();
    }

    /**
     * Updates the bottom bar from article: like count and like state, the comment count in the
     * comment header, and the like icon, which uses the unliked image only when isPraise is
     * exactly 0.
     */
    public void initHandler() {
        if (article != null) {
            ((TextView) findViewById(R.id.id_input_praise_count)).setText("" + article.getPraiseCount());
            ((TextView) findViewById(R.id.id_input_praise_count)).setSelected(article.isPraise == 1 ? true : false);
            ((TextView) findViewById(R.id.tv_like)).setSelected(article.isPraise == 1 ? true : false);
            ((TextView) findViewById(R.id.tv_like)).setText(article.isPraise == 1 ? "已喜欢" : "喜欢");
            commentCountView.setText("" + article.getComment_num());

            if (article.isPraise == 0) {
                ((ImageView) findViewById(R.id.id_input_praise_image)).setBackgroundResource(R.drawable.ic_details_like);
            } else {
                ((ImageView) findViewById(R.id.id_input_praise_image)).setBackgroundResource(R.drawable.ic_details_likeed);
            }
            LogUtils.logVerbose("setBottomData OK");
        }
    }

    /**
     * Creates the article header and keeps its follow and praise buttons in fields; it must run
     * before initListeners, which attaches click listeners to them.
     */
    public void initHeadView() {
        headView = inflater2.inflate(R.layout.include_head_article, null);
        followButton = (Button) headView.findViewById(R.id.feed_btn_follow);
        praiseButton = (Button) headView.findViewById(R.id.feed_btn_praise);
        // The article header is added first and the comment-count header second, both before
        // initEmoteAndAdapter sets the adapter, which older Android ListView versions require.
        listView.addHeaderView(headView);
    }

    /**
     * Looks up the input bar, emoji pager and list, adds both list headers, and installs the
     * editor listeners; the loading view is shown here and hidden only after both loads succeed.
     */
    protected void initViews() {
        inflater2 = LayoutInflater.from(context);
        loadingView = (WaitingView) findViewById(R.id.loading_view);
        loadingView.show();
        rootLayout = (RelativeLayout) findViewById(R.id.id_helpprofile_root);
        listView = (XExpandableListView) findViewById(R.id.id_helpprofile_lv_list);
        editorTitleView = (EmoticonsTextView) findViewById(R.id.id_input_etv_editertitle);
        emoteButton = (ImageView) findViewById(R.id.id_input_iv_emote);
        sendButton = (Button) findViewById(R.id.id_input_btn_send);
        editText = (EmoticonsEditText) findViewById(R.id.id_input_eet_editer);
        editText.addTextChangedListener(new MaxLengthWatcher(1000, editText));

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return actionId == 0;
            }
        });
        emojiPager = (EmojiViewPager) findViewById(R.id.id_input_eiv_input);
        emoteLayout = (LinearLayout) findViewById(R.id.id_input_layout_emote);

        inputLayout = findViewById(R.id.id_articleprofile_layout_input);
        commentHeadView = inflater2.inflate(R.layout.include_article_comment_head, null);
        commentCountView = (HandyTextView) commentHeadView.findViewById(R.id.id_help_comment_sum);
        applyButton = (Button) findViewById(R.id.id_btn_apply);
        followIcon = (ImageView) findViewById(R.id.id_operation_iv_follow_icon);
        followHint = (TextView) findViewById(R.id.id_operation_iv_follow_hint);
        praiseLayout = findViewById(R.id.id_input_layout_praise);

        // With the extra set, the input bar is visible from the start; otherwise it stays as laid
        // out until showCommentInputDelayed or onToComment shows it.
        if (showInput)
            inputLayout.setVisibility(View.VISIBLE);
        initHeadView();
        listView.addHeaderView(commentHeadView);

        if (isArticleIdOnly) {
        }

        // The keyboard's send action submits the reply; returning false leaves the action to the
        // editor's default handling as well.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitReply();
                }
                return false;
            }
        });

        // touchCount lives in this anonymous listener, so it persists between events: every second
        // touch event reaching the field, for a plain tap its down and up, opens the editing state
        // if it is not already open. Returning false lets the field handle the touch normally.
        editText.setOnTouchListener(new View.OnTouchListener() {
            int touchCount = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchCount++;
                if (touchCount == 2) {
                    touchCount = 0;
                    if (!editorShown) {
                        showCommentInput(false);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Puts the input bar back into its collapsed state: plain field with the write icon, like area
     * shown, send hidden, no selected comment, editorShown cleared, and the keyboard hidden 100 ms
     * later.
     */
    private void resetCommentInput() {
        editText.setBackgroundResource(0);
        editText.setHint("添加评论");
        editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_details_write_comment, 0, 0, 0);
        praiseLayout.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        selectedPosition = -1;

        editorShown = false;
        hideCommentInputDelayed();
    }

    /**
     * Switches to the editing state and focuses the field; with delayed true the input bar is also
     * made visible and the keyboard requested 100 ms later, which the reply actions use.
     */
    private void showCommentInput(boolean delayed) {
        editText.setBackgroundResource(R.drawable.chat_edit_bg);
        praiseLayout.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (delayed) {
            showCommentInputDelayed();
        }

        editorShown = true;
        editText.requestFocus();
    }

    /**
     * Wires clicks, pull-to-refresh and load-more on the list, the header actions and the back
     * button; the keyboard listener is registered first so the height is known before any reply
     * scroll.
     */
    protected void initListeners() {
        registerKeyboardListener();

        sendButton.setOnClickListener(this);
        emoteButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);

        //注册上下文菜单
        this.registerForContextMenu(listView);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setVerticalScrollBarEnabled(false);

        headView.findViewById(R.id.feed_item_htv_report).setOnClickListener(this);
        headView.findViewById(R.id.feed_item_htv_collection).setOnClickListener(this);
        headView.findViewById(R.id.feed_item_layout_avatar).setOnClickListener(this);
        headView.findViewById(R.id.feed_item_htv_name).setOnClickListener(this);

        // The title bar's back button closes directly with RESULT_OK, skipping the staged handling
        // in onBackPressed.
        header.getLeftBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // Any touch on the list hides the keyboard and cancels the pending scroll-to-comments
        // request; returning false keeps normal list scrolling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏键盘
                CommonUtils.hideKeyboard(ArticleDetailActivity.this);
                fromComment = false;
                // An empty field drops any reply target back to the article and collapses the bar,
                // while typed text keeps the editing state so the draft and its target survive.
                if (TextUtils.isEmpty(editText.getText())) {
                    initReplyComment();
                    resetCommentInput();
                } else {
                    showCommentInput(false);
                }
                return false;
            }
        });
    }

    /**
     * Makes the input bar visible and requests the keyboard for the edit field, hiding the emoji
     * panel first if it is shown.
     */
    public void onToComment(View view) {
        inputLayout.setVisibility(View.VISIBLE);
        showSoftKeyboard();
    }

    /**
     * Fills the emoji pager and attaches the comment adapter, which shares the comments list with
     * the loaders, so later changes only need notifyDataSetChanged.
     */
    protected void initEmoteAndAdapter() {
        LogUtils.logVerbose("initData():mAddComment OK");

        // split the expressions into pages of 20, each ending with a delete key
        ArrayList<ArrayList<String>> emotes = new ArrayList<ArrayList<String>>();
        // The page count is the ceiling of expressions.length / 20; for example 45 expressions
        // give 3 pages holding 20, 20 and 5 entries, each then followed by the delete entry.
        for (int x = 0; x < (TextFormatter.expressions.length % 20 == 0 ? TextFormatter.expressions.length / 20 : TextFormatter.expressions.length / 20 + 1); x++) {
            ArrayList<String> group = new ArrayList<String>();
            for (int y = 0; y < 20; y++) {
                if (x * 20 + y < TextFormatter.expressions.length) {
                    group.add(TextFormatter.expressions[x * 20 + y]);
                }
            }
            group.add("delete_expression");
            emotes.add(group);
        }
        emojiPager.setData(emotes);
        emojiPager.setmEditTextContent(editText);

        adapter = new CommentAdapter(context, comments, this);
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        // Tapping a top-level comment opens the reply/report popup unless the comment is the
        // user's own or the reply dialog is already showing.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                LogUtils.logDebug("qlw setOnGroupClickListener  click :" + groupPosition);
                if (comments != null && comments.size() > groupPosition) {
                    selectedComment = comments.get(groupPosition);

                    if (selectedComment.getCreate_user().getId().equals(LoginManager.getInstance().getCurrentUser().getId()))
                        return true;
                    if (replyDialog != null && replyDialog.isShowing())
                        return true;
                    showReplyMenu(v, parent, groupPosition, -1);
                }
                // Returning true consumes the click, so tapping never collapses a group;
                // loadComments and addComment keep every group expanded.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                handleChildClick(parent, v, groupPosition, childPosition, id);
                return true;
            }
        });
    }

    /**
     * Resets the reply target to a top-level comment on the article: parent id "0", type 1,
     * addressed to the article's creator. addComment places type 1 results at the top of the list
     * and treats others as replies.
     */
    private void initReplyComment() {
        replyComment = new BangComment();
        replyComment.setInfo_id(article.getArticleId());
        // An id-only article has no creator object yet, so one is made holding just the creator
        // account id, which also lets reportArticle read an account id before the detail loads.
        if (article.getCreate_user() == null) {
            BaseUserInfo user = new BaseUserInfo();
            user.accountId = article.getCreatedAccountId();
            article.setCreate_user(user);
        }

        replyComment.setDst_user(article.getCreate_user());
        replyComment.setParent_id("0");
        replyComment.setFtype(1);
    }

    /**
     * Same rules as a group tap, but selects the child comment at childPosition inside the tapped
     * group's child list.
     */
    public void handleChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (comments != null && comments.size() > groupPosition) {
            selectedComment = comments.get(groupPosition);
            selectedComment = selectedComment.getChild_comments().get(childPosition);

            if (selectedComment.getCreate_user().getId().equals(LoginManager.getInstance().getCurrentUser().getId()))
                return;
            if (replyDialog != null && replyDialog.isShowing())
                return;
            showReplyMenu(v, parent, groupPosition, childPosition);
        }
    }

    /**
     * Shows a bottom popup with reply and report actions for selectedComment; the popup is created
     * once and its menu rebuilt on each call, so the actions always act on the current selection.
     */
    protected void showReplyMenu(final View view, final ExpandableListView parent, final int groupPosition, final int childPosition) {
        hideSoftKeyboard();

        if (replyPopup == null) {
            replyPopup = new PopupMenu(this);
        }

        // Reply retargets replyComment to the selected comment: its id becomes the parent, its
        // author the target user, and the type becomes 2.
        replyPopup.buildMenu("回复", new OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName;
                String parentId;

                editorTitleView.setVisibility(View.GONE);
                nickName = selectedComment.getCreate_user().getNick();
                parentId = selectedComment.getId();
                replyComment.setParent_id(parentId);
                replyComment.setDst_user(selectedComment.getCreate_user());
                replyComment.setFtype(2);
                // The hint, root id and opening of the editor depend on a non-null nickname; the
                // scroll below runs either way.
                if (nickName != null) {
                    String hintStr = "回复:" + nickName;
                    editText.setHint(hintStr);
                    replyComment.setRoot_id("1");
                    showCommentInput(true);
                }
                scrollForKeyboard(view, parent, groupPosition, childPosition);
            }
        }, "举报", new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserReportActivity.startCommentReport(context, selectedComment.getId(), selectedComment.getCreate_user().accountId);
            }
        });
        replyPopup.prepare();
        replyPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Set from the "from_comment" extra; cleared after the scroll runs or when the user touches
     * the list.
     */
    private boolean fromComment;

    /**
     * Runs when the article's header images have loaded; waiting 500 ms gives the list time to lay
     * out with the final image heights before jumping.
     */
    private void scrollToCommentAfterLayout() {
        if (fromComment) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Places list position 2 at screen height minus 225 dp from the top; for
                        // example a 1920 px window at density 3 gives 1920 - 675 = 1245 px.
                        listView.setSelectionFromTop(2, mScreenHeight - CommonUtils.dpToPx(ArticleDetailActivity.this, 225.0F));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fromComment = false;
                }
            }, 500);
        }
    }

    /**
     * Scrolls the list so the tapped row ends up above the keyboard; parent and the positions are
     * only logged.
     */
    private void scrollForKeyboard(final View view, final ExpandableListView parent, final int groupPostion, final int childPosition) {
        LogUtils.logDebug("qlw groupPosition  " + groupPostion + " childPosition " + childPosition);
        // Posting waits until the row has been laid out, then the inner 400 ms delay lets the
        // keyboard open before the distance is applied.
        view.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                view.getLocationInWindow(location);

                int height = view.getHeight();
                final int bottom = location[1] + height;
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logDebug("qlw scrollBy  bottom " + bottom + " mScreenHeight" + mScreenHeight + " mSoftKeyboardHeight" + mSoftKeyboardHeight);
                        if (mSoftKeyboardHeight > 100) {
                            // Scroll distance is the row's bottom edge, minus the window height,
                            // plus the keyboard height and a 50 px margin; for example a bottom of
                            // 1500, window 1920 and keyboard 800 scroll by 430 px. Nothing scrolls
                            // until a keyboard taller than 100 px has been measured.
                            int scrollHeight = bottom - mScreenHeight + mSoftKeyboardHeight + 50;
                            listView.smoothScrollBy(scrollHeight, 200);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, 400);
            }
        });
    }

    /**
     * Measures the keyboard from layout changes of the root layout; the stored values feed
     * scrollForKeyboard and scrollToCommentAfterLayout.
     */
    private void registerKeyboardListener() {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        // r will be populated with the coordinates of your view that area still visible.
                        rootLayout.getWindowVisibleDisplayFrame(r);

                        final int screenHeight = rootLayout.getRootView().getHeight();
                        mScreenHeight = getWindow().getDecorView().getHeight();

                        // For example a 1920 px root view with a visible frame from 0 to 1100
                        // gives a keyboard height of 820.
                        mSoftKeyboardHeight = screenHeight - (r.bottom - r.top);
                        LogUtils.logDebug("qlw  addOnGlobalLayoutListener mSoftKeyboardHeight " + mSoftKeyboardHeight);

                        // The listener removes itself after the first open-keyboard reading, so
                        // mSoftKeyboardHeight and mScreenHeight keep that reading from then on.
                        if (mSoftKeyboardHeight > 100) {
                            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                    }
                });
    }

    /**
     * Fetches the article detail in the background; on a successful response the parsed data
     * replaces article and the header is rebound. Failed or unparsable responses leave the old
     * article in place, but refreshing is still cleared.
     */
    protected void loadArticle() {
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... arg0) {
                return requestArticle(arg0);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected String requestArticle(Void... arg0) {
                String strResult = null;
                ArticleApi api = ArticleApi.getInstance(context);
                if (api != null) {
                    strResult = api.queryArticleDetail(article.getArticleId());
                }
                return strResult;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject((String) result);
                        Gson gson = new Gson();
                        Result_Http_Entity httpEntity = gson.fromJson((String) result, Result_Http_Entity.class);
                        if (httpEntity.isSuccess()) {
                            loadCount++;
                            // The envelope is parsed once by Gson for the success flag and once as
                            // a JSONObject, whose raw "data" string is then parsed as the article.
                            article = gson.fromJson(jsonObject.optString("data"), ArticleInfo.class);
                            showUpdateDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // The loading view hides only after two successful loads and only while the
                // article is not flagged unavailable, so a deleted article keeps its error
                // message.
                if (loadCount >= 2 && !articleUnavailable) {
                    loadingView.hide();
                }
                refreshing = false;
            }
        });
    }

    /**
     * Loads one page of comments in the background, using lastCommentId as the cursor; a
     * pull-to-refresh restarts from the first page, while load-more continues after the last
     * comment shown.
     */
    protected void loadComments() {
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... arg0) {
                return requestComments(arg0);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // refreshing is true only when refreshData started this load, so resetting the
                // cursor here makes the page replace the list rather than extend it.
                if (refreshing) {
                    lastCommentId = "0";
                }
            }

            protected String requestComments(Void... arg0) {
                String strResult = null;
                ArticleApi api = ArticleApi.getInstance(context);
                if (api != null) {
                    strResult = api.queryCommentPage(55, article.getArticleId(), lastCommentId, pageSize);
                }
                return strResult;
            }

            @Override
            protected void onPostExecute(Object result) {
                List<BangComment> newList = null;
                if (result != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject((String) result);
                        Gson gson = new Gson();
                        Result_Http_Entity httpEntity = gson.fromJson((String) result, Result_Http_Entity.class);
                        if (httpEntity.isSuccess()) {
                            loadCount++;
                            newList = gson.fromJson(jsonObject.optString("data"), new TypeToken<List<BangComment>>() {
                            }.getType());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (newList != null && newList.size() > 0) {
                        // The first page (cursor "0") replaces the contents of comments; a
                        // load-more page is appended. An empty or failed page leaves both the
                        // shown list and the cursor untouched.
                        if ("0".equals(lastCommentId)) {
                            comments.clear();
                        }
                        comments.addAll(newList);

                        if (adapter == null) {
                            adapter = new CommentAdapter(context, comments, ArticleDetailActivity.this);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Every group is expanded after each page so replies are visible without
                        // tapping.
                        int array = adapter.getGroupCount();

                        for (int i = 0; i < array; i++) {
                            listView.expandGroup(i);
                        }

                        // For example a first page of 30 comments whose last id is "c30" makes the
                        // next load-more request ask for comments after "c30".
                        lastCommentId = comments.get(comments.size() - 1).getId();
                        if (comments.size() < pageSize) {
                        }
                    }
                }
                if (loadCount >= 2 && !articleUnavailable) {
                    loadingView.hide();
                }
                refreshing = false;
                finishRefresh();
            }
        });
    }

    /**
     * Sends a follow toggle for the article's creator; the server's boolean answer decides whether
     * the relation moves up or down by one, and the header is rebound to restyle the follow
     * button.
     */
    public void toggleFollow() {
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... arg0) {
                return requestFollow(arg0);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected String requestFollow(Void... arg0) {
                String strResult = null;
                ArticleApi api = ArticleApi.getInstance(context);
                if (api != null && article != null) {
                    strResult = api.followInfo(article.getCreatedAccountId());
                }
                return strResult;
            }

            @Override
            protected void onPostExecute(Object result) {
                JSONObject jsonObject;
                try {
                    // A null response makes the JSONObject constructor throw, which the catch
                    // below swallows, so no state changes on a failed request.
                    jsonObject = new JSONObject((String) result);
                    Gson gson = new Gson();
                    Result_Http_Entity httpEntity = gson.fromJson((String) result, Result_Http_Entity.class);
                    if (httpEntity.isSuccess()) {
                        Boolean followStatus = jsonObject.isNull("data") ? null : jsonObject.getBoolean("data");
                        // true means now following (relation + 1, for example 3 to 4, which shows
                        // the mutual label); false means unfollowed (relation - 1).
                        if (followStatus) {
                            article.relation++;
                            showOkToast("关注成功");
                        } else {
                            article.relation--;
                            showOkToast("取消关注成功");
                        }
                        showUpdateDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends a like toggle for the article; the server's boolean answer sets isPraise and adjusts
     * the like count, then only the bottom bar is refreshed.
     */
    protected void togglePraise() {
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... arg0) {
                return requestPraise(arg0);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!loadingDialog.isShowing()) {
                }
            }

            protected String requestPraise(Void... arg0) {
                String strResult = null;
                ArticleApi api = ArticleApi.getInstance(context);
                if (api != null) {
                    strResult = api.sendPraise(article.getArticleId(), 55);
                }
                return strResult;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (result != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject((String) result);
                        Gson gson = new Gson();
                        Result_Http_Entity httpEntity = gson.fromJson((String) result, Result_Http_Entity.class);
                        if (httpEntity.isSuccess()) {
                            Boolean praiseStatus = jsonObject.isNull("data") ? null : jsonObject.getBoolean("data");
                            if (praiseStatus) {
                                article.isPraise = 1;
                                article.setPraiseCount(article.getPraiseCount() + 1);
                                showOkToast("喜欢成功");
                            } else {
                                article.isPraise = 0;
                                int praiseCount = article.getPraiseCount();
                                // The count never goes below zero; for example an unlike reported
                                // at a count of 0 leaves it at 0.
                                if (praiseCount > 0)
                                    article.setPraiseCount(--praiseCount);
                                showOkToast("取消喜欢成功");
                            }
                            initHandler();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (loadingDialog.isShowing())
                    loadingDialog.cancel();
            }
        });
    }

    /**
     * Sends a favorite toggle; the boolean answer sets isFavorite and the whole header is rebound
     * so the collect label, icon and color follow it. A failure shows the server's message.
     */
    protected void toggleFavorite() {
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... arg0) {
                return requestFavorite(arg0);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected String requestFavorite(Void... arg0) {
                String strResult = null;
                ArticleApi api = ArticleApi.getInstance(context);
                if (api != null) {
                    strResult = api.favoriteInfo(article.getArticleId(), 55);
                }
                return strResult;
            }

            @Override
            protected void onPostExecute(Object result) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject((String) result);
                    Gson gson = new Gson();
                    Result_Http_Entity httpEntity = gson.fromJson((String) result, Result_Http_Entity.class);
                    if (httpEntity.isSuccess()) {
                        Boolean collectStatus = jsonObject.isNull("data") ? null : jsonObject.getBoolean("data");
                        if (collectStatus) {
                            showOkToast("收藏成功");
                            article.isFavorite = 1;
                            showUpdateDialog();
                        } else {
                            showOkToast("取消收藏成功");
                            article.isFavorite = 0;
                            showUpdateDialog();
                        }
                    } else {
                        showOkToast("收藏失败：" + httpEntity.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (loadingDialog.isShowing())
                    loadingDialog.cancel();
            }
        });
    }

    /**
     * Pull-to-refresh entry: marks a refresh, then starts the article and first-page comment
     * loads.
     */
    protected void refreshData() {
        refreshing = true;
        loadArticle();
        loadComments();
    }

    /**
     * Load-more entry: refreshing is cleared so loadComments keeps the current cursor and appends
     * the next page.
     */
    public void reloadComments() {
        refreshing = false;
        loadComments();
    }

    /**
     * Inserts a comment returned by the server without reloading and returns whether it was
     * placed: type 1 goes to the top of the list and always returns true, a reply is attached
     * under its parent. sendComment refreshes everything when this returns false.
     */
    public boolean addComment(BangComment comment) {
        if (comment.getFtype() == 1) {
            if (comments == null) {
                comments = new ArrayList<BangComment>();
                comments.add(comment);
                adapter = new CommentAdapter(context, comments, this);
                listView.setAdapter(adapter);
                lastCommentId = comment.getId();
            } else {
                comments.add(0, comment);
                // When the list was empty before this insert, the new comment becomes the cursor
                // so a later load-more continues after it.
                if (comments.size() == 1)
                    lastCommentId = comment.getId();

                if (adapter == null) {
                    adapter = new CommentAdapter(context, comments, this);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                int array = adapter.getGroupCount();
                for (int i = 0; i < array; i++) {
                    listView.expandGroup(i);
                }
                // Scrolls to the first row after the header views, where the new comment now sits.
                listView.smoothScrollToPosition(listView.getHeaderViewsCount());
            }

            // Only top-level comments change the article's comment count; replies leave it as is.
            article.setComment_num(article.getComment_num() + 1);
            commentCountView.setText("" + article.getComment_num());
            return true;
        } else {
            boolean flag = false;
            // With nothing listed, the reply becomes the only top-level row and false is returned,
            // which triggers a full refresh in sendComment.
            if (comments == null || comments.size() == 0) {
                comments = new ArrayList<BangComment>();
                comments.add(comment);
                adapter = new CommentAdapter(context, comments, this);
                listView.setAdapter(adapter);
            } else {
                int position = 0;
                // For example parent id "17" with top-level ids "12" and "17" appends the reply to
                // the children of "17" and stops searching.
                for (BangComment bangComment : comments) {
                    if (bangComment.getId().equals(comment.getParent_id())) {
                        flag = true;
                        if (bangComment.getChild_comments() == null)
                            bangComment.setChild_comments(new ArrayList<BangComment>());
                        bangComment.getChild_comments().add(comment);
                        LogUtils.logVerbose("插入成功 getParent_id:" + bangComment.getId());
                        break;
                    }
                    position++;
                }
                // A reply whose parent is not in the list is shown as a top-level row, and false
                // makes the caller reload from the server.
                if (!flag) {
                    comments.add(comment);
                }

                if (adapter == null) {
                    adapter = new CommentAdapter(context, comments, this);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                int array = adapter.getGroupCount();
                for (int i = 0; i < array; i++) {
                    listView.expandGroup(i);
                }

                return flag;
            }
            return false;
        }
    }

    /**
     * Posts replyComment and, on success, shows the returned comment locally through addComment,
     * falling back to refreshData if it cannot be placed or is missing. After success the reply
     * target returns to the article and the field is cleared; on failure the text stays so the
     * user can resend.
     */
    protected void sendComment() {
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... arg0) {
                return requestSendComment(arg0);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected String requestSendComment(Void... arg0) {
                String strResult = null;
                ArticleApi api = ArticleApi.getInstance(context);
                if (api != null) {
                    strResult = api.sendComment(replyComment);
                }
                return strResult;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Re-enabled before parsing, so the button comes back whether the send succeeded,
                // failed or returned nothing.
                sendButton.setEnabled(true);

                JSONObject jsonObject;
                try {
                    if (result != null) {
                        jsonObject = new JSONObject((String) result);
                        Gson gson = new Gson();
                        Result_Http_Entity httpEntity = gson.fromJson((String) result, Result_Http_Entity.class);
                        if (httpEntity.isSuccess()) {

                            newComment = new Gson().fromJson(jsonObject.optString("data"), BangComment.class);
                            if (newComment != null) {
                                if (!addComment(newComment)) {
                                    refreshData();
                                }
                            } else {
                                refreshData();
                            }

                            //reset comment, reaply comment
                            replyComment.setParent_id("0");
                            replyComment.setDst_user(article.getCreate_user());
                            replyComment.setFtype(1);
                            editorTitleView.setText(null);
                            editorTitleView.setVisibility(View.GONE);
                            editText.setText(null);
                            editText.setHint("添加评论");

                            // Closes whichever input surface is open: the emoji panel if shown,
                            // otherwise the keyboard.
                            if (emojiPager.isShown()) {
                                emoteLayout.setVisibility(View.GONE);
                            } else {
                                hideSoftKeyboard();
                            }
                        } else {
                            showOkToast(httpEntity.getMsg());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logVerbose(e.getMessage());
                }
            }
        });
    }

    /**
     * Opens the report screen for the article with its creator's account id; initReplyComment
     * ensures a creator object exists even before the detail loads.
     */
    private void reportArticle() {
        UserReportActivity.startArticleReport(context, article.getArticleId(), article.getCreate_user().accountId);
    }

    /**
     * Validates and sends the typed text as the content of replyComment, building the default
     * article target first if none exists yet.
     */
    private void submitReply() {
        String replyContent = editText.getText().toString();
        LogUtils.logVerbose("replyContent:" + replyContent);
        if (TextUtils.isEmpty(replyContent)) {
            showStatusToast("请输入评论内容", ToastUtils.ToastStatus.ERROR);
            return;
        }
        // Disabled until sendComment's onPostExecute enables it again, so a second tap cannot
        // start another send while one is pending.
        sendButton.setEnabled(false);
        if (replyComment == null)
            initReplyComment();
        replyComment.setContent(replyContent);
        sendComment();
        // The bar collapses immediately, but the text itself is cleared only when the send
        // succeeds.
        resetCommentInput();
    }

    /**
     * Dispatches clicks from the header, the input bar and the emoji button by view id.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {

            case R.id.feed_item_layout_avatar:
            case R.id.feed_item_htv_name:
                // Opening the author's profile is skipped when the author is the current user,
                // compared by account id.
                if (!article.getCreate_user().accountId.equals(LoginManager.getInstance().getCurrentUser().accountId)) {
                    UserDetailActivity.startWithBaseUser(context, article.getCreate_user());
                }
                break;
            case R.id.id_input_btn_send:
                submitReply();
                break;
            case R.id.id_input_layout_praise:
                this.togglePraise();
                break;
            case R.id.id_input_iv_emote:
                //隐藏显示表情
                if (emojiPager.isShown()) {
                    // The emoji button toggles between the panel and the keyboard, so only one of
                    // them is open at a time.
                    this.showSoftKeyboard();
                    emoteLayout.setVisibility(View.GONE);
                } else {
                    this.hideSoftKeyboard();
                    this.showEmotePanel();
                }
                break;
            case R.id.feed_btn_follow:
                this.toggleFollow();
                break;
            case R.id.feed_btn_praise:
                // The header praise button opens the article's praise list, passing the article
                // itself as the "feedInfo" extra.
                Intent intent = new Intent(this, FeedPraiseActivity.class);
                intent.putExtra("feedInfo", (Serializable) article);
                startActivity(intent);
                break;
            case R.id.feed_item_htv_report:
                reportArticle();
                break;
            case R.id.feed_item_htv_collection:
                this.toggleFavorite();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the emoji panel 100 ms later on the app-wide handler, after the keyboard hide
     * requested just before has been issued.
     */
    protected void showEmotePanel() {
        JHDApp.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                emoteLayout.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Shows the input bar and the keyboard 100 ms later on the app-wide handler; used when a reply
     * action opens the editor.
     */
    protected void showCommentInputDelayed() {
        JHDApp.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputLayout.setVisibility(View.VISIBLE);
                showSoftKeyboard();
            }
        }, 100);
    }

    /**
     * Hides the keyboard 100 ms later on the app-wide handler; used when the bar collapses.
     */
    protected void hideCommentInputDelayed() {
        JHDApp.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftKeyboard();
            }
        }, 100);
    }

    /**
     * Requests the keyboard for the edit field, closing the emoji panel first so the two are never
     * shown together.
     */
    protected void showSoftKeyboard() {
        //隐藏表情面板
        if (emojiPager.isShown()) {
            emoteLayout.setVisibility(View.GONE);
        }
        //显示软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    protected void hideSoftKeyboard() {
        // Hiding needs the window token of the currently focused view, so nothing happens when no
        // view has focus.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 标识是否弹出输入框
     */
    boolean editorShown = false;
    /**
     * Set when a comment tap only dismissed the keyboard; the next comment tap then goes through
     * to reply handling and clears it.
     */
    boolean skipNextTouch = false;

    /**
     * Ends both the pull-to-refresh header and the load-more footer spinners, since either may
     * have started the load, and stamps the refresh time label.
     */
    private void finishRefresh() {
        refreshing = false;
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    /**
     * Called by the list on pull-to-refresh; reloads both the article and the first comment page.
     */
    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Called by the list on pull-up; appends the next comment page after lastCommentId.
     */
    @Override
    public void onLoadMore() {
        reloadComments();
    }

    /**
     * Toggles the like on the top-level comment at position, except for the user's own comments;
     * the boolean answer updates that comment's like flag and count in place and the adapter
     * redraws.
     */
    @Override
    public void onPraiseClick(int position) {
        selectedPosition = position;

        if (comments != null && comments.size() > selectedPosition) {
            selectedComment = comments.get(selectedPosition);

            if (selectedComment.getCreate_user().getId().equals(LoginManager.getInstance().getCurrentUser().getId()))
                return;

            executeTask(new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... arg0) {
                    return requestPraiseComment(arg0);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (!loadingDialog.isShowing()) {
                    }
                }

                protected String requestPraiseComment(Void... arg0) {
                    String strResult = null;
                    ArticleApi api = ArticleApi.getInstance(context);
                    if (api != null) {
                        strResult = api.sendPraise(selectedComment.getId(), 53);
                    }
                    return strResult;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject((String) result);
                            Gson gson = new Gson();
                            Result_Http_Entity httpEntity = gson.fromJson((String) result, Result_Http_Entity.class);
                            if (httpEntity.isSuccess()) {
                                Boolean praiseStatus = jsonObject.isNull("data") ? null : jsonObject.getBoolean("data");
                                // true means liked (count + 1); false means unliked, and the count
                                // is only decreased while above zero.
                                if (praiseStatus) {
                                    selectedComment.setPraise(true);
                                    selectedComment.setPraiseCount((selectedComment.getPraiseCount() + 1));
                                    showOkToast("喜欢成功");
                                } else {
                                    selectedComment.setPraise(false);
                                    if (selectedComment.getPraiseCount() > 0)
                                        selectedComment.setPraiseCount((selectedComment.getPraiseCount() - 1));
                                    showOkToast("取消喜欢成功");
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    if (loadingDialog.isShowing())
                        loadingDialog.cancel();
                }
            });
        }
    }

    /**
     * Handles a tap on a top-level comment from the adapter by turning the editor into a reply to
     * that comment and scrolling it above the keyboard.
     */
    @Override
    public void onCommentClick(int position, View view) {

        // While the editor is open, the first tap only hides the keyboard and sets skipNextTouch;
        // for example tap one closes the keyboard, tap two on a comment starts a reply.
        if (sendButton.getVisibility() == View.VISIBLE && !skipNextTouch) {
            hideSoftKeyboard();
            skipNextTouch = true;
            return;
        }
        skipNextTouch = false;
        selectedPosition = position;
        if (comments != null && comments.size() > position) {
            selectedComment = comments.get(position);

            if (selectedComment.getCreate_user().getId().equals(LoginManager.getInstance().getCurrentUser().getId()))
                return;
            editorTitleView.setVisibility(View.GONE);
            String nickName = selectedComment.getCreate_user().getNick();
            String parentId = selectedComment.getId();
            replyComment.setParent_id(parentId);
            replyComment.setDst_user(selectedComment.getCreate_user());
            replyComment.setFtype(2);
            if (nickName != null) {
                String hintStr = "回复:" + nickName;
                editText.setHint(hintStr);
                showCommentInput(true);
                replyComment.setRoot_id("1");
            }
            // A null parent is fine because scrollForKeyboard only logs it; the scroll uses the
            // tapped view's position.
            scrollForKeyboard(view, null, position, -1);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
