/*
 * Shows the user's balance and frozen amount, loading account data from the server and using the
 * locally stored copy when the request fails. On success the network callback writes the fresh
 * data to the local account table on a background task and posts it to messageHandler, which
 * updates the views. If the account has no payment password yet, MoneyPasswordInputActivity is
 * opened in set mode instead. Buttons start the recharge, withdrawal, password-change and
 * transaction-list screens, and onActivityResult reloads data when those screens report a change.
 * onDestroy clears the handler field, and both callbacks return early when it is null.
 */
package com.belvono.help.module.my.memory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.AccountInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.data.db.table.AccountInfo_Table;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.memory.bankcard.HttpTaskBase;
import com.belvono.help.module.pay.RechargeActivity;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.views.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyActivity extends BaseActivity {
    @ViewInject(R.id.reward_number)
    TextView rewardNumberText;

    @ViewInject(R.id.balance_number)
    TextView balanceNumberText;

    LoadingDialog loadingDialog;
    /**
     * Each call to loadAccountInfo replaces it, so a response only reaches the newest task object.
     */
    HttpTaskBase accountInfoRequest;
    /**
     * Holds whichever background task was created last: the cache reader from loadAccountInfo, or
     * the table update from a successful response; the failure paths start whatever it holds at
     * that time.
     */
    BackgroundTask loginInfoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set before initHandler runs setContentView and injection; loadAccountInfo
        // runs after, so the injected views exist when data arrives.
        setHeaderTitle(getString(R.string.my_menoy));
        loadingDialog = new LoadingDialog(this);
        initHandler();
        loadAccountInfo();
    }

    @OnClick(R.id.recharge_button)
    public void rechargeClick(View v) {
        RechargeActivity.start(this, 1);
    }

    @OnClick(R.id.withdrawals_button)
    public void withdrawalsClick(View v) {
        Intent intent1 = new Intent(this, WithdrawalsStyleActivity.class);
        startActivityForResult(intent1, 1026);
    }

    @OnClick(R.id.edit_password_button)
    public void editPasswordClick(View v) {
        Intent intent1 = new Intent(this, MoneyPasswordInputActivity.class);
        // Mode 0 opens the change flow; its result comes back under request code 1021.
        intent1.putExtra("mode", 0);
        startActivityForResult(intent1, 1021);
    }

    @OnClick(R.id.detail_button)
    public void detailClick(View v) {
        startActivity(new Intent(this, TransactionListActivity.class));
    }

    /**
     * Case 1 inflates and injects the layout again, case 2 shows the Parcelable account from
     * "data" if it is not null, and case 3 dismisses loading.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initHandler();
                    break;
                case 2:
                    AccountInfo accountInfo = msg.getData().getParcelable("data");
                    if (accountInfo != null) showAccountInfo(accountInfo);
                    break;
                case 3:
                    loadingDialog.dismiss();
                    break;
            }
        }
    };


    private void loadAccountInfo() {
        /** 网络数据 */
        accountInfoRequest = new HttpTaskBase() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                // The handler is null after onDestroy, so late responses are ignored.
                if (messageHandler == null) return;
                Gson gson = new Gson();
                Result_Http_Entity result = gson.fromJson(responseInfo.result, Result_Http_Entity.class);
                JSONObject jSONObject;
                try {
                    jSONObject = new JSONObject(responseInfo.result);
                    if (result.isSuccess()) {
                        // The same body is parsed twice: Gson gives the success flag and code, and
                        // JSONObject extracts the "data" string for AccountInfo.
                        final AccountInfo bean1 = gson.fromJson(jSONObject.getString("data"), AccountInfo.class);
                        if (bean1 != null) {
                            //更新本地的数据库bean类
                            loginInfoTask = new BackgroundTask() {

                                @Override
                                public void runResult() {
                                    // 本地用户资料持久。
                                    AccountInfo_Table table = new AccountInfo_Table();
                                    table.update(bean1);
                                }

                            };
                            loginInfoTask.startTask();

                            // No payment password yet: the set-password screen opens under request
                            // 1022 and the balance is not shown; the finally block still dismisses
                            // loading.
                            if (!bean1.getPassword_status()) {
                                showUpdateDialog();
                                return;
                            }
                        }

                        // If bean1 is null the Parcelable is null, and case 2 ignores the message.
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("data", bean1);
                        message.what = 2;
                        message.setData(bundle);
                        messageHandler.sendMessage(message);
                    } else if (result.getCode().equals("403") || result.getCode().equals("406")) {
                        LoginActivity.startMainWithKick(MyMoneyActivity.this,
                                JHDApp.getAppContext().getString(R.string.login_past_time),
                                ToastUtils.ToastStatus.ERROR);
                        MyMoneyActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that fails JSON parsing falls back to whatever loginInfoTask holds,
                    // normally the local-cache reader.
                    loginInfoTask.startTask();
                } finally {
                    messageHandler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onFailure(HttpException error, String arg1) {
                if (messageHandler == null) return;
                messageHandler.sendEmptyMessage(3);
                // Network failure starts the cached-data reader, so the screen still shows the
                // stored balance.
                loginInfoTask.startTask();
                LogUtils.logInfo("");
                // Only the two network-error strings produce a toast; other failure texts are
                // silent.
                if (arg1.equals(JHDApp.getAppContext().getString(R.string.network_error)) || arg1.equals(JHDApp.getAppContext().getString(R.string.bad_network))) {
                    ToastUtils.showTopToast(JHDApp.getAppContext(), arg1 + " ", false, ToastUtils.ToastStatus.ERROR);
                }

            }
        };
        // The request is sent before the cache reader is assigned below; the cache reader is
        // created but not started here and runs only from the failure paths.
        accountInfoRequest.execute(LoginManager.getInstance().getCurrentUser()
                .getId());
        loadingDialog.showLoading();
        /** 读取本地缓存 */
        loginInfoTask = new BackgroundTask() {

            @Override
            public void runResult() {
                // 本地用户资料持久
                AccountInfo_Table infoTable = new AccountInfo_Table();
                AccountInfo accountTable = infoTable.getLoginInformation();
                if (accountTable != null) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", accountTable);
                    message.setData(bundle);
                    message.what = 2;
                    // Cached data is posted 500 ms later through the same case-2 path as fresh
                    // data.
                    messageHandler.sendMessageDelayed(message, 500);
                }
            }

        };

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without a data intent are ignored; for example, mode 1 password input returns
        // RESULT_OK without one.
        if (data != null) {
            if (requestCode == 1022) {
                // Request 1022 (set password): state false closes this screen, and true reloads
                // the account so the new password status is picked up.
                if (!(data.getBooleanExtra("state", false))) {
                    finish();
                } else {
                    loadAccountInfo();
                }
            }
            if (requestCode == 1021) {//修改密码返回
                if (data.getBooleanExtra("state", false)) {
                    ToastUtils.showCenterToast(context, getString(R.string.edit_pay_passwrod_success) + " ", true, ToastUtils.ToastStatus.OK);
                }
            }

            if (requestCode == 1026) {
                if (data.getBooleanExtra("state", false))
                    loadAccountInfo();
            }
            
            // Request code 1 reloads the account whatever the result says.
            if(requestCode == 1){
                loadAccountInfo();
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops any pending task and drops the handler, so the null checks in the callbacks stop
        // further UI updates.
        if (loginInfoTask != null) {
            loginInfoTask.stopTask();
            loginInfoTask = null;
        }

        if (messageHandler != null) {
            messageHandler = null;
        }
    }

    private void showAccountInfo(AccountInfo accountInfo) {
        // Each amount is divided by 100.0 and shown with one decimal; for example, a balance of
        // 1999 gives 19.99, which is shown as "20.0". Only the frozen amount gets the yuan suffix.
        double f = accountInfo.getFreeze_amount() / 100.0;
        rewardNumberText.setText(String.format("%.1f", f) + getString(R.string.yuan));
        double AF = accountInfo.getBalance() / 100.0;
        balanceNumberText.setText(String.format("%.1f", AF));
    }

    private void showUpdateDialog() {
        // Dismisses loading before starting set mode (mode 1); the answer comes back under request
        // 1022.
        loadingDialog.dismiss();
        Intent it2 = new Intent(this, MoneyPasswordInputActivity.class);
        it2.putExtra("mode", 1);
        startActivityForResult(it2, 1022);
    }

    /**
     * Inflates the layout and injects the views; message case 1 calls this again, which replaces
     * the current content view.
     */
    private void initHandler() {
        setContentView(R.layout.activity_my_money);
        ViewUtils.inject(this);
    }

}
