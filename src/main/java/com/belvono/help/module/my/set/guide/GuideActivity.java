/*
 * About screen that shows the app version from the package info and the launcher icon with rounded
 * corners. Each row launches another screen or link: the in-app guide, process,
 * content-management, payment and appeal screens, web addresses from string resources, or an app
 * store entry for this package.
 */
package com.belvono.help.module.my.set.guide;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.welcome.NewGuideActivity;
import com.belvono.help.service.CommonService;
import com.belvono.help.utils.NetworkUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class GuideActivity extends BaseActivity {

    @ViewInject(R.id.head_image)
    RoundImageView headImage;
    @ViewInject(R.id.app_version_text)
    TextView appVersionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewUtils.inject(this);
        setHeaderTitle(getString(R.string.about_maiquan_feedback));
        try {
            // versionName comes from the installed package; if the lookup fails, the version text
            // keeps the layout's value.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionText.setText(getString(R.string.version) + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        headImage.setRoundedBitmap(b, 20);
        b.recycle();
    }

    //评价麦圈
    @OnClick(R.id.evaluation_layout)
    public void evaluationClick(View v) {
        try {
            // A market: link for this package lets any installed store app open the entry.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Some hosts do not throw when nothing handles the link; the same message shows then.
            if (intent.resolveActivity(getPackageManager()) == null) {
                showStatusToast("你还没有安装任何一款应用商店", ToastUtils.ToastStatus.ERROR);
                return;
            }
            startActivity(intent);

            // After the store opens, CommonService is started with EXTRA_INFO1 = 6 and EXTRA_INFO2
            // = 0; when no store is found the method returns earlier, so the service is not
            // started then.
            Intent intent1 = new Intent(this, CommonService.class);
            intent1.putExtra("com.way.jihuiduo.EXTRA_INFO1", 6);
            intent1.putExtra("com.way.jihuiduo.EXTRA_INFO2", 0);
            startService(intent1);
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
                // Hosts that do throw land here; only the no-handler message shows the toast, and
                // other errors are just logged.
                if (e.getMessage().contains("No Activity found to handle Intent")) {
                    showStatusToast("你还没有安装任何一款应用商店", ToastUtils.ToastStatus.ERROR);
                }
            }
        }
    }

    //使用向导
    @OnClick(R.id.welcome_layout)
    public void welcomeClick(View v) {
        Intent intent = new Intent(this, NewGuideActivity.class);
        Bundle mBundle = new Bundle();
        // Passes 1 under EXTRA_INFO1 as a Serializable in a Bundle for NewGuideActivity to read.
        mBundle.putSerializable("com.way.jihuiduo.EXTRA_INFO1", 1);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    //麦圈流程
    @OnClick(R.id.process_layout)
    public void processClick(View v) {
        startActivity(new Intent(this, ProcessExplainActivity.class));
    }

    //为什么会有内容管理
    @OnClick(R.id.copyright_layout)
    public void contentManagerClick(View v) {
        startActivity(new Intent(this, ContentManagerActivity.class));
    }

    //内容版权声明
    @OnClick(R.id.content_manager_layout)
    public void copyrightClick(View v) {
        Intent intent = new Intent(this, ContentManagerActivity.class);
        intent.putExtra("from", true);
        startActivity(intent);
    }

    //支付问题及退款
    @OnClick(R.id.pay_question_layout)
    public void payQuestionClick(View v) {
        startActivity(new Intent(this, PayQuestionActivity.class));
    }

    //举报申诉
    @OnClick(R.id.report_layout)
    public void reportClick(View v) {
        startActivity(new Intent(this, AppealActivity.class));
    }

    //麦圈 官网
    @OnClick(R.id.app_net_address_layout)
    public void appNetAddress(View v) {
        // The address comes from a string resource, and NetworkUtils.openUrl decides how it is
        // opened.
        NetworkUtils.openUrl(this, getString(R.string.app_net_address_url));
    }

    //麦圈在新浪微博
    @OnClick(R.id.app_sina_address_layout)
    public void appWeiboAddress(View v) {
        NetworkUtils.openUrl(this, getString(R.string.app_weibo_url));
    }

    //查看麦圈公众号
    @OnClick(R.id.app_weixin_address_layout)
    public void appWeixinAddress(View v) {
        startActivity(new Intent(this, WeixinCodeActivity.class));
    }

}
