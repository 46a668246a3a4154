/*
 * Shows and edits the signed-in user's profile (avatar, nickname, sex, age from a birthday, place,
 * description) and submits it to the server. Fields start from LoginManager's current user.
 * Popups, the camera, album and crop results in onActivityResult, and the description screen all
 * write back into the views. Each change calls refreshSubmitState, which posts to messageHandler
 * to enable or disable the submit button. Submitting validates the nickname, then a BackgroundTask
 * uploads any new avatar and sends UpdateUserRequest, whose reply arrives in onSuccess or
 * onFailure. The "state" and "type" extras choose a first-time completion mode or a plain edit
 * mode, which changes the layout, the required fields and where the screen goes after saving.
 */
package com.belvono.help.module.my.person;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.User;
import com.belvono.help.config.Constants;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.dialog.CommonDialog;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.UpdateUserRequest;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.v2.chat.ImService;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.maintab.MainActivity;
import com.belvono.help.module.my.helper.NicknameChecker;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.popupwindow.PickCityPopupWindow;
import com.belvono.help.popupwindow.PickDatePopupWindow;
import com.belvono.help.popupwindow.PopupMenu;
import com.belvono.help.popupwindow.SexPopupWindow;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ImageUtils2;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.InputLengthWatcher;
import com.belvono.help.views.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as its own listener for the sex, city and date popups, the nickname watcher and checker,
 * and the HTTP callback of UpdateUserRequest, so every result comes back into the methods of this
 * instance.
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener, HttpCallback,
        NicknameChecker.OnResultListener, PickCityPopupWindow.OnCitySelectedListener,
        PickDatePopupWindow.OnDateSelectedListener, SexPopupWindow.OnSexSelectedListener, InputLengthWatcher.OnInputListener {

    @ViewInject(R.id.head_image)
    CircleImageView headImage;

    @ViewInject(R.id.nickname_edit)
    EditText nicknameEdit;

    @ViewInject(R.id.sex_edit)
    TextView sexEdit;

    @ViewInject(R.id.age_edit)
    TextView ageEdit;

    @ViewInject(R.id.desc_edit)
    TextView descEdit;

    @ViewInject(R.id.current_place_edit)
    TextView currentPlaceEdit;


    @ViewInject(R.id.btn_progress)
    View progressView;

    @ViewInject(R.id.submit_btn)
    Button submitBtn;

    PopupMenu headImagePopup;

    SexPopupWindow sexPopup;

    com.belvono.help.popupwindow.PickCityPopupWindow addressPopup;
    com.belvono.help.popupwindow.PickDatePopupWindow birthdayPopup;

    /**
     * Set from ImageUtils2.startCameraCapture when the camera is chosen; isInfoChanged treats a
     * headPath equal to it as no avatar change.
     */
    private String cameraImagePath = null;//头像本地路径
    /**
     * Path of the avatar picked or cropped in this session, null until then. A non-empty value
     * makes submit upload the file, and first-time mode requires it.
     */
    private String headPath = null;//头像本地路径

    /**
     * Last decoded avatar bitmap, recycled in onDestroy.
     */
    Bitmap headBitmap;

    @ViewInject(R.id.next_layout)
    View nextLayout;

    @ViewInject(R.id.more_text)
    View moreTextView;

    /**
     * 0 means no date was picked here; only a non-zero value is written to the submitted user and
     * counted as a change.
     */
    long birthdayMillis = 0;
    boolean isMale;

    /**
     * Created on each valid submit; onSuccess reads its user to update LoginManager, and onDestroy
     * clears it.
     */
    UpdateUserRequest userInfoRequest;

    NicknameChecker nickNameHelper;

    /**
     * The "type" extra, compared with the Constants.InPersonState types to decide which fields to
     * prefill and where to go after a successful save.
     */
    private int stateType;
    /**
     * 标识是否由登陆注册页面跳转过度而来(个人资料会完署时的标识)
     */
    private boolean fromState = false;

    LoadingDialog loadingDialog7;

    /**
     * Applies UI updates on the handler's thread: what 0 carries a "state" boolean for the submit
     * button, what 1 carries a "text" error to toast, and 1025 is posted by the background submit
     * when building or sending the request throws.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String str = null;
            switch (msg.what) {
                case 0:
                    boolean flag = bundle.getBoolean("state");
                    if (flag) {
                        submitBtn.setEnabled(true);
                    } else {
                        submitBtn.setEnabled(false);
                    }
                    break;
                case 1:
                    str = bundle.getString("text");
                    // The two network error strings go through showToastOnce; any other message
                    // uses showToast.
                    if (str.equals(JHDApp.getAppContext().getString(R.string.network_error)) || str.equals(JHDApp.getAppContext().getString(R.string.bad_network))) {
                        ToastUtils.showToastOnce(JHDApp.getAppContext(), str + " ", false, ToastUtils.ToastStatus.ERROR);
                    } else {
                        ToastUtils.showToast(JHDApp.getAppContext(), str + " ", false, ToastUtils.ToastStatus.ERROR);
                    }
                    break;
                case 1025:
                    progressView.setVisibility(View.GONE);
                    ToastUtils.showToastOnce(JHDApp.getAppContext(), JHDApp.getAppContext().getString(R.string.operate_error), false, ToastUtils.ToastStatus.ERROR);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setHeaderTitle(getString(R.string.self_data));
        setContentView(R.layout.activity_self_information);

        // 获取界面跳转传来的数据
        if (getIntent() != null) {
            fromState = getIntent().getBooleanExtra("state", false);
            stateType = getIntent().getIntExtra("type", 0);
        }
        sexPopup = new SexPopupWindow(this, this);
        String areaCode = "";
        // Takes the last space-separated token of the stored domicile as the preselected area
        // code, e.g. "A B 123" gives "123", which matches the "address code" form that
        // onCitySelected writes.
        if (LoginManager.getInstance().getCurrentUser().getCurrentDomicile() != null) {
            areaCode = LoginManager.getInstance().getCurrentUser().getCurrentDomicile().split(" ")[LoginManager.getInstance().getCurrentUser().getCurrentDomicile().split(" ").length - 1];
        }
        addressPopup = new PickCityPopupWindow(this, this, areaCode.trim());
        // Injection must come before fillUserInfo and any use of the annotated views, which are
        // null until then.
        ViewUtils.inject(this);

        fillUserInfo();
        showUpdateDialog();

        // Registers the watcher with 18 and this activity as its listener, so onTextChanged and
        // afterTextChanged below run on nickname edits.
        InputLengthWatcher watcher = new InputLengthWatcher(18, nicknameEdit);
        nicknameEdit.addTextChangedListener(watcher);
        watcher.setOnInputListener(this);
        //检测昵称
        nickNameHelper = new NicknameChecker(this, LoginManager.getInstance().getCurrentUser());
        nickNameHelper.setNickEdit(nicknameEdit);

        loadingDialog7 = new LoadingDialog(this);

        // First-time mode hides the header back buttons and shows the large avatar with
        // next_layout hidden behind the more_text link; edit mode shows next_layout with the
        // normal avatar size.
        if (fromState) {
            hideHeaderLeftButtons();
            showBigHeadLayout();
        } else {
            nextLayout.setVisibility(View.VISIBLE);
            moreTextView.setVisibility(View.GONE);

            ViewGroup.LayoutParams params = headImage.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.person_head_image_width);
            params.width = (int) getResources().getDimension(R.dimen.person_head_image_width);
            headImage.setLayoutParams(params);
        }
    }

    /**
     * Sets the first-time layout: next_layout hidden, more_text shown, avatar at the big size, and
     * submit enabled without waiting for a change.
     */
    private void showBigHeadLayout() {
        nextLayout.setVisibility(View.GONE);
        moreTextView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = headImage.getLayoutParams();
        params.height = (int) getResources().getDimension(R.dimen.person_head_image_big_width);
        params.width = (int) getResources().getDimension(R.dimen.person_head_image_big_width);
        headImage.setLayoutParams(params);
        submitBtn.setEnabled(true);
    }

    @Override
    public void onClickLeft(View v) {  //返回左键控制
        // Asks before leaving when isInfoChanged reports edits; OK discards them and finishes,
        // Cancel keeps the screen.
        if (isInfoChanged()) {
            CommonDialog dialog = new CommonDialog(this);
            dialog.setupTwoButtonDialog(null, getString(R.string.info_not_save), getString(R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back action through the same unsaved-changes check.
        onClickLeft(null);
    }

    protected void showUpdateDialog() {
        // Builds the birthday picker around the stored birthday, passing the current year, the
        // year 70 before it and the birthday's year; in year Y with a birthday in year B the call
        // gets Y, Y - 70 and B.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(LoginManager.getInstance().getCurrentUser().getBirthday());
        int oldYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentYear = calendar.get(Calendar.YEAR);
        birthdayPopup = new PickDatePopupWindow(this, LoginManager.getInstance().getCurrentUser().getBirthday(), currentYear, currentYear - 70, oldYear);
        birthdayPopup.setOnDateSelectedListener(this);
        birthdayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    private void fillUserInfo() {
        // Copies the current user into the views, with null strings shown as "". Edit mode fills
        // everything, including the avatar through imageLoader. First-time mode never loads the
        // avatar, and the register type leaves all fields empty.
        User currentUser = LoginManager.getInstance().getCurrentUser();
        if (!fromState) {
            imageLoader.displayImage(currentUser.getHead() == null ? "" : currentUser.getHead(), headImage, BitmapUtils.avatar120DisplayOptions());
            nicknameEdit.setText(currentUser.getNick() == null ? "" : currentUser.getNick());
            if (!TextUtils.isEmpty(nicknameEdit.getText().toString())) {
                // Puts the cursor after the last character of the loaded nickname.
                nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
            }
            sexEdit.setText(currentUser.getGender(context));
            ageEdit.setText(currentUser.getAge() + "");
            currentPlaceEdit.setText(currentUser.getCurrentDomicile() == null ? "" : currentUser.getCurrentDomicile());
            descEdit.setText(currentUser.getDescription() == null ? "" : currentUser.getDescription());
        } else {
            //如果来自注册页面,则不显示头像，生日，等信息
            if (stateType == Constants.InPersonState.type_register.type) {
            } else {
                nicknameEdit.setText(currentUser.getNick() == null ? "" : currentUser.getNick());
                sexEdit.setText(currentUser.getGender(context));
                ageEdit.setText(currentUser.getAge() + "");
                currentPlaceEdit.setText(currentUser.getCurrentDomicile() == null ? "" : currentUser.getCurrentDomicile());
                descEdit.setText(currentUser.getDescription() == null ? "" : currentUser.getDescription());
            }
        }
    }

    // 拍照
    @OnClick(R.id.head_image)
    public void headImageClick(View view) {
        // Creates the avatar menu once and reuses it. Each click resets its buttons, passing a
        // null camera label when CommonUtils.isEnabled returns false, then hides the keyboard.
        if (headImagePopup == null) {
            headImagePopup = new PopupMenu(context);
        }
        headImagePopup.setButtons(CommonUtils.isEnabled(this) ? "拍照" : null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initHandler();
            }
        }, "从相册选取", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromAlbum();
            }
        });
        headImagePopup.showAtLocation((View) findViewById(R.id.head_image), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        CommonUtils.hideKeyboard(this);
    }

    //查看更多
    @OnClick(R.id.more_text)
    public void moreTextClick(View view) {
        // Expands the first-time layout to the full form with the normal avatar size, the same
        // state onCreate sets up in edit mode.
        nextLayout.setVisibility(View.VISIBLE);
        moreTextView.setVisibility(View.GONE);

        ViewGroup.LayoutParams params = headImage.getLayoutParams();
        params.height = (int) getResources().getDimension(R.dimen.person_head_image_width);
        params.width = (int) getResources().getDimension(R.dimen.person_head_image_width);
        headImage.setLayoutParams(params);
    }

    //提交按钮
    @OnClick(R.id.submit_btn)
    public void submitBtnClick(View view) {
        // Checks run in order: first-time requirements, then a pending request, then the nickname
        // rules. The first failure shows a toast, and nothing is sent.
        if (!checkRequiredFields()) return;
        // 0 is View.VISIBLE, so a shown progress view means a submit is already running, and
        // further clicks are ignored.
        if (progressView.getVisibility() == 0) {
            LogUtils.logInfo("不能点击了。。。。。已经在查找中了。。");
            return;
        }
        if (TextUtils.isEmpty(nicknameEdit.getText().toString())) {
            ToastUtils.showToast(context, getString(R.string.nick_name_not_empty) + " ", false, ToastUtils.ToastStatus.ERROR);
        } else if (!CommonUtils.isWidthAtLeast(4, nicknameEdit.getText().toString())) {//是否小于4
            ToastUtils.showToast(context, getString(R.string.nick_name_not_length) + " ", false, ToastUtils.ToastStatus.ERROR);
        } else if (CommonUtils.containsSpecialChar(nicknameEdit.getText().toString())) {
            ToastUtils.showToast(context, getString(R.string.nick_name_input_error) + " ", false, ToastUtils.ToastStatus.ERROR);
        } else if (CommonUtils.getDisplayWidth(nicknameEdit.getText().toString()) < 4) {
            ToastUtils.showToast(context, getString(R.string.nick_name_length_error) + " ", true, ToastUtils.ToastStatus.ERROR);
        } else {
            // The request gets this activity as its callback, so the reply lands in onSuccess or
            // onFailure.
            userInfoRequest = new UpdateUserRequest(this, LoginManager.getInstance().getAccessToken());
            new BackgroundTask() {
                @Override
                public void runResult() {
                    try {
                        // Changes go into the object returned by clone(), and onSuccess installs
                        // that object as LoginManager's current user.
                        User user = (User) LoginManager.getInstance().getCurrentUser().clone();
                        String headUrl;
                        // The avatar is uploaded first, inside the background task, and the
                        // returned URL goes on the clone. Without a picked file the head stays as
                        // cloned.
                        if (!TextUtils.isEmpty(headPath)) {
                            File file = new File(headPath);
                            if (file != null && file.exists()) {
                                ServerApi api =  ServerApi.getInstance(context);
                                headUrl = api.uploadPic(file, 11001);
                                user.setHead(headUrl);
                                Log.d("PersonInfo", "submitBtnClick headUrl=" + headUrl);
                            }
                        }

                        if (birthdayMillis != 0) {
                            user.setBirthday(birthdayMillis);
                        }
                        user.setNick(nicknameEdit.getText().toString());
                        user.setGender(context, sexEdit.getText().toString());
                        try {
                            // An empty age becomes 0; text that fails to parse leaves the cloned
                            // age, and the submit continues.
                            if (ageEdit.getText().toString().equals("")) {
                                user.setAge(0);
                            } else {
                                user.setAge(Integer.parseInt(ageEdit.getText().toString()));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        user.setCurrentDomicile(currentPlaceEdit.getText().toString());
                        user.setDescription(descEdit.getText().toString());
                        userInfoRequest.setUser(user);
                        userInfoRequest.send(userInfoRequest.requestType);
                    } catch (Exception e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(1025);
                    }
                }
            }.startTask();
            // Shown on the UI thread right after the task starts; this is the visibility the
            // pending check above reads.
            progressView.setVisibility(View.VISIBLE);
        }
    }

    //地址
    @OnClick(R.id.current_place_edit)
    public void currentPlaceClick(View view) {
        // showAtLocation uses the anchor only for its window, so the popup appears at the bottom
        // center whatever view is passed.
        addressPopup.showAtLocation((View) findViewById(R.id.sex_edit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        CommonUtils.hideKeyboard(this);
    }

    //性别
    @OnClick(R.id.sex_edit)
    public void selectSex(View v) {
        sexPopup.showAtLocation((View) findViewById(R.id.sex_edit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        CommonUtils.hideKeyboard(this);
    }

    //年龄
    @OnClick(R.id.age_edit)
    public void selectAge(View view) {
        birthdayPopup.showAtLocation((View) findViewById(view.getId()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        CommonUtils.hideKeyboard(this);
    }

    //个人简介
    @OnClick(R.id.desc_edit)
    public void descText(View view) {
        // Opens the description editor with the current text; the result comes back under request
        // code 10045 in onActivityResult.
        Intent intent = new Intent(this, PersonWriteDescActivity.class);
        intent.putExtra("desc", descEdit.getText().toString());
        startActivityForResult(intent, 10045);
    }

    /**
     * 去掉字符串中的所有空格。
     */
    public static String stripSpaces(String input) {
        // Removes only the ASCII space character, not tabs or other whitespace; e.g. "a b  c"
        // becomes "abc".
        Pattern pattern = Pattern.compile("[ ]");
        Matcher matcher = pattern.matcher(input);
        return matcher.replaceAll("");
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Strips emoji and spaces from the whole nickname. When that changes the text, setText
        // fires this callback again, but the second pass finds nothing to strip and stops. The
        // cursor goes back to the edit position start.
        String nick = nicknameEdit.getText().toString();
        String newStr = stripSpaces(CommonUtils.removeEmoji(nick));
        if (!nick.equals(newStr)) {
            nicknameEdit.setText(newStr);
            nicknameEdit.setSelection(start);
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> result) {
        Log.d("PeronInfo", "requestResultSuccess result = " + result);

        try {
            // Hides progress first, then parses the body twice: Gson into Result_Http_Entity for
            // the success flag and message, and JSONObject to pull "data" as a User.
            progressView.setVisibility(View.GONE);
            Gson gson = new Gson();
            Result_Http_Entity object = gson.fromJson(result.result, Result_Http_Entity.class);
            if (object.isSuccess()) {
                JSONObject jsonObject = new JSONObject(result.result);
                String personStr = jsonObject.getString("data");
                User user = gson.fromJson(personStr, User.class);
                // Only the head URL is taken from the server's user; every other field comes from
                // the clone that was sent.
                userInfoRequest.user.setHead(user.getHead());
                // 并存储到内存中
                LoginManager.getInstance().setCurrentUser(userInfoRequest.user);
                //服务器返回并解析成功後更新聊天服务器
                ImService.getInstance().updateNickname(LoginManager.getInstance().getCurrentUser().nick);
                // Builds a Msg of type 3 and hands it to MessageCenter.handleMessage after the
                // user is stored.
                MessageCenter messageManager = JHDApp.getInstance().getMessageManager();
                Msg message = messageManager.createMessage();
                message.type = 3;
                Message msg = new Message();
                msg.obj = message;
                messageManager.handleMessage(msg);

                // In first-time mode, register and login go on to MainActivity, auto-login only
                // finishes, and any other type only shows the toast. Edit mode shows edit_success
                // and finishes.
                if (fromState) {
                    ToastUtils.showToast(JHDApp.getAppContext(), getString(R.string.success) + " ", false, ToastUtils.ToastStatus.OK);
                    if (stateType == Constants.InPersonState.type_register.type) {
                        startActivity(new Intent(this, MainActivity.class));
                        finish();

                    } else if (stateType == Constants.InPersonState.type_login.type) {
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    } else if (stateType == Constants.InPersonState.type_autoLogin.type) {
                        finish();
                    }
                } else {
                    ToastUtils.showToast(JHDApp.getAppContext(), getString(R.string.edit_success) + " ", false, ToastUtils.ToastStatus.OK);
                    finish();
                }
            } else {
                // A server-side failure forwards the server's msg to the handler as message 1.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("text", object.getMsg());
                message.setData(bundle);
                message.what = 1;
                messageHandler.sendMessage(message);
            }

        } catch (Exception e) {
            // Parsing or navigation errors show server_error; the finally block still dismisses
            // the loading dialog.
            e.printStackTrace();
            ToastUtils.showToastOnce(JHDApp.getAppContext(), getString(R.string.server_error) + " ", false, ToastUtils.ToastStatus.ERROR);
        } finally {
            loadingDialog7.dismiss();
        }
    }

    @Override
    public void onResult(boolean rs) {
        // Re-evaluates the submit button from isInfoChanged, whatever the checker's result was.
        refreshSubmitState(true);
    }

    @Override
    public void onSexSelected(int type) {
        // 1 and 2 set the text and isMale; 3 only dismisses the popup. Every value, including
        // unknown ones, then refreshes the button with the change check.
        switch (type) {
            case 1:
                sexEdit.setText(getString(R.string.man));
                isMale = true;
                break;
            case 2:
                sexEdit.setText(getString(R.string.woman));
                isMale = false;
                break;
            case 3:
                sexPopup.dismiss();
                break;
        }
        refreshSubmitState(true);
    }

    @Override
    public void onDateSelected(String date) {
        // Parses the picked date with CommonUtils.datePattern. A future date is clamped to now
        // with age 0; otherwise the age is CommonUtils.yearsSince of the date. The button is then
        // enabled without a change check.
        birthdayMillis = CommonUtils.parseTimeMillis(date, CommonUtils.datePattern);
        if (System.currentTimeMillis() < birthdayMillis) {
            birthdayMillis = System.currentTimeMillis();
            ageEdit.setText("0");
        } else {
            ageEdit.setText(CommonUtils.yearsSince(date) + "");
        }
        refreshSubmitState(false);
    }

    @Override
    public void finish() {
        super.finish();
        // Only first-time auto-login mode swaps in the activity_top_out exit animation, called
        // right after super.finish.
        if (fromState && stateType == Constants.InPersonState.type_autoLogin.type) {
            overridePendingTransition(0, R.anim.activity_top_out);
        }
    }

    @Override
    public void onCitySelected(String address, String code) {
        // Stores "address code". Once saved as the domicile, its last token is what onCreate reads
        // back as the area code, e.g. "X 123" yields "123".
        currentPlaceEdit.setText(address + " " + code);
        refreshSubmitState(false);
    }

    public void refreshSubmitState(boolean checkNickState) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // With checkNickState false the button is always enabled; with true it follows
        // isInfoChanged. The value is posted to messageHandler and applied on its thread.
        bundle.putBoolean("state", checkNickState ? (isInfoChanged() ? true : false) : true);
        msg.setData(bundle);
        msg.what = 0;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        userInfoRequest = null;
        if (headBitmap != null) {
            headBitmap.recycle();
            headBitmap = null;
        }
        // Pending handler messages are dropped, so none touch the views after destruction.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //提交按钮点击控制
    @Override
    public void afterTextChanged(Editable s) {
        // Each nickname edit runs the checker, whose result comes back through onResult.
        nickNameHelper.checkNick(nicknameEdit.getText().toString());
        nickNameHelper.setKeyword(nicknameEdit.getText().toString());
    }

    private boolean checkRequiredFields() {
        // Only first-time mode has required fields: an avatar picked in this session and a
        // non-empty nickname.
        if (fromState) {
            if (TextUtils.isEmpty(headPath)) {
                ToastUtils.showToast(this, getString(R.string.head_upload),
                        false, ToastUtils.ToastStatus.ERROR);
                return false;
            }
            if (TextUtils.isEmpty(nicknameEdit.getText().toString())) {
                ToastUtils.showToast(this,
                        getString(R.string.nick_name_length_error), false, ToastUtils.ToastStatus.ERROR);
                return false;
            }
        }
        return true;
    }

    private boolean isInfoChanged() {
        // Any avatar path chosen here that differs from cameraImagePath counts as a change.
        if (headPath != null && !headPath.equals(cameraImagePath)) {
            return true;
        }
        // Compares each field with the stored user. Since equals(null) is false, a null stored
        // nickname, domicile or description counts as changed against any text. An empty place
        // never counts, and birthdayMillis counts only when a date was picked.
        if (!nicknameEdit.getText().toString().equals(LoginManager.getInstance().getCurrentUser().getNick())
                || !sexEdit.getText().toString().equals(LoginManager.getInstance().getCurrentUser().getGender(this))
                || !ageEdit.getText().toString().equals(LoginManager.getInstance().getCurrentUser().getAge() + "")
                || (birthdayMillis != 0 && birthdayMillis != LoginManager.getInstance().getCurrentUser().getBirthday())
                || (!currentPlaceEdit.getText().toString().equals(LoginManager.getInstance().getCurrentUser().getCurrentDomicile()) && !currentPlaceEdit.getText().toString().equals(""))
                || !descEdit.getText().toString().equals(LoginManager.getInstance().getCurrentUser().getDescription())) {
            return true;
        }
        return false;
    }


    @Override
    public void onFailure(HttpException error, String msg) {
        // Network failure: hides progress and passes the library message to the handler as message
        // 1.
        loadingDialog7.dismiss();
        progressView.setVisibility(View.GONE);
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("text", msg);
        message.setData(bundle);
        message.what = 1;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {

    }

    @Override
    public void onStart3() {

    }

    @Override
    public void onClick(View v) {
        // Handles the picture buttons by id with the same actions as the avatar menu.
        switch (v.getId()) {
            case R.id.btn_picture: // 从相册选取
                pickFromAlbum();
                break;
            case R.id.btn_take_picture: // 拍照
                initHandler();
                break;
        }
    }

    // 拍照
    public void initHandler() {

        if (headImagePopup != null) headImagePopup.dismiss();

        // Remembers the path returned by startCameraCapture; the capture result arrives as request
        // code 7001.
        cameraImagePath = ImageUtils2.startCameraCapture(this);

    }

    // 从相册选择图片
    public void pickFromAlbum() {

        if (headImagePopup != null) headImagePopup.dismiss();

        // Selected paths come back under 7000 as the "select_result" list.
        ImageUtils2.pickImage(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // 从相册选择图片
            case 7000:

                if (resultCode == RESULT_OK) {

                    // Only the first selected path is used. Oversized images go to cropping;
                    // others become the avatar directly and set headPath.
                    List<String> pathlist = intent.getStringArrayListExtra("select_result");

                    if (pathlist != null) {

                        // 判断 一张图片是否过大
                        boolean isOversized = ImageUtils2.isOversized(pathlist.get(0));

                        if (isOversized) {
                            ImageUtils2.startCrop(this, this, pathlist.get(0));
                        } else {
                            if (pathlist != null) {
                                headPath = pathlist.get(0);
                                headBitmap = BitmapFactory.decodeFile(pathlist.get(0));
                                headImage.setImageBitmap(headBitmap); //头像设置
                                refreshSubmitState(true);
                            }
                        }
                    }
                }

                break;

            // 拍照
            case 7001:

                if (resultCode == RESULT_OK) {
                    // The capture path is read back from preferences under "CameraImagePath", not
                    // from the field, and when present is sent to crop.
                    String cameraImagePath = (String) PreferenceHelper.getValue(this, "CameraImagePath", null);
                    if (cameraImagePath != null) {
                        ImageUtils2.startCrop(this, this, cameraImagePath);
                    }
                }

                break;

            // 图片裁剪返回
            case 7002:

                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        // A crop result sets headPath, so it is uploaded on submit and counted by
                        // isInfoChanged.
                        String newPath = intent.getStringExtra("path");
                        if (newPath == null) return;
                        headBitmap = BitmapFactory.decodeFile(newPath);
                        headImage.setImageBitmap(headBitmap);
                        headPath = newPath;
                        refreshSubmitState(true); // 更新按钮状态
                    }

                }
                break;

            // 图片剪切
            case 7003:

                if (resultCode == RESULT_OK) {
                    // This branch only updates the displayed bitmap; headPath and the submit
                    // button are left as they were.
                    String newPath = intent.getStringExtra("path");
                    if (newPath == null) return;
                    headBitmap = BitmapFactory.decodeFile(newPath);
                    headImage.setImageBitmap(headBitmap);
                }

                break;
            case 10045:
                // There is no resultCode check. PersonWriteDescActivity returns result code 10045
                // with the text, and a back press returns no intent, which this null check skips.
                if (intent != null) {
                    String s = intent.getStringExtra("desc");
                    if (s != null) {
                        descEdit.setText(s);
                        refreshSubmitState(true);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //如果不是从欢迎也跳转过来，则正常执行其父类操作（结束当前Activity）
                if (fromState) {
                    return false;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
