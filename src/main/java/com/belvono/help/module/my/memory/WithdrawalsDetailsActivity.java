/*
 * Shows the chosen withdrawal account and the logged-in user's balance, lets the user type a
 * whole-yuan amount, and sends a withdrawal request for that account. The account arrives through
 * the static bankCard field, which start fills before launching, so onCreate always runs after
 * start. The balance is read from the local database on a background task and handed to the UI
 * thread as handler message 2. A reply with code "200" opens the result screen. RESULT_CODE2 and
 * RESULT_CODE3 tell the list screen whether to reload or to close.
 */
package com.belvono.help.module.my.memory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.AccountInfo;
import com.belvono.help.beans.BankCard;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.data.db.table.AccountInfo_Table;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.my.memory.bankcard.BankCardTaskBase;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Acts as its own TextWatcher on the amount field, so the next button follows whether the typed
 * amount is in range.
 */
public class WithdrawalsDetailsActivity extends BaseActivity implements TextWatcher {

    @ViewInject(R.id.current_number)
    TextView balanceText;
    @ViewInject(R.id.withdrawals_number_edittext)
    EditText amountEdit;
    @ViewInject(R.id.next)
    Button nextButton;
    @ViewInject(R.id.item_icom_image)
    ImageView iconImage;
    @ViewInject(R.id.name)
    TextView nameText;
    @ViewInject(R.id.number)
    TextView numberText;

    Handler handler;
    /**
     * Static so that start can hand the account to the instance Android creates; it is shared by
     * every instance of this screen and cleared only when one finishes.
     */
    static BankCard bankCard;
    static int requestCode = 0;
    BankCardTaskBase withdrawRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_details);
        ViewUtils.inject(this);
        setHeaderTitle(getString(R.string.withdrawals_to_account));
        // Must run before initData, because it creates the handler that the background task posts
        // the balance to.
        showUpdateDialog();
        initData();
    }

    /**
     * Stores the account first, because the new activity reads bankCard in onCreate, which runs
     * after this call returns.
     */
    public static void start(BankCard bankCard, Activity context, int requestCode) {
        WithdrawalsDetailsActivity.bankCard = bankCard;
        context.startActivityForResult(new Intent(context, WithdrawalsDetailsActivity.class), requestCode);
        WithdrawalsDetailsActivity.requestCode = requestCode;
    }

    private void initData() {
        new BackgroundTask() {

            @Override
            public void runResult() {
                // Runs off the UI thread; when no login is stored nothing is posted, so the
                // balance text keeps its layout value.
                AccountInfo accountInfo = new AccountInfo_Table().getLoginInformation();
                if (accountInfo != null) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putParcelable("data", accountInfo);
                    msg.setData(data);
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        }.startTask();
        // Bank cards show the card icon and the bank name, and other accounts show the Alipay icon
        // and the account name; a blank name leaves the layout text in place.
        if (bankCard != null) {
            if (bankCard.isBankCard()) {
                iconImage.setImageResource(R.drawable.card);
                if (!TextUtils.isEmpty(bankCard.getBankName())) {
                    nameText.setText(bankCard.getBankName());
                }
            } else {
                iconImage.setImageResource(R.drawable.alipay);
                if (!TextUtils.isEmpty(bankCard.getAccountName())) {
                    nameText.setText(bankCard.getAccountName());
                }
            }
            numberText.setText(bankCard.getAccount());
        }

    }

    @OnClick(R.id.next)
    public void viewOnclick(View view) {

        withdrawRequest = new BankCardTaskBase(this) {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                Result_Http_Entity entity = new Gson().fromJson(responseInfo.result, Result_Http_Entity.class);
                // Only code "200" counts as success; the typed text, still in yuan, is passed on
                // for display on the result screen.
                if (entity.getCode().equals("200")) {
                    WithdrawalsResultActivity.start(bankCard, WithdrawalsDetailsActivity.this,amountEdit.getText().toString());
                } else {
                    ToastUtils.showCenterToast(WithdrawalsDetailsActivity.this, entity.msg, false, ToastUtils.ToastStatus.ERROR);
                    // Re-enables next, which was disabled when the request was sent, so the user
                    // can retry; post queues the change on the button's UI thread.
                    nextButton.post(new Runnable() {
                        @Override
                        public void run() {
                            nextButton.setEnabled(true);
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

                super.onFailure(e, s);
                nextButton.post(new Runnable() {
                    @Override
                    public void run() {
                        nextButton.setEnabled(true);
                    }
                });
                // Only the two network-error strings get a top toast from this override; other
                // failure texts get none here.
                if (s.equals(JHDApp.getAppContext().getString(R.string.network_error))|| s.equals(JHDApp.getAppContext().getString(R.string.bad_network))) {
                    ToastUtils.showTopToast(JHDApp.getAppContext(), s + " ", false, ToastUtils.ToastStatus.ERROR);
                }
            }
        };
        // amount is entered in yuan and sent in cents
        withdrawRequest.requestByType(bankCard.getId(), Integer.valueOf(amountEdit.getText().toString()) * 100);
        // Next stays disabled until the reply arrives, so typing 50 sends 5000 once and blocks a
        // second tap; a successful reply leaves it disabled.
        nextButton.setEnabled(false);
    }

    private void showUpdateDialog() {
        amountEdit.addTextChangedListener(this);

        // Created on the thread running onCreate, so handleMessage updates the views on the UI
        // thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case 2:
                        AccountInfo accountInfo = msg.getData().getParcelable("data");
                        // The balance is held in cents, and dividing by 100.00 forces a double:
                        // 12345 shows as 123.45 and 10000 as 100.0.
                        balanceText.setText(accountInfo.getBalance() / 100.00 + "");
                        break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE3 comes back from the result screen; passing it on makes the list screen
        // close as well.
        if (resultCode == WithdrawalsStyleActivity.RESULT_CODE3) {
            setResult(WithdrawalsStyleActivity.RESULT_CODE3);
            finish();
        }

    }

    @Override
    public void onClickLeft(View view) {
        // RESULT_CODE2 tells the list screen only that the user went back, so it reloads its
        // accounts instead of closing.
        setResult(WithdrawalsStyleActivity.RESULT_CODE2);
        super.onClickLeft(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(WithdrawalsStyleActivity.RESULT_CODE2);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Reached only for the back key, after finish has already been called.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field always disables next.
        if (s.toString().length() == 0) {
            nextButton.setEnabled(false);
        } else {
            int amount;
            try {
                // Non-digits, or a value beyond int range, fail to parse and count as 0, which
                // disables next.
                amount = Integer.valueOf(s.toString());
            } catch (NumberFormatException e) {
                amount = 0;
            }
            // The allowed range is 1 to 9999 yuan: 9999 enables next, while 10000 and 0 disable
            // it.
            if (amount > 0 && amount < 10000) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Kept while the screen is only rebuilt (a rotation): the new instance reads it in onCreate.
        if (isFinishing())
            this.bankCard = null;
    }
}
