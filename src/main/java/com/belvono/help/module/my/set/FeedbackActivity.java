/*
 * Collects free-text feedback, posts it with the user's access token through FeedbackRequest, and
 * on a reply with code "200" also sends the same text as an IM message before closing. An
 * InputLengthWatcher over the input forwards text changes to this activity as its Listener, which
 * strips emoji and percent signs and toggles the submit button. The visibility of progressView
 * serves as the in-flight flag: submitClick shows it and both callbacks hide it.
 */
package com.belvono.help.module.my.set;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.belvono.help.R;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.FeedbackRequest;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.v2.bean.ExtendMessage;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.InputLengthWatcher;
import com.belvono.help.views.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity implements HttpCallback, InputLengthWatcher.Listener {

    /**
     * 反馈信息
     */
    @ViewInject(R.id.feedback_edittext)
    EditText feedbackInput;

    /**
     * 提交按钮
     */
    @ViewInject(R.id.submit_btn)
    Button submitButton;

    LoadingDialog progressDialog;

    @ViewInject(R.id.btn_progress)
    View progressView;

    FeedbackRequest feedbackRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(getString(R.string.feedback));
        setContentView(R.layout.activity_feedback);
        // Injection must follow setContentView, and the watcher below needs feedbackInput already
        // bound.
        ViewUtils.inject(this);
        progressDialog = new LoadingDialog(this);
        InputLengthWatcher inputLengthWatcher = new InputLengthWatcher(1000, feedbackInput);
        inputLengthWatcher.setListener(this);
        feedbackInput.addTextChangedListener(inputLengthWatcher);
    }

    /**
     * 提交按钮
     */
    @OnClick(R.id.submit_btn)
    public void submitClick(View v) {
        // A visible progress view means a post is in flight, so further taps are ignored until a
        // callback hides it.
        if (progressView.getVisibility() == View.VISIBLE) {
            LogUtils.logInfo("不能点击了。。。。。已经在查找中了。。");
            return;
        }


        // Only length zero is rejected, so text of spaces alone is still posted.
        if (!TextUtils.isEmpty(feedbackInput.getText().toString())) {
            feedbackRequest = new FeedbackRequest(this, feedbackInput.getText().toString(), LoginManager.getInstance().getAccessToken());
            feedbackRequest.send(feedbackRequest.requestType);
            progressView.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.showCenterToast(context, getString(R.string.feedback_hint_text) + " ", false, ToastUtils.ToastStatus.ERROR);
        }


    }


    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        progressDialog.dismiss();
        // Hiding is posted to the view's queue so it runs on the UI thread.
        progressView.post(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
            }
        });

        Gson gson = new Gson();
        Result_Http_Entity entity = gson.fromJson(responseInfo.result, Result_Http_Entity.class);
        // Success is decided by the code string being exactly "200".
        if (entity.getCode().equals("200")) {
            ToastUtils.showCenterToast(context, getString(R.string.feedback_success) + " ", false, ToastUtils.ToastStatus.OK);
            // The IM copy reads the text still in the field, so it is sent before finish closes
            // the screen.
            showUpdateDialog();
            this.finish();
        } else {
            ToastUtils.showCenterToast(context, entity.msg + " ", false, ToastUtils.ToastStatus.ERROR);
        }
    }

    private void showUpdateDialog() {
        // Wraps a text message addressed to the account "9999" with ExtendMessage and hands it to
        // the EMClient chat manager.
        EMMessage message = ExtendMessage.createExtendMessage(EMMessage.createTxtSendMessage(feedbackInput.getText().toString(), "9999"));
        EMClient.getInstance().chatManager().sendMessage(message);
    }


    @Override
    public void onFailure(HttpException error, final String msg) {

        progressView.post(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);

            }
        });

        // Network errors get a top toast and leave the loading dialog as is; any other message is
        // centred and dismisses it.
        if (msg.equals(getString(R.string.network_error)) || msg.equals(getString(R.string.bad_network))) {
            ToastUtils.showTopToast(context, msg + " ", false, ToastUtils.ToastStatus.ERROR);
        } else {
            ToastUtils.showCenterToast(context, msg + " ", false, ToastUtils.ToastStatus.ERROR);
            progressDialog.dismiss();
        }
    }


    @Override
    public void onStart3() {

    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Emoji are removed first, then percent signs; the field is reset only when something was
        // stripped, so the re-entrant callback finds nothing to change.
        String string = feedbackInput.getText().toString();
        String emoji = CommonUtils.removeEmoji(string);
        String afterTF = removePercentSign(emoji);
        if (!string.equals(afterTF)) {
            feedbackInput.setText(afterTF);

        }
        // The caret is moved to the end on every change, even when nothing was filtered.
        feedbackInput.setSelection(feedbackInput.getText().length());
    }

    /**
     * 去除百分号
     */
    private String removePercentSign(String s) {
        // The character class matches a single percent sign and replaceAll removes every match, so
        // "a%b%" becomes "ab".
        String regex = "[%]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(s);

        return m.replaceAll("");

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button follows the field: empty text disables it, any character enables it.
        if (TextUtils.isEmpty(s.toString()))
            submitButton.setEnabled(false);
        else submitButton.setEnabled(true);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
