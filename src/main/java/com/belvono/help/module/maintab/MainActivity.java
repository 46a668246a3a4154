package com.belvono.help.module.maintab;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.data.db.table.NotifyMessageDB;
import com.belvono.help.data.prefs.RedDotPrefs;
import com.belvono.help.dialog.PublishDialog;
import com.belvono.help.http.upgrade.UpgradeService;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.MessageListener;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.v2.ConversationListFragment;
import com.belvono.help.module.im.v2.chat.NotifierManager;
import com.belvono.help.module.im.v2.chat.NotifyHandler;
import com.belvono.help.module.im.v2.listener.SimpleMessageListener;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.service.CommonService;
import com.belvono.help.utils.ImageUtils2;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.FragmentTabHost;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

/**
 * 变成主页面
 */

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener, MessageListener {

    private FragmentTabHost tabHost;
    private int currentTabIndex;
    private PublishDialog publishDialog;
    // The tab indicator views made in addTabs (on a device, the TabWidget's children; hosts such as
    // Robolectric's TabHost keep them elsewhere).
    private View[] tabIndicators = new View[MainTab.values().length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else if (getIntent().getBooleanExtra("kick", false)) {
            onNewIntent(getIntent());
        } else if (getIntent().getBooleanExtra("exit", false)) {
            finish();
        } else {
            setContentView(R.layout.activity_v2_main);

            MessageCenter.getInstance().registerListener(this);

            // 检查更新
            UpgradeService.checkForUpgrade(this);
            // 初始化views
            if (savedInstanceState != null) {
                currentTabIndex = savedInstanceState.getInt("currentIndex");
            }
            initViews();
            setExitOnBackPressed(true);
            showUpdateDialog();
            LogUtils.logDebug("jsy  MainActivity  addObserver " + Calendar.getInstance().getTimeInMillis());
        }
    }

    private static class ActivityRefreshTask implements Runnable {
        private WeakReference<MainActivity> activityRef;

        public ActivityRefreshTask(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void run() {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.onStart3();
                Fragment f = activity.getTabFragment(MainTab.MESSAGE.index);
                if (f != null) {
                    ((ConversationListFragment) f).loadConversations();
                }
            }
        }
    }

    private void initHandler() {
        runOnUiThread(new ActivityRefreshTask(this));

    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        if (newIntent.getBooleanExtra("kick", false)) {
            newIntent.setClass(this, LoginActivity.class);
            startActivity(newIntent);
            finish();
        }
    }

    private void initViews() {

        header.setVisibility(View.GONE);
        setupTabHost();
    }

    private void setupTabHost() {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.real_content);
        // 隐藏tabs间的分隔线
        if (Build.VERSION.SDK_INT > 10) {
            tabHost.getTabWidget().setShowDividers(0);
        }
        addTabs();
        tabHost.setOnTabChangedListener(this);
        tabIndicators[MainTab.PUBLISH.index].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (publishDialog == null) {
                    publishDialog = new PublishDialog(MainActivity.this);
                }
                publishDialog.show();
            }
        });
        tabHost.setCurrentTab(currentTabIndex);
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    private void addTabs() {
        for (MainTab tab : MainTab.values()) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tab.tabName));
            View tabIndicator = LayoutInflater.from(this).inflate(R.layout.layout_main_tab, null);
            ((ImageView) tabIndicator.findViewById(R.id.iv_tab)).setImageResource(tab.resIcon);
            ((TextView) tabIndicator.findViewById(R.id.tv_tab)).setText(tab.tabName);
            tabSpec.setIndicator(tabIndicator);
            tabIndicators[tab.index] = tabIndicator;
            tabHost.addTab(tabSpec, tab.clazz, null);
        }

    }

    public Fragment getTabFragment(int tabIndex) {
        int tabNameRes = 0;
        switch (tabIndex) {
            case 0:
                tabNameRes = MainTab.HOME.tabName;
                break;
            case 1:
                tabNameRes = MainTab.DISCOVER.tabName;
                break;
            case 3:
                tabNameRes = MainTab.MESSAGE.tabName;
                break;
            case 4:
                tabNameRes = MainTab.ME.tabName;
                break;
            default:
                break;
        }
        return getSupportFragmentManager().findFragmentByTag(getString(tabNameRes));
    }

    public void onStart3() {
        // 未读信息数
        if (NotifyHandler.getInstance().countUnreadMessages() > 0) {
            setTabDotVisible(3, true);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        int count = tabIndicators.length;
        for (int i = 0; i < count; i++) {
            View v = tabIndicators[i];
            if (i == tabHost.getCurrentTab()) {
                v.findViewById(R.id.iv_tab).setSelected(true);
            } else {
                v.findViewById(R.id.iv_tab).setSelected(false);
            }
            if (i == 3) {
                JHDApp.getInstance().sendMessage(21);
            }
        }
    }

    public void setTabDotVisible(int tabIndex, boolean tabDotVisible) {
        View v = tabIndicators[tabIndex];
        v.findViewById(R.id.iv_dot).setVisibility(tabDotVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        LogUtils.logInfo("mainActivity  onStart");
        super.onStart();
        Intent i = new Intent(this, CommonService.class);
        i.putExtra("com.way.jihuiduo.EXTRA_INFO1", 3);
        startService(i);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {

            if (requestCode == 10010) {

                switch (resultCode) {
                    case RESULT_OK:
                        ArticleInfo info = (ArticleInfo) data.getSerializableExtra("com.way.jihuiduo.EXTRA_INFO1");
                        Fragment f = getTabFragment(MainTab.HOME.index);
                        if (f != null)
                            ((HomeListFragment) f).addOrUpdateArticle(info, requestCode);
                        tabHost.setCurrentTab(MainTab.HOME.index);
                        setTitle(R.string.app_name);
                        break;
                }
            } else if (requestCode == 10011) {
                ArticleInfo pInfo = (ArticleInfo) data.getSerializableExtra("com.way.jihuiduo.EXTRA_INFO1");
                Fragment f = getTabFragment(MainTab.HOME.index);
                if (f != null)
                    ((HomeListFragment) f).addOrUpdateArticle(pInfo, requestCode);
            }
        }

        UMShareAPI.get(JHDApp.getInstance()).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logInfo("mainActivity  onresume");
        // 刷新用户信息
        Fragment f = getTabFragment(MainTab.ME.index);
        if (f != null)
            ((UserCenterFragment) f).refreshUserInfo();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // 显示消息界面红点
        onStart3();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.logInfo("mainActivity  onStop");
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(2);
        MessageCenter.getInstance().unregisterListener(this);
        ImageUtils2.clearTempImages();
        MessageCenter manager = JHDApp.getInstance().getMessageManager();
        Msg msg = manager.obtainMessage();
        msg.type = 1;
        Message message = new Message();
        message.obj = msg;
        manager.handleMessage(message);
    }


    /**
     * 判断 显示登陆评论悬赏红点
     */
    public void showUpdateDialog() {
        executeTask(new AsyncTask<Void, Void, Object>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                if (RedDotPrefs.getDynamicRedDotState() > 0) {
                    return true;
                } else if (RedDotPrefs.getRewardDoneRedPointState() > 0) {
                    return true;
                } else if (NotifyMessageDB.getInstance().getProgressCount() > 0) {
                    return true;
                } else if (NotifyMessageDB.getInstance().getRewardingCount() > 0) {
                    return true;
                } else if (NotifyHandler.getInstance().countUnreadMessages() > 0) {
                    return true;
                }
                return false;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Object isRead) {
                LogUtils.logDebug("jsy MainActivity  isRead " + (boolean) isRead);
                if ((boolean) isRead) {
                    setTabDotVisible(MainTab.MESSAGE.index, true);
                } else {
                    setTabDotVisible(MainTab.MESSAGE.index, false);
                }
            }
        });
    }

    private SimpleMessageListener messageListener = new SimpleMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {

            for (EMMessage message : list) {
                NotifierManager.getInstance().getNotifier().notifyMessage(message);
            }
            initHandler();
        }
    };

    @Override
    public void onMessageReceived2(Msg msg) {
        LogUtils.logDebug("jsy  MainActivity onReceiverMessage");
        super.onMessageReceived2(msg);

        switch (msg.type) {
            case 12:
                onStart3();
                break;
            case 17:
                showUpdateDialog();
                break;
            case 21:
                showUpdateDialog();
                break;
            case 23:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showHeadHint(context, "文章发布成功", false);
                    }
                });
                break;
            case 25:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showHeadHint(context, "悬赏发布成功", false);
                    }
                });
                break;
            case 26:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Object obj = msg.obj1;
                        if (obj != null)
                            showOkToast((String) obj);
                    }
                });
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentIndex", currentTabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean shouldSkipExitAnim() {
        return true;
    }
}
