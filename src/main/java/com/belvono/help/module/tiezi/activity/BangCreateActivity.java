/*
 * Builds and submits a reward post from a title, content, a deadline, a money amount or chosen
 * reward text, a public flag and up to six images. After each edit or returned choice, text
 * watchers trim input to its limits and run isInputReady to enable the release button. The release
 * button then runs release, which validates with toasts, fills bangInfo and starts
 * createBangOnServer. If the server returns an order number, PaymentActivity opens with request
 * code 4, and its result leads to submitToService. Without an order number, submitToService runs
 * directly; it passes the post and images to CommonService and returns the post to the caller. The
 * submitting flag blocks a second request; it is reset when the request returns nothing, reports
 * failure or fails to parse, and after handoff.
 */
package com.belvono.help.module.tiezi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.dialog.CommonDialog;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.common.ImageBrowserActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.pay.PaymentActivity;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.popupwindow.DatePopupWindow;
import com.belvono.help.popupwindow.PopupMenu;
import com.belvono.help.service.CommonService;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.CurrencyUtils;
import com.belvono.help.utils.ImageUtils2;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.StorageUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮客页面创建
 *
 */
public class BangCreateActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        TextView.OnEditorActionListener, DatePopupWindow.DateSelectListener {

    /**
     * Root layout whose height is compared with the window's root view in the global layout
     * listener to tell when the soft keyboard is open.
     */
    protected RelativeLayout rootLayout;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView contentSizeText;
    private View payBackLayout;
    private TextView rewardText;
    private EditText moneyEdit;
    private ImageView rewardImage;
    private TextView deadlineText;
    private View openCheckedView;
    private View moreImagesLayout;//可添加更多的图片布局
    private View imageLayout1, imageLayout2, imageLayout3;
    private View imageLayout4, imageLayout5, imageLayout6;
    private ImageView imageView1, imageView2, imageView3;
    private ImageView imageView4, imageView5, imageView6;
    private ImageView deleteButton1, deleteButton2, deleteButton3;
    private ImageView deleteButton4, deleteButton5, deleteButton6;
    /**
     * Created in showUpdateDialog and dismissed before the camera or album is opened; release
     * checks the base class's loadingDialog, not this one.
     */
    private LoadingDialog loadingDialog9;
    /**
     * Stays -1 in this class; it is only passed to the reward selection screen as EXTRA_INFO2.
     */
    private int rewardType = -1;// 回报类型

    /**
     * Ordered image paths where index i is shown in slot i; refreshImages, deleteImage and
     * onImageSlotClick all rely on this index mapping.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();// 图片在手机中的路径
    /**
     * The three slot lists are filled in the same order in showUpdateDialog, so index i refers to
     * the same slot in each.
     */
    private ArrayList<View> imageLayouts = new ArrayList<>();
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private ArrayList<ImageView> deleteButtons = new ArrayList<>();
    /**
     * Set to the camera directory in initPopups, then replaced by the path startCameraCapture
     * returns; the 7001 result branch copies the file at this path.
     */
    private String tempPath = null;
    /**
     * Read only by the request code 1 branch, which adds nothing while it is null.
     */
    private File cameraFile = null;// 相机拍摄的照片文件
    private String title = null;// 标题
    private String moneyText = null;// 金钱字符串
    private String content = null;// 帖子内容
    /**
     * Filled in release, then updated with the server's id, order number and money in
     * createBangOnServer before going to payment, the service and the caller.
     */
    private BangInfo bangInfo = new BangInfo();
    /**
     * Text returned by the reward selection screen, or null when "无" is chosen; either this or a
     * nonzero money amount satisfies the reward rule.
     */
    private String reward = null;// 回报
    private Button releaseButton = null;
    /**
     * Deadline in milliseconds, parsed from the deadline text with CommonUtils.dateMinutePattern;
     * it must be later than the current time.
     */
    private long endTime = 0;// 结束日期
    private CommonDialog confirmDialog = null;
    /**
     * Timestamp name passed to every ImageUtils2.copyImage call and to listImageFiles, so
     * submitToService can list this screen's copies back from disk.
     */
    private String tempName = "Temp_" + System.currentTimeMillis();// 临时文件名
    /**
     * Set by the content watcher when the weighted length passes 1000; validateInput then cuts the
     * content to its first 500 characters.
     */
    private boolean contentOverLimit = false;//内容是否超出限制
    private DatePopupWindow deadlinePopup;
    private ScrollView scrollView;
    /**
     * Set when the money field is touched and cleared by the next global layout, so only that
     * layout can trigger the scroll in onStart3.
     */
    protected boolean needScrollOnLayout = false;// 是否需要在布局后滚动
    protected boolean validating = false;
    protected boolean submitting = false;
    protected int unusedCounterA = 0;
    protected int unusedCounterB = 0;
    private View progressView;

    /**
     * Starts true in showUpdateDialog, is toggled by the open checkbox and is sent to the server
     * as 1 or 0.
     */
    private boolean publicProject = false;// 帖子是否公开

    /**
     * Drops the whole insertion (by returning "") when it is exactly one space, newline, carriage
     * return or tab, or when it contains any matched character; returning null keeps it. Example:
     * typing "a" passes, but a paste that contains one emoji is dropped entirely.
     */
    private InputFilter emojiFilter = new InputFilter() {

        // Each of the first two classes pairs one high surrogate with a range of low surrogates,
        // covering code points U+1F000–U+1F3FF and U+1F400–U+1F7FF; the third covers
        // U+2600–U+27FF.
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE
                | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Matcher emojiMatcher = emoji.matcher(source);

            // The equality tests compare the whole inserted text, so a space inside a paste such
            // as "a b" is kept; only a lone space is dropped.
            if (source.equals(" ") || emojiMatcher.find() || source.equals("\n") || source.equals("\r") || source.equals("\t")) {
                return "";
            }
            return null;
        }
    };

    /**
     * showUpdateDialog must bind the views before initHandler attaches listeners to them;
     * initPopups reads the current user's nick, so this screen needs a logged-in user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom, R.anim.activity_no_anim);
        setContentView(R.layout.activity_help_create_other);
        ImageLoader.getInstance().clearMemoryCache();
        initData();
        showUpdateDialog();
        initHandler();
        initPopups();
        hideHeaderRightButtons();
        setHeaderTitle("悬赏");
        hideHeaderLeftImage();
        setHeaderLeftText(R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickLeft(v);
            }
        });
    }

    @Override
    public void onClickLeft(View v) {
        confirmExit();
    }

    /**
     * The back key opens the exit confirmation and is consumed; other keys return false without
     * calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClickLeft(null);
            result = true;
        }
        return result;
    }

    /** 确定退出 */
    private void confirmExit() {
        // A new dialog is built only when none is showing, so repeated back presses do not stack
        // dialogs.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = showTwoButtonDialog("确定要退出吗", "退出后内容将不会被保存", "确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }, "取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void initData() {

    }

    /**
     * Silent form of validateInput used to enable the release button. It omits the six-character
     * minimums and the at-least-1 money rule. Example: money "0.5" with no reward enables the
     * button, but validateInput then rejects it.
     */
    private boolean isInputReady() {
        validating = true;
        title = titleEdit.getText().toString();
        content = contentEdit.getText().toString();
        if (title == null || title.equals("")) {
            return false;
        } else if (CommonUtils.isBlank(content)) {
            return false;
        } else if (content == null || content.equals("")) {
            return false;
        } else {
            String deadlineString = deadlineText.getText().toString();
            if (deadlineString == null || deadlineString.equals("")) {
                return false;
            } else {
                endTime = CommonUtils.parseTimeMillis(deadlineString, CommonUtils.dateMinutePattern);
                // A deadline equal to or earlier than the current time counts as not ready.
                if (endTime <= System.currentTimeMillis()) {
                    return false;
                } else {
                    moneyText = moneyEdit.getText().toString();
                    Double moneyD = new Double(0);
                    if (moneyText != null && !moneyText.equals("")) {
                        moneyD = new Double(moneyText);
                        if (moneyD >= 10000) {
                            return false;
                        }
                    }
                    // Because && binds tighter than ||, input is ready when the reward text is
                    // non-empty, or when the money text is non-empty and not zero.
                    if (reward != null && !reward.equals("") || moneyText != null && !moneyText.equals("") && moneyD != 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    /** 是否可以发帖 */
    private boolean validateInput() {
        title = titleEdit.getText().toString();
        content = contentEdit.getText().toString();
        if (title == null || title.equals("")) {
            showStatusToast("请输入标题", ToastUtils.ToastStatus.ERROR);
            return false;
        } else if (CommonUtils.getDisplayWidth(title) < 12) {
            showStatusToast("标题不少于6个字", ToastUtils.ToastStatus.ERROR);
            return false;
        } else if (content == null || content.equals("")) {
            showStatusToast("请输入内容", ToastUtils.ToastStatus.ERROR);
            return false;
        } else if (CommonUtils.getDisplayWidth(content) < 12) {
            showStatusToast("内容不少于6个字", ToastUtils.ToastStatus.ERROR);
            return false;
        } else if (CommonUtils.isBlank(content)) {
            showStatusToast("请输入内容", ToastUtils.ToastStatus.ERROR);
            return false;
        } else {
            String deadlineString = deadlineText.getText().toString();
            if (deadlineString == null || deadlineString.equals("")) {
                showStatusToast("请选择截止时间", ToastUtils.ToastStatus.ERROR);
                return false;
            } else {
                endTime = CommonUtils.parseTimeMillis(deadlineString, CommonUtils.dateMinutePattern);
                if (endTime <= System.currentTimeMillis()) {
                    showStatusToast("截止时间须大于当前时间，请重设", ToastUtils.ToastStatus.ERROR);
                    return false;
                } else {
                    moneyText = moneyEdit.getText().toString();
                    Double moneyD = new Double(0);
                    if (moneyText != null && !moneyText.equals("")) {
                        moneyD = new Double(moneyText);
                        if (moneyD >= 10000) {
                            showStatusToast("回报金额不能超过10000元", ToastUtils.ToastStatus.ERROR);
                            return false;
                        } else if (moneyD < 1) {
                            showStatusToastRes(R.string.other_money_toast, ToastUtils.ToastStatus.ERROR);
                            return false;
                        }
                    }
                    if (!(reward != null && !reward.equals("") || moneyText != null && !moneyText.equals("") && moneyD != 0)) {
                        showStatusToast("必须选择一种回报", ToastUtils.ToastStatus.ERROR);
                        return false;
                    }
                }
            }
        }
        // The weight is at most 2 per character, so a weighted length over 1000 means more than
        // 500 characters, and substring(0, 500) cannot run past the end. Example: 600 Chinese
        // characters weigh 1200, and the first 500 are kept.
        if (contentOverLimit) {// 如果内容已经超过限制，则进行截取
            content = content.substring(0, 500);
        }
        return true;
    }

    /**
     * Reached through ReleaseClickListener. It does nothing while the base loadingDialog is
     * showing. Otherwise it copies validated fields into bangInfo with status 2 and wait count 0,
     * converts yuan to cents via CurrencyUtils.yuanToCents, and starts the server request.
     */
    final void release() {
        if (!loadingDialog.isShowing()) {
            if (validateInput()) {
                if (LoginManager.getInstance().getCurrentUser() != null) {
                    bangInfo.setCreate_time(System.currentTimeMillis());
                    bangInfo.setWait_num(0);
                    bangInfo.setTitle(title);
                    bangInfo.setContent(content);
                    bangInfo.setReward(reward);
                    bangInfo.setEnd_time(endTime);
                    bangInfo.setBang_status(2);
                    bangInfo.setCreatedAccount(LoginManager.getInstance().getCurrentUser().getId());
                    if (!TextUtils.isEmpty(moneyText)) {
                        Float moneyF = new Float(moneyText);
                        if (moneyF > 0) {
                            bangInfo.setMoney(CurrencyUtils.yuanToCents(moneyF));
                        } else {
                            bangInfo.setMoney(0L);
                        }
                    } else {
                        bangInfo.setMoney(0L);
                    }
                    if (publicProject) {
                        bangInfo.setPublic_project(1);
                    } else {
                        bangInfo.setPublic_project(0);
                    }
                    // Keeps a second createBangOnServer from starting while a request or the
                    // payment step is still pending.
                    if (!submitting) {
                        submitting = true;
                        createBangOnServer();
                    }
                } else {
                    showStatusToast("你还没登陆，或者用户信息错误", ToastUtils.ToastStatus.ERROR);
                }
            }
        }
    }

    /**
     * Posted 200 ms later on the app handler so the scroll runs after the keyboard has resized the
     * layout; it then scrolls to the bottom and focuses the money field.
     */
    protected void onStart3() {
        JHDApp.getInstance().getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                moneyEdit.requestFocus();
            }
        }, 200L);
    }

    /** 初始化更新UI */
    protected void showUpdateDialog() {
        loadingDialog9 = new LoadingDialog(this, this);

        rootLayout = (RelativeLayout) findViewById(R.id.id_help_create_root);
        rewardImage = (ImageView) findViewById(R.id.id_iv_reword_other);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                View rootView = rootLayout.getRootView();
                // A height gap above 300 px between the window's root view and this layout is
                // taken to mean the keyboard is open.
                int heightDiff = rootView.getHeight() - rootLayout.getHeight();
                if (needScrollOnLayout) {
                    if (heightDiff > 300)// 键盘弹出了
                    {
                        onStart3();
                    }
                    needScrollOnLayout = false;
                }
            }
        });

        scrollView = (ScrollView) findViewById(R.id.id_sv_layout);
        scrollView.setOnTouchListener(this);

        releaseButton = (Button) findViewById(R.id.id_btn_release);
        // Disabled until a watcher, the date popup or a returned reward finds isInputReady true.
        releaseButton.setEnabled(false);
        releaseButton.setOnClickListener(new ReleaseClickListener(this));

        titleEdit = (EditText) findViewById(R.id.id_et_help_title);
        titleEdit.setFilters(new InputFilter[] { emojiFilter });
        titleEdit.setOnEditorActionListener(this);
        // Weights each character (Chinese 2, others 1) and cuts the text before the character that
        // pushes the total past 60. Example: with 31 Chinese characters the total reaches 62 at i
        // = 30, so 30 characters remain. setText runs this watcher again on the shorter text.
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = titleEdit.getText();
                int len = editable.length();
                // Resets the typeface once the title is empty.
                if (len == 0)
                    titleEdit.setTypeface(Typeface.DEFAULT);
                int length = 0;
                for (int i = 0; i < len; i++) {
                    if (CommonUtils.isChineseChar(s.charAt(i))) {
                        length += 2;
                    } else {
                        length++;
                    }
                    if (length <= 60) {
                    } else {
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String str = editable.toString();
                        // 截取新字符串
                        String newStr = str.substring(0, i);
                        titleEdit.setText(newStr);
                        editable = titleEdit.getText();
                        // 新字符串的长度
                        int newLen = editable.length();
                        // 旧光标位置超过字符串长度
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        // 设置新光标所在的位置
                        Selection.setSelection(editable, selEndIndex);
                        break;
                    }
                }
                if (isInputReady()) {
                    releaseButton.setEnabled(true);
                } else {
                    releaseButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contentEdit = (EditText) findViewById(R.id.id_help_create_content_edit);
        contentSizeText = (TextView) findViewById(R.id.id_help_content_size);
        contentEdit.setOnEditorActionListener(this);
        // A typed newline becomes a space; the whole insertion must equal "\n", so pasted
        // multi-line text passes unchanged.
        contentEdit.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("\n")) {
                    return " ";
                }
                return null;
            }
        } });
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = contentEdit.getText().length();
                // A field holding only one space, such as from pressing Enter first, is cleared;
                // setText runs this watcher again.
                if (len == 1 && s.charAt(0) == ' ')
                    contentEdit.setText(null);
                int length = 0;
                for (int i = 0; i < len; i++) {
                    if (CommonUtils.isChineseChar(s.charAt(i))) {
                        length += 2;
                    } else {
                        length++;
                    }
                    // The counter appears once the weighted length passes 940 and shows the
                    // remainder in characters as (1000 - length) / 2. Example: 960 shows "剩余20字",
                    // while 1010 shows "-5" in red.
                    if (length > 1000 - 60) {// 大于一定字符数时，才动态改变
                        contentSizeText.setVisibility(View.VISIBLE);
                        if (1000 - length >= 0) {
                            contentSizeText.setText("剩余" + (1000 - length) / 2 + "字");
                            contentSizeText.setTextColor(context.getResources().getColor(R.color.color_font_more_gray));
                        } else {
                            contentSizeText.setText((1000 - length) / 2 + "");
                            contentSizeText.setTextColor(context.getResources().getColor(R.color.color_font_red));
                        }
                    } else {
                        contentSizeText.setVisibility(View.GONE);
                    }
                    // Updated on each character, so the value left after the loop reflects the
                    // whole text's weight.
                    if (1000 - length >= 0) {
                        contentOverLimit = false;
                    } else {
                        contentOverLimit = true;
                    }
                }
                if (isInputReady()) {
                    releaseButton.setEnabled(true);
                } else {
                    releaseButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        payBackLayout = findViewById(R.id.id_tv_pay_back_layout);
        rewardText = (TextView) findViewById(R.id.id_tv_pay_back);// 回报
        moneyEdit = (EditText) findViewById(R.id.id_etv_reword_money);// 金额
        moneyEdit.setOnEditorActionListener(this);
        // Clears a lone "." and caps the amount at two decimals and four integer digits. Examples:
        // "12.345" becomes "12.34", and "12345" becomes "1234" by removing the character at index
        // 4. A dot found first breaks the loop, so "1234.5" is kept.
        moneyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = moneyEdit.getText();
                int len = editable.length();
                if (len == 1 && s.charAt(0) == '.') {
                    moneyEdit.setText(null);
                } else {
                    for (int i = 0; i < len; i++) {
                        if (s.charAt(i) == '.') {
                            // 小数点后最多保留两位
                            if (len - i - 1 > 2) {
                                int selEndIndex = Selection.getSelectionEnd(editable);
                                String str = editable.toString();
                                String newStr = str.substring(0, i + 3);
                                moneyEdit.setText(newStr);
                                editable = moneyEdit.getText();
                                int newLen = editable.length();
                                if (selEndIndex > newLen) {
                                    selEndIndex = editable.length();
                                }
                                Selection.setSelection(editable, selEndIndex);
                            }
                            break;
                        }
                        // Reaching index 4 without a dot means a fifth integer digit; only that
                        // one character is removed, and the cursor moves to 4 if it was past the
                        // new end.
                        if (i >= 4) {
                            // 整数部分最多四位，删除多出的字符
                            int selEndIndex = Selection.getSelectionEnd(editable);
                            String str = editable.toString();
                            String initialPart = str.substring(0, i);
                            String newStr = initialPart + str.substring(i + 1, len);
                            moneyEdit.setText(newStr);
                            editable = moneyEdit.getText();
                            int newLen = editable.length();
                            if (selEndIndex > newLen) {
                                Selection.setSelection(editable, 4);
                            }
                            break;
                        }
                    }
                    // Readiness is checked only outside the lone-dot branch; after that setText,
                    // the watcher runs again on the emptied text.
                    if (isInputReady()) {
                        releaseButton.setEnabled(true);
                    } else {
                        releaseButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        moneyEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the touch still focuses the field; the flag lets the following
                // keyboard layout scroll to the field.
                needScrollOnLayout = true;
                return false;
            }
        });
        moneyEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        openCheckedView = findViewById(R.id.id_help_open_checked);
        // The post starts as public, matching publicProject.
        openCheckedView.setSelected(true);
        publicProject = true;
        progressView = findViewById(R.id.btn_progress);
        deadlineText = (TextView) findViewById(R.id.id_tv_deadline);// 截止时间
        moreImagesLayout = findViewById(R.id.id_help_layout_image_more);
        imageLayout1 = findViewById(R.id.id_help_image1_layout);
        imageLayout2 = findViewById(R.id.id_help_image2_layout);
        imageLayout3 = findViewById(R.id.id_help_image3_layout);
        imageLayout4 = findViewById(R.id.id_help_image4_layout);
        imageLayout5 = findViewById(R.id.id_help_image5_layout);
        imageLayout6 = findViewById(R.id.id_help_image6_layout);
        imageLayouts.add(imageLayout1);
        imageLayouts.add(imageLayout2);
        imageLayouts.add(imageLayout3);
        imageLayouts.add(imageLayout4);
        imageLayouts.add(imageLayout5);
        imageLayouts.add(imageLayout6);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageLayout1.getLayoutParams();
        // Slot height is a quarter of the screen width minus 32dp. Example: at 1080 px and density
        // 3, (1080 - 96) / 4 = 246 px. All six slots share this same params object.
        params.height = (dm.widthPixels - CommonUtils.dpToPx(this, 32)) / 4;
        imageLayout1.setLayoutParams(params);
        imageLayout2.setLayoutParams(params);
        imageLayout3.setLayoutParams(params);
        imageLayout4.setLayoutParams(params);
        imageLayout5.setLayoutParams(params);
        imageLayout6.setLayoutParams(params);
        imageView1 = (ImageView) findViewById(R.id.id_help_image1);
        imageView2 = (ImageView) findViewById(R.id.id_help_image2);
        imageView3 = (ImageView) findViewById(R.id.id_help_image3);
        imageView4 = (ImageView) findViewById(R.id.id_help_image4);
        imageView5 = (ImageView) findViewById(R.id.id_help_image5);
        imageView6 = (ImageView) findViewById(R.id.id_help_image6);
        imageViews.add(imageView1);
        imageViews.add(imageView2);
        imageViews.add(imageView3);
        imageViews.add(imageView4);
        imageViews.add(imageView5);
        imageViews.add(imageView6);
        deleteButton1 = (ImageView) findViewById(R.id.id_help_image1_del);
        deleteButton2 = (ImageView) findViewById(R.id.id_help_image2_del);
        deleteButton3 = (ImageView) findViewById(R.id.id_help_image3_del);
        deleteButton4 = (ImageView) findViewById(R.id.id_help_image4_del);
        deleteButton5 = (ImageView) findViewById(R.id.id_help_image5_del);
        deleteButton6 = (ImageView) findViewById(R.id.id_help_image6_del);
        deleteButtons.add(deleteButton1);
        deleteButtons.add(deleteButton2);
        deleteButtons.add(deleteButton3);
        deleteButtons.add(deleteButton4);
        deleteButtons.add(deleteButton5);
        deleteButtons.add(deleteButton6);
        // With no images, slot 0 shows the add icon and the other slots are hidden.
        refreshImages();
    }

    /**
     * Sends slot, delete, reward, deadline and public-toggle clicks to onClick; it needs the views
     * bound in showUpdateDialog.
     */
    protected void initHandler() {
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);
        imageView5.setOnClickListener(this);
        imageView6.setOnClickListener(this);
        deleteButton1.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);
        deleteButton3.setOnClickListener(this);
        deleteButton4.setOnClickListener(this);
        deleteButton5.setOnClickListener(this);
        deleteButton6.setOnClickListener(this);
        payBackLayout.setOnClickListener(this);
        deadlineText.setOnClickListener(this);
        rewardImage.setOnClickListener(this);
        openCheckedView.setOnClickListener(this);
    }

    private PopupMenu imageSourcePopup;

    /**
     * 初始化PopupWidow界面
     */
    protected void initPopups() {
        // Uses the current user's nick to find the camera directory, which onDestroy empties
        // again.
        tempPath = StorageUtils.getCameraImageDir(LoginManager.getInstance().getCurrentUser().getNick());
        deadlinePopup = new DatePopupWindow(this, System.currentTimeMillis());
        deadlinePopup.setDateSelectListener(this);
        // The readiness check runs on dismiss because onDateSelected only sets the deadline text.
        deadlinePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                String deadlineString = deadlineText.getText().toString();
                if (deadlineString != null && deadlineString.equals("")) {

                }
                if (isInputReady()) {
                    releaseButton.setEnabled(true);
                } else {
                    releaseButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * 拍照获取图片
     */
    public void takePhoto() {
        if (loadingDialog9 != null)
            loadingDialog9.dismiss();
        tempPath = ImageUtils2.startCameraCapture(this);
    }

    /**
     * 选择本地图片
     */
    public void pickFromAlbum() {
        if (loadingDialog9 != null)
            loadingDialog9.dismiss();
        // 图片选择
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", false);
        // Limits the picker to the free slots; for example, with 2 images the user may pick 4
        // more. The result comes back under request code 3.
        int maxCount = 6;
        if (imagePaths == null || imagePaths.size() == 0) {
            maxCount = 6;
        } else {
            maxCount = 6 - imagePaths.size();
        }
        intent.putExtra("max_select_count", maxCount);
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts RESULT_OK or 4001 as the result code, then branches on the request code.
        if (resultCode == RESULT_OK || resultCode == 4001) {
            switch (requestCode) {
                case 1:// 拍照
                    if (cameraFile != null) {
                        String imagePath = cameraFile.getAbsolutePath();
                        if (imagePath != null) {
                            if (imagePaths == null)
                                imagePaths = new ArrayList<String>();
                            // The copy is named under tempName so submitToService can find it; a
                            // null copy path is not added.
                            String imagePath2 = ImageUtils2.copyImage(imagePath, tempName);
                            if (imagePath2 != null)
                                imagePaths.add(imagePath2);
                        }
                        refreshImages();
                    }
                    break;
                case 2:// 从相册添加图片
                    // Reads the file path from the media store DATA column and adds it only if
                    // that path is not already listed.
                    Uri pictureUri = data.getData();
                    String[] projection = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getContentResolver().query(pictureUri, projection, null, null, null);
                    cursor.moveToFirst();
                    String imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                    cursor.close();
                    if (imagePaths.contains(imagePath)) {
                        showStatusToast("该图片已经添加", ToastUtils.ToastStatus.ERROR);
                    } else {
                        imagePaths.add(imagePath);
                        refreshImages();
                    }
                    break;
                case 3:
                    List<String> paths = data.getStringArrayListExtra("select_result");
                    if (paths != null) {
                        if (imagePaths == null)
                            imagePaths = new ArrayList<>();
                        for (int i = 0; i < paths.size(); i++) {
                            // Each selected file is copied and the copy's path is stored; entries
                            // whose copy fails are skipped.
                            String imagePath2 = ImageUtils2.copyImage(paths.get(i), tempName);
                            if (imagePath2 != null)
                                imagePaths.add(imagePath2);
                        }
                    }
                    refreshImages();
                    break;
                case 4:
                    // 4 is also the second argument passed to PaymentActivity.start in
                    // proceedToPayment.
                    submitToService();
                    break;
                case 4001:
                    // "无" clears both the label and reward, so only a money amount can then
                    // satisfy the reward rule.
                    reward = data.getStringExtra("com.way.jihuiduo.EXTRA_INFO1");
                    if (reward != null) {
                        if(reward.equals("无")){
                            rewardText.setText(null);
                            reward = null;
                        }else{
                            rewardText.setText(reward);
                        }
                    }
                    if (isInputReady()) {
                        releaseButton.setEnabled(true);
                    } else {
                        releaseButton.setEnabled(false);
                    }
                    break;
                case 7001:
                    if (tempPath != null) {
                        if (imagePaths == null)
                            imagePaths = new ArrayList<String>();
                        String imagePath2 = ImageUtils2.copyImage(tempPath, tempName);
                        if (imagePath2 != null)
                            imagePaths.add(imagePath2);
                    }
                    refreshImages();
                    break;
            }
        }
    }

    /** 查看图片 */
    private void showImageBrowser(int position) {
        String[] imageUris = null;
        int len = imagePaths.size();
        if (len > 0) {
            imageUris = new String[len];
            for (int i = 0; i < imagePaths.size(); i++) {
                imageUris[i] = "file://" + imagePaths.get(i);
            }
        }
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", imageUris);
        intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", position);
        context.startActivity(intent);
    }

    /**
     * The slot whose index equals the image count is the add slot and opens the source menu; slots
     * before it open the image browser.
     */
    private void onImageSlotClick(View v, int index) {
        if (imagePaths.size() == index) {// 添加图片
            if (imageSourcePopup == null) {
                imageSourcePopup = new PopupMenu(this);
            }
            // The menu is created once and reused; when CommonUtils.isEnabled returns false, a
            // null label is passed in place of the camera option.
            imageSourcePopup.setOptions(CommonUtils.isEnabled(this) ? "拍照" : null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拍照
                    takePhoto();
                }
            }, "从相册选择", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 从相册中选择图片
                    pickFromAlbum();
                }
            });
            imageSourcePopup.showAtLocation((View) findViewById(v.getId()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            showImageBrowser(index);
        }
    }

    /**
     * Deletes the file at the stored path and removes its entry; later images move down one slot
     * when refreshImages redraws.
     */
    private void deleteImage(int index) {
        if (imagePaths != null && imagePaths.size() > index) {
            String path = imagePaths.get(index);
            if (path != null) {
                File file = new File(path);
                file.delete();
            }
            imagePaths.remove(index);
            refreshImages();
        }
    }

    @Override
    public void onClick(View v) {
        // The bundle is used only by the reward case, and the keyboard is hidden before any click
        // is handled.
        Bundle bundle = new Bundle();
        CommonUtils.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.id_help_image1:
                onImageSlotClick(v, 0);
                break;
            case R.id.id_help_image1_del:
                deleteImage(0);
                break;
            case R.id.id_help_image2:
                onImageSlotClick(v, 1);
                break;
            case R.id.id_help_image2_del:
                deleteImage(1);
                break;
            case R.id.id_help_image3:
                onImageSlotClick(v, 2);
                break;
            case R.id.id_help_image3_del:
                deleteImage(2);
                break;
            case R.id.id_help_image4:
                onImageSlotClick(v, 3);
                break;
            case R.id.id_help_image4_del:
                deleteImage(3);
                break;
            case R.id.id_help_image5:
                onImageSlotClick(v, 4);
                break;
            case R.id.id_help_image5_del:
                deleteImage(4);
                break;
            case R.id.id_help_image6:
                onImageSlotClick(v, 5);
                break;
            case R.id.id_help_image6_del:
                deleteImage(5);
                break;
            case R.id.id_help_open_checked:
                if (publicProject) {
                    openCheckedView.setSelected(false);
                    publicProject = false;
                } else {
                    openCheckedView.setSelected(true);
                    publicProject = true;
                }
                break;
            case R.id.id_tv_deadline:
                deadlinePopup.showAtLocation((View) findViewById(v.getId()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.id_iv_reword_other:
            case R.id.id_tv_pay_back_layout:
                // Opens the reward screen with the current reward text and type; its answer
                // returns under request code 4001.
                Intent intent = new Intent();
                bundle.putString("com.way.jihuiduo.EXTRA_INFO1", rewardText.getText().toString());
                bundle.putInt("com.way.jihuiduo.EXTRA_INFO2", rewardType);
                intent.putExtras(bundle);
                intent.setClass(context, BangRewordSelectActivity.class);
                startActivityForResult(intent, 4001);
                break;
            case R.id.btn_picture:
                pickFromAlbum();
                break;
            case R.id.btn_take_picture:
                takePhoto();
                break;
        }
    }

    /**
     * Slots below the image count show the image and its delete button, the slot at the count
     * shows the add icon, and later slots are hidden. Example: with 2 images, slots 0–1 show
     * images, slot 2 shows the add icon, and slots 3–5 are hidden; with 6 images there is no add
     * slot.
     */
    private void refreshImages() {
        for (int i = 0; i < 6; i++) {
            if (imagePaths.size() > i) {
                String imageUri = "file://" + imagePaths.get(i);
                imageLayouts.get(i).setVisibility(View.VISIBLE);
                imageLoader.displayImage(imageUri, imageViews.get(i));
                deleteButtons.get(i).setVisibility(View.VISIBLE);
                imageViews.get(i).setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (imagePaths.size() == i) {
                imageLayouts.get(i).setVisibility(View.VISIBLE);
                imageViews.get(i).setImageDrawable(getResources().getDrawable(R.drawable.ic_add_image_normal));
                imageViews.get(i).setScaleType(ImageView.ScaleType.FIT_XY);
                deleteButtons.get(i).setVisibility(View.INVISIBLE);
            } else {
                imageLayouts.get(i).setVisibility(View.INVISIBLE);
                imageViews.get(i).setImageDrawable(getResources().getDrawable(R.drawable.ic_add_image_normal));
                imageViews.get(i).setScaleType(ImageView.ScaleType.FIT_XY);
                deleteButtons.get(i).setVisibility(View.INVISIBLE);
            }
        }
        // The extra layout is shown only when there are four or more images.
        if (imagePaths.size() < 4) {
            moreImagesLayout.setVisibility(View.GONE);
        } else {
            moreImagesLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDateSelected(String date) {
        deadlineText.setText(date);
    }

    /**
     * With an order number, it opens PaymentActivity with request code 4, the money in cents as a
     * string, the order number, the post id and mode 1; its result continues in onActivityResult.
     * Without one, the post is handed off at once.
     */
    public void proceedToPayment() {
        if (bangInfo != null) {
            if (bangInfo.getOrder_number() != null) {
                PaymentActivity.start(this, 4, String.valueOf(bangInfo.getMoney()), bangInfo.getOrder_number(), bangInfo.getBang_id(),
                        1);
                submitting = false;
            } else {
                submitToService();
            }
        }

    }

    private void submitToService() {
        CommonUtils.hideKeyboard(this);
        imagePaths = ImageUtils2.listImageFiles(tempName, bangInfo.getBang_id() + "");
        if (imagePaths != null && imagePaths.size() > 0) {
            if (imagePaths.size() > 0) {
                if (bangInfo.getImage() == null) {
                    bangInfo.setImage(new ArrayList<String>());
                }
                for (String path : imagePaths) {
                    bangInfo.getImage().add("file://" + path);
                }
            }
        }
        Intent intent = new Intent(this, CommonService.class);
        intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", 1);
        intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", bangInfo);
        intent.putExtra("com.way.jihuiduo.EXTRA_INFO3", imagePaths);
        startService(intent);
        submitting = false;
        returnResult();
    }

    /**
     * Attaches the current user as creator before returning the post with RESULT_OK and finishing.
     */
    private void returnResult() {
        Intent intent = new Intent();
        bangInfo.setCreate_user(LoginManager.getInstance().getCurrentUser());
        intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", bangInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A visible progress view means a request is already running, so a second call returns at
     * once. The background task calls ServerApi.submitReward and yields its JSON string, or null
     * when no API instance exists.
     */
    protected void createBangOnServer() {
        if (progressView.getVisibility() == View.VISIBLE) {
            LogUtils.logInfo("不能点击了。。。。。已经在查找中了。。");
            return;
        }
        executeTask(new AsyncTask<Void, Void, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            protected Object doInBackground(Void... params) {
                ServerApi api = ServerApi.getInstance(context);
                return api != null ? api.submitReward(bangInfo) : null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                progressView.setVisibility(View.GONE);
                // The same JSON is read twice: Gson fills Result_Http_Entity to check success, and
                // the raw JSONObject supplies the data fields.
                if (result != null) {
                    try {
                        String jsonStr = (String) result;
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        /** json转实体对象 */
                        Gson gson = new Gson();
                        Result_Http_Entity resultEntity = gson.fromJson(jsonStr, Result_Http_Entity.class);

                        if (resultEntity.isSuccess()) {
                            JSONObject data = null;
                            if (jsonObject.isNull("data")) {
                                data = null;
                            } else {
                                data = jsonObject.getJSONObject("data");
                            }
                            if (data != null) {
                                String bangId = null;
                                String order_number = null;
                                long money = 0l;
                                // A missing rewardId, orderNumber or money becomes null, null or
                                // 0; the server's money replaces the local amount before
                                // proceedToPayment.
                                if (data.isNull("rewardId")) {
                                    bangId = null;
                                } else {
                                    bangId = data.getString("rewardId");
                                }
                                if (data.isNull("orderNumber")) {
                                    order_number = null;
                                } else {
                                    order_number = data.getString("orderNumber");
                                }
                                if (data.isNull("money")) {
                                    money = 0l;
                                } else {
                                    money = data.getLong("money");
                                }
                                bangInfo.setBang_id(bangId);
                                if (order_number != null) {
                                    bangInfo.setOrder_number(order_number);
                                } else {
                                    bangInfo.setOrder_number(null);
                                }
                                if (money != 0) {
                                    bangInfo.setMoney(money);
                                } else {
                                    bangInfo.setMoney(0L);
                                }
                                proceedToPayment();
                            }
                        } else {
                            submitting = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        submitting = false;
                    }
                } else {
                    submitting = false;
                }
            }
        });
    }

    /**
     * Empties the current user's camera image directory; like initPopups, it needs a logged-in
     * user.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        StorageUtils.deleteContents(StorageUtils.getCameraImageDir(LoginManager.getInstance().getCurrentUser().getNick()));
    }

    /**
     * Done hides the keyboard; returning true consumes every editor action, including ones that
     * would move focus.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * A drag on the scroll view hides the keyboard; returning false lets the scroll go on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            CommonUtils.hideKeyboard(this);
        }
        return false;
    }

    /**
     * Plays a slide-out animation that pairs with the slide-in set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_no_anim, R.anim.umeng_socialize_slide_out_from_bottom);
    }
}
