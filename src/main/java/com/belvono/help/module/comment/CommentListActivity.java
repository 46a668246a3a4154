/*
 * Shows the current user's received comments as a paged pull-to-refresh list and lets the user
 * reply to or report a child comment. MessageListRequest loads pages keyed by lastId, the id of
 * the last comment shown, and its results come back to this class's HttpCallback methods. A
 * successful first page is saved to preferences and replayed by loadCachedComments when a first
 * load fails. Tapping a child comment opens a popup whose reply action shows the bottom input bar;
 * the target list and positions ride on view tags until sendReply reads them, posts the reply and
 * appends the server's echo to the parent comment.
 */
package com.belvono.help.module.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.ChildMessageComment;
import com.belvono.help.beans.MessageComment;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.HttpConstants;
import com.belvono.help.http.request.CommentAddRequest;
import com.belvono.help.http.request.MessageListRequest;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.service.connection.SocketManager;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.UserReportActivity;
import com.belvono.help.popupwindow.PopupMenu;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.EmoticonsEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表页面
 *
 */
public class CommentListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, HttpCallback, CommentAdapter.CommentClickListener {
    private PullToRefreshListView listView;
    private CommentAdapter adapter;
    private MessageListRequest request;
    private EmoticonsEditText et_sendmessage;// 回复输入框
    private LinearLayout bottomLayout;
    private Button sendButton;
    /**
     * Paging cursor sent with each request; 0 means the first page, so a response for it replaces
     * the list and rewrites the cache instead of appending.
     */
    private int lastId = 0;
    /**
     * Preferences key for the cached first page; prefixing the current user's id keeps each
     * account's cache apart. It is built once, when the activity object is created.
     */
    private String cacheKey = LoginManager.getInstance().getCurrentUser().getId() + "/comment/my_message/get_list";

    private InputMethodManager inputMethodManager;
    private PopupMenu actionPopup;
    private LinearLayout emptyView;

    /**
     * Plain launcher with no extras; the activity loads everything itself.
     */
    public static void start2(Context context) {
        Intent intent = new Intent(context, CommentListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle args) {
        super.onCreate(args);
        setContentView(com.belvono.help.R.layout.activity_comment);
        showUpdateDialog();
        initHandler();
    }

    /**
     * Binds the layout's views and sets up input: the list pulls both ways (down reloads, up
     * pages), scrolling hides the reply bar, and the send button routes to onClick. Must run
     * before initHandler, which uses listView.
     */
    public void showUpdateDialog() {
        emptyView = (LinearLayout) findViewById(R.id.empty);
        listView = (PullToRefreshListView) this.findViewById(com.belvono.help.R.id.list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        et_sendmessage = (EmoticonsEditText) this.findViewById(com.belvono.help.R.id.et_sendmessage);
        bottomLayout = (LinearLayout) this.findViewById(com.belvono.help.R.id.comment_bottom);
        listView.setOnScrollListener(this);
        sendButton = (Button) findViewById(com.belvono.help.R.id.btn_send);
        sendButton.setOnClickListener(this);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        et_sendmessage.setFilters(new InputFilter[]{newlineFilter});
    }

    public void initHandler() {
        this.setTitle(R.string.comment);
        // The adapter reports child-comment taps back to onChildCommentClick.
        adapter = new CommentAdapter(this);
        listView.setAdapter(adapter);
        adapter.setChildClickListener(this);

        // Dismissed by onSuccess, onFailure, or message type 9.
        loadingDialog.show();

        // Being offline at start only shows a warning; the first request below is still sent.
        if (!SocketManager.getInstance().isNetworkConnected()) {
            listView.onRefreshComplete();
            ToastUtils.showTopToast(this, R.string.net_not_connected, false, ToastUtils.ToastStatus.ERROR);
        }
        loadComments(lastId);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (SocketManager.getInstance().isNetworkConnected()) {
                    // Pull-down restarts at the first page; onSuccess then clears the list and
                    // rewrites the cache.
                    lastId = 0;
                    loadComments(lastId);
                } else {
                    listView.onRefreshComplete();
                    ToastUtils.showTopToast(CommentListActivity.this, R.string.net_not_connected, false, ToastUtils.ToastStatus.ERROR);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (SocketManager.getInstance().isNetworkConnected()) {
                    // Pull-up keeps lastId, so the next page starts after the last comment already
                    // shown.
                    loadComments(lastId);
                } else {
                    listView.onRefreshComplete();
                    ToastUtils.showTopToast(CommentListActivity.this, R.string.net_not_connected, false, ToastUtils.ToastStatus.ERROR);
                }
            }
        });

        // Labels are blanked on every pull event and once more below at setup, so the header and
        // footer show only the loading drawable without text.
        listView.setOnPullEventListener((PullToRefreshBase.OnPullEventListener<ListView>) (refreshView, state, direction) -> {
            listView.getLoadingLayoutProxy(true, true).setPullLabel("");
            listView.getLoadingLayoutProxy(true, true).setRefreshingLabel("");
            listView.getLoadingLayoutProxy(true, true).setReleaseLabel("");
            refreshView.getLoadingLayoutProxy(true, true).setLastUpdatedLabel("");
            refreshView.getLoadingLayoutProxy(true, true).setLoadingDrawable(getResources().getDrawable(R.drawable.default_loading));
        });
        listView.getLoadingLayoutProxy(true, true).setPullLabel("");
        listView.getLoadingLayoutProxy(true, true).setRefreshingLabel("");
        listView.getLoadingLayoutProxy(true, true).setReleaseLabel("");
    }

    /**
     * The request is kept in a field so onSuccess can match the response's seq against its sign
     * and ignore replies to earlier requests.
     */
    public void loadComments(int lastId) {
        request = new MessageListRequest(this, lastId);
        request.send(HttpConstants.HttpRequestType.get);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {

        listView.onRefreshComplete();
        if (null != loadingDialog) loadingDialog.dismiss();
        // Only an HTTP 200 with a non-empty body is parsed; anything else on the first page falls
        // back to the cache at the end.
        if (responseInfo != null && responseInfo.statusCode == 200 && !TextUtils.isEmpty(responseInfo.result)) {
            try {
                Gson gson = new Gson();
                JSONObject json = new JSONObject(responseInfo.result);
                int code = json.optInt("code");
                if (code == 0) {
                    // A response whose seq differs from the latest request's sign is dropped, e.g.
                    // a slow first page that arrives after a pull-up has already sent a newer
                    // request.
                    if (null != request && json.getString("seq").equals(request.getSign())) {
                        List<MessageComment> comments = gson.fromJson(json.optString("data"), new TypeToken<List<MessageComment>>() {
                        }.getType());
                        if (null != comments) {

                            if (null != adapter && adapter.getComments().size() == 0) {
                                listView.setEmptyView(emptyView);
                            }
                            // First page: store the raw response as the cache, then replace the
                            // rows rather than append.
                            if (lastId == 0) {
                                PreferenceHelper.putValue(context, "" + cacheKey, responseInfo.result);
                                adapter.getComments().clear();
                                adapter.notifyDataSetChanged();
                            }
                            adapter.addComments(comments);
                            // Posted so the jump to the top runs after the list has taken in the
                            // new rows.
                            if (lastId == 0) listView.getRefreshableView().post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.getRefreshableView().setSelection(0);
                                }
                            });

                            // Advance the cursor to this page's last item, e.g. a page ending with
                            // id 57 makes the next pull-up ask after 57; an empty page leaves
                            // lastId unchanged.
                            if (comments.size() > 0) {
                                MessageComment last = comments.get(comments.size() - 1);
                                this.lastId = last.getId();
                            }
                        } else if (null != adapter && adapter.getComments().size() == 0) {
                            listView.setEmptyView(emptyView);
                        }
                    }
                } else {
                    // Non-zero code: the cursor is rebuilt from the last row the adapter already
                    // holds, or reset to 0 with the empty view when nothing is shown.
                    listView.onRefreshComplete();
                    if (null != adapter && adapter.getComments().size() != 0) {

                        MessageComment last = adapter.getComments().get(adapter.getComments().size() - 1);
                        lastId = last.getId();
                    } else {
                        lastId = 0;
                        listView.setEmptyView(emptyView);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Failed or empty first-page response: show the last cached first page instead.
            if (lastId == 0) loadCachedComments();
        }
    }

    @Override
    public void onFailure(HttpException e, String msg) {
        // These two network messages also show a toast; the cleanup below runs for every
        // message.
        if (msg.equals(com.belvono.help.JHDApp.getAppContext().getString(R.string.network_error))
                || msg.equals(com.belvono.help.JHDApp.getAppContext().getString(R.string.bad_network))) {
            ToastUtils.showTopToast(JHDApp.getAppContext(), msg + " ", false, ToastUtils.ToastStatus.ERROR);
        }
        {
            // Same cursor recovery as a non-zero code in onSuccess; the cache is shown only when
            // the cursor ends up at 0, which happens when the list is empty.
            listView.onRefreshComplete();
            if (null != loadingDialog) loadingDialog.dismiss();
            if (null != adapter && adapter.getComments().size() != 0) {

                MessageComment last = adapter.getComments().get(adapter.getComments().size() - 1);
                lastId = last.getId();
            } else {
                lastId = 0;
                listView.setEmptyView(emptyView);
            }
            if (lastId == 0) loadCachedComments();
        }
    }

    /**
     * Replays the first-page response saved by onSuccess and parses it the same way. It appends
     * without clearing and leaves lastId at 0, so the next successful load replaces these rows.
     */
    public void loadCachedComments() {
        String cachedJson = (String) PreferenceHelper.getValue(context, "" + cacheKey, null);
        if (!TextUtils.isEmpty(cachedJson)) {
            Gson gson = new Gson();
            try {
                JSONObject json = new JSONObject(cachedJson);
                int code = json.optInt("code");
                if (code == 0) {
                    List<MessageComment> comments = gson.fromJson(json.optString("data"), new TypeToken<List<MessageComment>>() {
                    }.getType());
                    if (null != comments) {
                        adapter.addComments(comments);
                        if (lastId == 0) listView.getRefreshableView().post(new Runnable() {
                            @Override
                            public void run() {
                                listView.getRefreshableView().setSelection(0);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart3() {

    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scroll and fling both hide the reply bar and discard its draft; idle does nothing.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                hideReplyInput();
            default:
                break;
        }

    }

    /**
     * Clears the draft, closes the keyboard and hides the bottom reply bar.
     */
    public void hideReplyInput() {
        et_sendmessage.setText("");
        // 一点击listview就隐藏键盘
        inputMethodManager.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Swaps an inserted line break, carriage return or tab for a single space so a reply stays on
     * one line; returning null keeps any other input as typed, per the InputFilter contract.
     */
    private InputFilter newlineFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.equals("\n") || source.equals("\r") || source.equals("\t")) {
                return " ";
            }
            return null;
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onChildCommentClick(List<MessageComment> comments, int position, int childPosition) {

        // Only other users' child comments get the reply and report popup; tapping one's own does
        // nothing.
        if (comments.get(position).getComments().get(childPosition).getFrom_user().getId() != LoginManager.getInstance().getCurrentUser().getId()) {
            et_sendmessage.requestFocus();
            // The popup object is created once and reused for later taps.
            if (null == actionPopup) {
                actionPopup = new PopupMenu(this);
            }
            actionPopup.addItems(getString(R.string.reply),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reply: show the input bar and keyboard, address the hint to the
                            // child comment's author, then select a row once layout has run.
                            listView.getRefreshableView().scrollTo(0, 0);
                            bottomLayout.setVisibility(View.VISIBLE);
                            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            et_sendmessage.requestFocus();
                            et_sendmessage.setHint("回复" + comments.get(position).getComments().get(childPosition).getFrom_user().getNick());

                            listView.getRefreshableView().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Selects the row after the tapped one, clamped to the last:
                                    // position 3 of 10 selects row 4, position 9 of 10 selects row
                                    // 9.
                                    if (position < comments.size() - 1)
                                        listView.getRefreshableView().setSelection(position + 1);
                                    else
                                        listView.getRefreshableView().setSelection(comments.size() - 1);
                                }
                            });

                        }
                    }, getString(R.string.report),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reportComment(comments.get(position).getComments().get(childPosition));
                        }
                    });
            actionPopup.build();
            actionPopup.showAtLocation(getCurrentFocus(),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // sendReply reads these three tags back (comment list, child index, parent index), so
            // a tap here must come before Send is pressed.
            sendButton.setTag(comments);
            et_sendmessage.setTag(childPosition);
            bottomLayout.setTag(position);
        }
    }

    private void reportComment(ChildMessageComment msg) {
        // Opens the report screen for this child comment and its author's account.
        UserReportActivity.startCommentReport(context, msg.getComment_id(), msg.getFrom_user().accountId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.belvono.help.R.id.btn_send:
                // Empty drafts are ignored; when offline the draft is kept and a toast is shown.
                if (!TextUtils.isEmpty(et_sendmessage.getText().toString())) {
                    if (SocketManager.getInstance().isNetworkConnected()) {
                        sendReply();
                        // Cleared right after the request is sent; the reply's onFailure puts the
                        // text back from the request body.
                        et_sendmessage.setText("");
                        inputMethodManager.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
                    } else {
                        listView.onRefreshComplete();
                        Toast.makeText(CommentListActivity.this,
                                getResources().getString(R.string.net_not_connected), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the reply body from the tagged parent and child comments, with the child's comment id
     * as parent_id, and posts it. On success the server's echo becomes a ChildMessageComment
     * appended to the parent's children, so the new reply appears without reloading the list.
     */
    public void sendReply() {
        List<MessageComment> comments = (List<MessageComment>) sendButton.getTag();
        int childPosition = (Integer) et_sendmessage.getTag();
        int position = (Integer) bottomLayout.getTag();
        JSONObject json = new JSONObject();
        try {
            json.put("info_id", comments.get(position).getBang_details_info().getBang_info().getBang_id());
            json.put("ftype", 0);
            json.put("content", et_sendmessage.getText().toString());// 评论内容
            json.put("parent_id", comments.get(position).getComments().get(childPosition).getComment_id());
            json.put("is_root", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommentAddRequest addRequest = new CommentAddRequest(new HttpCallback() {

            @Override
            public void onStart3() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (responseInfo != null && responseInfo.statusCode == 200 && !TextUtils.isEmpty(responseInfo.result)) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        int code = json.optInt("code");
                        if (code == 0) {
                            bottomLayout.setVisibility(View.GONE);
                            CommonUtils.hideKeyboard(CommentListActivity.this);
                            JSONObject data = json.optJSONObject("data");
                            ChildMessageComment childComment = new ChildMessageComment();
                            childComment.setComment_id(data.optString("id"));
                            childComment.setContent(data.optString("content"));
                            childComment.setCreate_time(data.optLong("create_time"));
                            Gson gson = new Gson();
                            BaseUserInfo createUser = gson.fromJson(data.optString("create_user"), BaseUserInfo.class);
                            BaseUserInfo replyToUser = gson.fromJson(data.optString("dst_user"), BaseUserInfo.class);
                            childComment.setDst_user(replyToUser);
                            childComment.setFrom_user(createUser);
                            // A parent with no replies yet may have a null list, so one is created
                            // before appending.
                            if (null == comments.get(position).getComments())
                                comments.get(position).setComments(new ArrayList<ChildMessageComment>());
                            comments.get(position).getComments().add(childComment);
                            adapter.notifyDataSetChanged();

                        } else {
                            ToastUtils.showCenterToast(CommentListActivity.this, json.optString("msg"), false, ToastUtils.ToastStatus.ERROR);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Restores the draft from the sent body, since onClick cleared the field.
                et_sendmessage.setText(json.optString("content"));
                ToastUtils.showCenterToast(CommentListActivity.this, s + " ", false, ToastUtils.ToastStatus.ERROR);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        }, json.toString());
        addRequest.send(HttpConstants.HttpRequestType.post);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back first closes the keyboard; if the reply bar is open it is hidden and the key is
        // consumed, so a second Back leaves the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            CommonUtils.hideKeyboard(this);
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                bottomLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onMessageReceived2(Msg msg) {
        super.onMessageReceived2(msg);
        switch (msg.type) {
            // Message type 9 also dismisses the loading dialog shown by initHandler.
            case 9:
                if (loadingDialog != null) loadingDialog.dismiss();
                break;
            default:
                break;
        }
    }
}
