/*
 * Shows a dialog-styled Activity for three cases, chosen by the "type" extra: a sign-out notice, a
 * failed-publish retry prompt, and a new-version prompt built from an Upgrade extra. The static
 * startWith* methods launch it in a new task. onNewIntent stores the newest Intent and onResume
 * rereads it, so a later launch replaces what is shown. On each resume, readIntentExtras() sets
 * type, applyTypeVisibility() inflates the matching ViewStub and looks up its views, and
 * bindContent() fills those views, so this order must hold. handleConfirm() and onBackPressed()
 * branch on the same type.
 */
package com.belvono.help.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.Upgrade;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.my.helper.LogoutCallback;
import com.belvono.help.service.CommonService;
import com.belvono.help.utils.ToastUtils;

/**
 * 提示Activity，主要用于被踢时提示用户重新登录,需要在AndroidManifest.xml 静态注册
 */
public class KickAlertDialog extends Activity implements View.OnClickListener {

    /**
     * 弹出框的类型
     */
    private int type = -1;
    /**
     * Used only for the failed-publish case, where it is handed to CommonService on confirm; it
     * may be null when the screen was launched through startWithType.
     */
    private ArticleInfo articleInfo;
    /**
     * Set in bindContent for the upgrade type. handleConfirm and onBackPressed read it, so both
     * rely on bindContent having run first.
     */
    private Upgrade upgrade;

    private View dividerLine;
    private Button confirmButton;
    private Button cancelButton;

    private TextView titleView, messageView;
    private ViewStub commonStub;
    private ViewStub upgradeStub;

    /**
     * Records whether each ViewStub was inflated, since a ViewStub can be inflated only once;
     * later resumes toggle visibility instead.
     */
    private boolean upgradeInflated;
    private boolean commonInflated;
    private View commonLayout;
    private View upgradeLayout;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fade-in when the screen opens; the finish() override applies the matching fade-out.
        overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.activity_no_anim);
        setContentView(R.layout.activity_kick_main);
        commonStub = (ViewStub) findViewById(R.id.vs_common);
        upgradeStub = (ViewStub) findViewById(R.id.vs_upgrade);

    }

    @Override
    protected void onResume() {
        super.onResume();
        readIntentExtras();
        applyTypeVisibility();
        bindContent();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that no child view handled, so touches on the dimmed area never
        // reach Activity's default handling and cannot close the screen.
        return true;
    }

    /**
     * Shows the layout for the current type and hides the other one. Once a stub is inflated,
     * ViewStub.setVisibility() applies to the inflated view, so calling it on the stub still shows
     * or hides that layout. For any other type, root stays the window's decor view and the lookups
     * below search the whole window.
     */
    private void applyTypeVisibility() {
        View root = getWindow().getDecorView();
        switch (type) {
            case TYPE_KICKED:
            case TYPE_SEND_FAIL:
                if (!commonInflated) {
                    commonLayout = commonStub.inflate();
                    commonInflated = true;
                } else
                    commonStub.setVisibility(View.VISIBLE);
                if (upgradeInflated)
                    upgradeStub.setVisibility(View.GONE);
                root = commonLayout;

                break;
            case TYPE_UPGRADE_INFO:
                if (!upgradeInflated) {
                    upgradeLayout = upgradeStub.inflate();
                    upgradeInflated = true;
                } else
                    upgradeStub.setVisibility(View.VISIBLE);
                // The progress bar is looked up only from the upgrade layout, so it is set only
                // for that type.
                progressBar = (ProgressBar) upgradeLayout.findViewById(R.id.progress_bar);
                if (commonInflated)
                    commonStub.setVisibility(View.GONE);
                root = upgradeLayout;

                break;
            default:
                break;
        }

        titleView = (TextView) root.findViewById(R.id.tv_title);
        dividerLine = root.findViewById(R.id.line);
        messageView = (TextView) root.findViewById(R.id.tv_message);

        cancelButton = (Button) root.findViewById(R.id.btn_cancel);
        confirmButton = (Button) root.findViewById(R.id.btn_confirm);

        // Listeners are set again on every resume, because after a type change the buttons may
        // come from the other layout.
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() in onResume would still return the first launch's extras,
        // and the old content would be shown again.
        setIntent(intent);
    }

    private void bindContent() {
        switch (type) {
            case TYPE_KICKED:
                // 被踢, 退出
                titleView.setText("下线通知");
                messageView.setText("您的账号已经在其它地方登录,请注意账号安全");
                dividerLine.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                confirmButton.setBackgroundResource(R.drawable.dialog_button_only);

                // Sign-out happens as soon as the notice is bound, not on confirm. Because this
                // runs on each resume, it repeats whenever the screen returns to the front.
                logoutAccount();
                break;
            case TYPE_SEND_FAIL:
                // 提示发布失败
                titleView.setText("提示");
                messageView.setText("发布失败，是否重新发布?");
                dividerLine.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);

                break;
            case TYPE_UPGRADE_INFO:
                // 检测到新版本,提示升级
                upgrade = (Upgrade) getIntent().getSerializableExtra("upgrade");
                if (upgrade == null) {
                    // There is no upgrade data to show, so the screen closes, and the return skips
                    // the calls below that would dereference null.
                    finish();
                    return;
                }
                titleView.setText(upgrade.getTitle());
                titleView.setMovementMethod(ScrollingMovementMethod.getInstance());
                messageView.setText(upgrade.getVersionDescription());
                confirmButton.setText(upgrade.getBtnDescription());
                int isUpdate = upgrade.getIsUpdate();
                // isUpdate 1 shows confirm and cancel, 2 is a forced upgrade with confirm only,
                // and any other value closes the screen. For example, with isUpdate 2 the cancel
                // button is hidden and onBackPressed also ignores back, so confirm is the only
                // control left.
                if (isUpdate == 1) {
                    // 普通
                    confirmButton.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                } else if (isUpdate == 2) {
                    //强制
                    confirmButton.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;

            default:
                //非法类型
                throw new IllegalArgumentException("参数异常");
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // -1 means the extra was absent, and in that case the screen is asked to finish.
        type = intent.getIntExtra("type", -1);
        articleInfo = (ArticleInfo) intent.getSerializableExtra("articleInfo");
        if (-1 == type) {
            finish();
        }
    }

    /**
     * 参数type:弹出框的类型
     */
    private static final String PARAM_TYPE = "type";

    /**
     * These are the codes expected in the type extra; they are private, so outside callers pass
     * the raw values 1, 2 or 3.
     */
    private static final int TYPE_KICKED = 1;//被踢
    private static final int TYPE_SEND_FAIL = 2;//重新发布
    private static final int TYPE_UPGRADE_INFO = 3;//检测新版本

    public static final void startWithType(Context context, int type) {
        Intent intent = new Intent(context, KickAlertDialog.class);
        intent.putExtra(PARAM_TYPE, type);
        // NEW_TASK lets a context that is not an Activity, such as a service or the application
        // context, start this Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Used for the failed-publish prompt, so that the article can be passed back to CommonService
     * on confirm.
     */
    public static final void startWithArticle(Context context, int type, ArticleInfo articleInfo) {
        Intent intent = new Intent(context, KickAlertDialog.class);
        intent.putExtra(PARAM_TYPE, type);
        intent.putExtra("articleInfo", articleInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * type should be the upgrade code here; if upgrade is null, bindContent closes the screen.
     */
    public static final void startWithUpgrade(Context context, int type, Upgrade upgrade) {
        Intent intent = new Intent(context, KickAlertDialog.class);
        intent.putExtra(PARAM_TYPE, type);
        intent.putExtra("upgrade", upgrade);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 退出当前账号
     */
    public void logoutAccount() {
        LogoutCallback.logout();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                handleConfirm();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    /**
     * 点击确定按钮
     */
    private void handleConfirm() {
        switch (type) {
            case TYPE_KICKED:
                finish();
                // finish() runs first so this screen closes before LoginActivity opens;
                // LoginActivity receives a string resource and an error toast status.
                LoginActivity.startMainWithKick(this, JHDApp.getAppContext().getString(R.string.login_past_time), ToastUtils.ToastStatus.ERROR);
                break;
            case TYPE_SEND_FAIL:
                finish();
                // The numeric extra 9 and the stored article are passed unchanged to CommonService
                // as extras.
                startCommonService();
                break;
            case TYPE_UPGRADE_INFO:

                // The screen stays open after the link is opened, and a null URL makes confirm do
                // nothing.
                String url = upgrade.getDownloadUrl();
                if (url != null) {
                    openUrl(url);
                }
                break;
        }
    }

    private void openUrl(String url) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // resolveActivity returns null when no app can view the URI, and startActivity would
        // otherwise throw ActivityNotFoundException. The chooser lets the user pick which browser
        // to use.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "请选择浏览器"));
        }
    }

    private void startCommonService() {
        Intent intent = new Intent(this, CommonService.class);
        intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", 9);
        intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", articleInfo);
        startService(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every close path, including the button handlers and the finish() calls made
        // while setting up.
        overridePendingTransition(R.anim.umeng_socialize_fade_in,
                R.anim.umeng_socialize_fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back works only for a non-forced upgrade prompt. For example, type 3 with isUpdate 1
        // closes on back, while types 1 and 2, or isUpdate 2, ignore it.
        if (type != TYPE_UPGRADE_INFO || upgrade.getIsUpdate() == 2)
            return;
        super.onBackPressed();

    }
}
