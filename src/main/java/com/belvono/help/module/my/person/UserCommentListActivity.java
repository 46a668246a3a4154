/*
 * Shows the signed-in user's comments as a paged list. A popup under the title switches between
 * comments received (type 2) and comments the user wrote (type 1), and an inline input bar lets
 * the user reply to a listed comment. The base list activity drives loading: requestData fetches a
 * page for the current commentType and user id, parseItems turns the JSON into CommentBean items,
 * and nextCursor yields the id of the last loaded item. Tapping an item opens the input bar and
 * records replyPosition, and the send button posts a reply to that item on a background task.
 */
package com.belvono.help.module.my.person;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.BangComment;
import com.belvono.help.beans.CommentBean;
import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.module.BaseListActivity2;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.adapter.CommentAdapter;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.popupwindow.ItemSelectPopup;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收到的评论/我的评论
 */
public class UserCommentListActivity extends BaseListActivity2 implements View.OnClickListener {
    /**
     * Created lazily on the first title tap and then reused, so its listeners and menu items are
     * set up once.
     */
    private ItemSelectPopup popupWindow;
    /**
     * View id of the chosen menu entry; a tap on the entry already selected only dismisses the
     * popup and skips the reload.
     */
    private int selectedMenuId; //选中的item id

    /**
     * 2 loads received comments and 1 loads the user's own comments, matching the two menu
     * entries. The value is passed both to the server request and to the adapter's view mode.
     */
    private int commentType = 2;

    private Button sendButton;

    private EditText inputEdit;
    private View inputContainer;

    /**
     * Adapter index of the comment being replied to, set by the item click and read by
     * sendComment.
     */
    private int replyPosition;

    @Override
    public GenericItemAdapter createAdapter(Context context, List items) {
        // Delegates so that the adapter is also kept in adapter2, which other methods use
        // directly.
        return initAdapter(context, items);
    }

    @Override
    protected void initHandler() {
        super.initHandler();

        setHeaderTitle("收到的评论");
        header.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.ic_discover_talent_title_arrowdown, 0);

        // The input bar and its children are looked up here, and bindRetryClick later attaches
        // listeners to them.
        inputContainer = findViewById(R.id.rl_input_container);

        inputEdit = (EditText) (inputContainer
                .findViewById(R.id.et_input_content));

        sendButton = (Button) inputContainer.findViewById(R.id.btn_send);
    }

    @Override
    protected int showUpdateDialog() {
        // Returns the layout resource for this screen, which must contain the input container,
        // edit text and send button ids looked up in initHandler.
        return R.layout.activity_list_my_comment;
    }

    @Override
    protected void bindRetryClick() {
        super.bindRetryClick();

        // Tapping the title opens the received/mine selector.
        header.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showMasterSelect(arg0);
            }
        });

        // sendButton is assigned in initHandler, so this relies on that having run first.
        sendButton.setOnClickListener(this);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Hides the input bar without clearing its text, so a half-written reply survives
                // a scroll. Returning false leaves scrolling and item clicks to the list.
                hideInput(false);
                return false;
            }
        });
    }

    @Override
    protected int dividerResId() {
        return R.drawable.line_padding_left_56dp_horizental;
    }

    @Override
    public String requestData(String keyword, int page) {
        // Uses the current commentType, so after a menu switch the reload fetches the other kind
        // of comment.
        return ServerApi.getInstance(context).getUserComments(commentType, LoginManager.getInstance().getCurrentUser().getId(), keyword, page);
    }

    @Override
    public String nextCursor() {
        // The cursor for the next page is the id of the last loaded item. With 3 items it is the
        // id at index 2, and with an empty list it is null.
        return adapter2.getCount() != 0 ? adapter2.getItem(adapter2.getCount() - 1).getId() : null;
    }

    /**
     * Assigned only in initAdapter. nextCursor, sendComment and the menu handler all read it.
     */
    private CommentAdapter adapter2;

    public CommentAdapter initAdapter(Context context, List<CommentBean> attens) {
        adapter2 = new CommentAdapter(context, attens, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Opens the reply bar, focuses it and raises the keyboard so the user can type at
                // once.
                inputContainer.setVisibility(View.VISIBLE);

                inputEdit.requestFocus();
                CommonUtils.showKeyboard(inputEdit);

                replyPosition = position;
                CommentBean item = adapter2.getItem(position);
                String account = item.getFromAccount().getNick();

                // The hint names the author of the tapped comment, who becomes the reply's
                // recipient in sendComment.
                inputEdit.setHint(getString(R.string.reply_people, account));
                listView.setSelection(position);
            }
        });

        adapter2.setViewMode(commentType);

        return adapter2;
    }

    @Override
    public ArrayList<CommentBean> parseItems(String jsons) {
        // Returns null in three cases: null input, a server response that is not a success (after
        // showing its message), or a parse error.
        if (jsons == null) {
            return null;
        }

        try {
            Result_Http_Entity2<ArrayList<CommentBean>> result_Http_Entity2 = GsonUtils
                    .fromJson2(
                            jsons, new TypeToken<Result_Http_Entity2<ArrayList<CommentBean>>>() {
                            });

            if (result_Http_Entity2.isSuccess()) {
                return result_Http_Entity2.getData();
            } else {
                showStatusToast(result_Http_Entity2.getMsg(), ToastUtils.ToastStatus.ERROR);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void showMasterSelect(View v) {
        // Builds the popup only once. The initial selection is the received-comments entry,
        // matching the default commentType of 2.
        if (popupWindow == null) {
            popupWindow = new ItemSelectPopup(this,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            // A different entry switches the type and adapter mode, then hides the
                            // input bar and clears any draft so a reply cannot target an item from
                            // the old list.
                            if (selectedMenuId != v.getId()) {
                                switch (v.getId()) {
                                    case R.id.dialog_htv_item1:
                                        setHeaderTitle("收到的评论");
                                        commentType = 2;
                                        adapter2.setViewMode(commentType);
                                        hideInput(true);
                                        break;
                                    case R.id.dialog_htv_item2:
                                        setHeaderTitle("我的评论");
                                        commentType = 1;
                                        adapter2.setViewMode(commentType);
                                        hideInput(true);
                                        break;
                                    default:
                                        break;
                                }

                                // Posting to the refresh layout shows the refresh indicator after
                                // the current UI pass, then reload fetches the new list and the
                                // view scrolls back to the top.
                                refreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.setRefreshing();
                                    }
                                });

                                selectedMenuId = v.getId();
                                reload();

                                listView.setSelection(0);
                                LogUtils.logVerbose("mCurrenIndex:".concat(selectedMenuId + ""));
                            }
                        }
                    }, new ItemSelectPopup.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Restores the down arrow on the title; the up arrow is set while the
                            // popup is showing.
                            header.getTitleView().setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.ic_discover_talent_title_arrowdown,
                                    0);

                            LogUtils.logVerbose("onWindowDismiss!");
                        }
                    });

            selectedMenuId = R.id.dialog_htv_item1;

            LogUtils.logVerbose("mCurrenIndex:".concat(selectedMenuId + ""));

            popupWindow.setMenuItems("收到的评论", "我的评论", null);
        }

        if (!popupWindow.isShowing()) {
            LogUtils.logVerbose("mCurrenIndex:".concat(selectedMenuId + ""));
            popupWindow.setSelectedId(selectedMenuId);

            // x centres a popup 115 dp wide on the screen. If dpToPx gives 345 on a 1080 px wide
            // screen, x = (1080 - 345) / 2 = 367.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mScreenWidth = dm.widthPixels;
            // 必须在显示之前获得需要显示的视图在屏幕中的位置，否则将获得0值。
            int[] location = new int[2];
            v.getLocationOnScreen(location);

            // inJustDecodeBounds reads only the drawable's size without allocating the bitmap. Its
            // height pulls the popup up from the title's bottom edge by that height plus 3 px.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_discover_talent_pull_down,
                    options);
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (mScreenWidth - CommonUtils.dpToPx(context, 115)) / 2, location[1] + v.getHeight()
                    - options.outHeight - 3);
            LogUtils.logVerbose("mScreenWidth:".concat(mScreenWidth + ""));
            header.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.ic_discover_talent_title_arrowup, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendComment();
                break;
            default:
                break;
        }
    }

    private void sendComment() {
        String content = inputEdit.getText().toString();
        // An empty field shows an error toast and sends nothing.
        if (content == null || TextUtils.isEmpty(content)) {
            showStatusToast("请输入评论内容!", ToastUtils.ToastStatus.ERROR);
            return;
        }
        content = content.trim();

        // The reply targets the comment at replyPosition. The new comment takes that item's info
        // id and info type, uses its id as parent_id, and addresses its author as dst_user.
        CommentBean bean = adapter2.getItem(replyPosition);

        final BangComment comment = new BangComment();
        comment.setContent(content);
        comment.setInfo_id(bean.getInfoId());
        comment.setFtype(2);
        comment.setParent_id(bean.getId());
        comment.setInfoType(bean.getInfoType());
        comment.setDst_user(bean.getFromAccount());

        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... params) {
                ServerApi api = ServerApi.getInstance(context);
                // Runs the network call off the UI thread; its raw string result is parsed in
                // onPostExecute.
                return api.sendCommentWithType(comment);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                try {
                    // A null result shows the failure toast. A success toast hides the bar and
                    // clears the text, otherwise the server's message is shown. Parse errors are
                    // only printed.
                    if (result == null) {
                        showErrorToast("评论失败");
                        return;
                    }
                    Result_Http_Entity2 entity2 = GsonUtils.fromJson3(
                            (String) result, Result_Http_Entity2.class);
                    if (entity2.isSuccess()) {
                        showErrorToast("评论成功");
                        hideInput(true);
                    } else {
                        showErrorToast(entity2.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * isClear is true after a send or a type switch, to drop the draft, and false when the list is
     * touched, to keep it.
     */
    private void hideInput(boolean isClear) {
        inputContainer.setVisibility(View.GONE);
        inputEdit.clearFocus();
        if (isClear) {
            inputEdit.setText("");
        }
        CommonUtils.hideKeyboard(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // While the reply bar is open, Back only closes it; the next Back leaves the screen.
        if (inputContainer.getVisibility() == View.VISIBLE) {
            inputContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

}
