/*
 * Runs the second step of adding a bank card: it shows the number passed in, prefills the user's
 * mobile number, and gathers the account name, the identity card number and an SMS code. One
 * TextWatcher keeps the save button enabled only while every field is filled and the name and
 * identity card pass their checks. The SMS button validates the phone, posts message 3 to
 * timerHandler and starts an SmsCodeTask. Saving shows a confirmation dialog with the name and ID,
 * and submitBankCard builds the BankCard for a BindBankCardTask. Result codes 7875 and 7874 are
 * passed back up, and 17021 signals that the user backed out.
 */
package com.belvono.help.module.my.memory;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BankCard;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.my.memory.task.BankCardTask;
import com.belvono.help.utils.IdcardUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.ToastUtils.ToastStatus;
import com.belvono.help.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AddBankCardNextActivity extends BaseActivity implements TextWatcher, View.OnClickListener{
    @ViewInject(R.id.bank_card_add_number)
    TextView cardNumberText;

    @ViewInject(R.id.bank_account_name_input)
    EditText accountNameInput;

    @ViewInject(R.id.bank_account_id_number_input)
    EditText identityCardInput;

    @ViewInject(R.id.bank_account_mobile_input)
    EditText mobileInput;

    @ViewInject(R.id.bank_account_smscode_input)
    EditText smsCodeInput;

    @ViewInject(R.id.bank_account_save)
    Button submitButton;
    
    @ViewInject(R.id.bank_get_sms_code)
    Button sendCodeButton;

    /**
     * Holds whichever task ran last (load, SMS or bind), and each new request replaces it, so
     * resetSmsCodeButton and onDestroy dismiss the loadingDialog of that latest task.
     */
    BankCardTask bankCardTask;

    /**
     * The confirmation dialog is built once in onCreate and reused for every save attempt; onClick
     * refreshes its name and ID texts before each show.
     */
    Dialog dialog;

    View dialogView;

    /**
     * Seconds left on the SMS button countdown; it is put back to 60 whenever the countdown is
     * stopped.
     */
    int countdownSeconds = 60;
    
    /**
     * Receives the what=3 messages of the SMS countdown. It is set to null in onDestroy, which
     * resetSmsCodeButton allows for with its null check.
     */
    Handler timerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card_next);
        ViewUtils.inject(this);
        setHeaderTitle(getString(R.string.str_add_bank_card));

        timerHandler = new CountdownHandler(this);
        // The number typed on the first screen; an empty or missing extra leaves the layout's text
        // in place.
        String bankCard = getIntent().getStringExtra("bankCard");
        if (!TextUtils.isEmpty(bankCard)) {
            cardNumberText.setText(bankCard);
        }

        // Filled before the watchers are attached at the end of onCreate, so this prefill does not
        // run afterTextChanged.
        mobileInput.setText(JHDApp.getInstance().getUserInfo().getMobilePhone());

        // Starts loading right away, before the dialog is built; this is the first task held in
        // bankCardTask.
        bankCardTask = new BankCardLoadTask(this,this);
        bankCardTask.load();

        dialog = new Dialog(this);

        dialogView = LayoutInflater.from(this).inflate(R.layout.dailog_validate_bankcard, null);
        dialog.setContentView(dialogView);
        dialogView.findViewById(R.id.dailog_alert_cancel).setOnClickListener(new DialogCancelListener(this));

        dialogView.findViewById(R.id.dailog_alert_ok).setOnClickListener(new DialogConfirmListener(this));

        // Colour 0 makes the window background transparent, so only the layout's own drawing
        // shows, and touches outside the dialog do not dismiss it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(false);
        
        TextView dialog_text = (TextView)dialogView.findViewById(R.id.dailog_card_text);
        String mText = dialog_text.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(mText);
        // Colours the first nine characters of the dialog's message red; the span end is fixed at
        // 9, so the message text must be at least nine characters long.
        style.setSpan(new ForegroundColorSpan(Color.RED), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog_text.setText(style);

        // One watcher serves all four inputs, because afterTextChanged reads every field again
        // rather than only the one that was edited.
        accountNameInput.addTextChangedListener(this);
        identityCardInput.addTextChangedListener(this);
        mobileInput.addTextChangedListener(this);
        smsCodeInput.addTextChangedListener(this);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

    }

    /** Builds the bank card from the inputs and submits it. */
    void submitBankCard() {
        BankCard card = new BankCard();
        card.setCard_no(cardNumberText.getText().toString());
        card.setAccount_name(accountNameInput.getText().toString());
        card.setIdentity_card(identityCardInput.getText().toString());
        card.setMobile_phone(mobileInput.getText().toString());
        card.setSms_code(smsCodeInput.getText().toString());
        // The channel is always sent as "0", and the card number comes from the label filled in
        // onCreate, not from an input.
        card.setAccount_channel("0");
        // Replacing bankCardTask here means later dismissals act on the loading dialog of this
        // bind task.
        bankCardTask = new BindBankCardTask(this, this, card);
        bankCardTask.bindBankCard(card);
    }

    /** Stops the countdown, restores the SMS code button and closes the dialogs. */
    void resetSmsCodeButton() {
        if (timerHandler != null) {
            timerHandler.removeMessages(3);
        }
        // Clears the countdown text, puts back the button background and re-enables the button so
        // another code can be requested.
        sendCodeButton.setText("");
        sendCodeButton.setBackgroundResource(R.drawable.check_box_browser_select);
        sendCodeButton.setEnabled(true);
        countdownSeconds = 60;
        if (bankCardTask.loadingDialog != null) {
            bankCardTask.loadingDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending what=3 messages are removed before timerHandler is dropped, so no countdown
        // message reaches a destroyed activity; dialogs still showing are dismissed so their
        // windows do not outlive the activity.
        countdownSeconds = 60;
        timerHandler.removeMessages(3);
        timerHandler = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (bankCardTask != null && bankCardTask.loadingDialog != null && bankCardTask.loadingDialog.isShowing()) {
            bankCardTask.loadingDialog.dismiss();
            bankCardTask.loadingDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7875 and 7874 are set again on this activity before it finishes, so AddBankCardActivity
        // receives them and forwards them the same way.
        if (resultCode == 7875) {
            setResult(7875);
            finish();
        } else if (resultCode == 7874) {
            setResult(7874);
            finish();
        }
    }

    @Override
    public void onClickLeft(View v) {
        // 17021 tells AddBankCardActivity to stay open; it is set before delegating so it is in
        // place if the base handling ends the activity.
        setResult(17021);
        super.onClickLeft(v);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Checks every field on any edit, in order. An empty name disables the button, and a name
        // flagged by Utils.isCheckText disables it and shows a toast on each edit while the name
        // stays flagged. Otherwise the identity card must be non-empty and pass
        // IdcardUtils.validateCard, and the mobile and SMS code must be non-empty; the mobile
        // format is only checked when a code is requested.
        boolean enable;
        if (TextUtils.isEmpty(accountNameInput.getText().toString())) {
            enable = false;
        } else if (Utils.isCheckText(accountNameInput.getText().toString())) {
            ToastUtils.showToastCenter(getApplicationContext(), getString(R.string.str_no_name), false,ToastStatus.ERROR); 
            enable = false;
        } else {
            enable = !TextUtils.isEmpty(identityCardInput.getText().toString())
                    && IdcardUtils.validateCard(identityCardInput.getText().toString())
                    && !TextUtils.isEmpty(mobileInput.getText().toString())
                    && !TextUtils.isEmpty(smsCodeInput.getText().toString());
        }
        
        if(enable) {
            submitButton.setEnabled(true);
        }else{
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bank_get_sms_code:
            String phone = mobileInput.getText().toString();
            // On a bad phone format nothing is sent and the countdown is not started.
            if(!Utils.isMobileNO(phone)) {
                ToastUtils.showToastCenter(context, getString(R.string.mobile_no_tip) + " ",true,ToastStatus.ERROR);
                return;
            }
            // Message 3 is posted with no delay, so the countdown starts when the request is made,
            // without waiting for the SMS task.
            timerHandler.sendEmptyMessageDelayed(3, 0);
            
            bankCardTask = new SmsCodeTask(AddBankCardNextActivity.this,AddBankCardNextActivity.this);
            bankCardTask.sendSmsCode(phone);
            break;
        case R.id.bank_account_save:
            // Same checks as afterTextChanged but in a fixed order, and only the first failing
            // field gets its own toast. Here the name is only tested for emptiness, not with
            // isCheckText.
            boolean check = true;
            if(TextUtils.isEmpty(accountNameInput.getText().toString())) {
                ToastUtils.showToastCenter(context, getString(R.string.tip_input_account_name) + " ",false,ToastStatus.ERROR);
                check = false;
            }else if(TextUtils.isEmpty(identityCardInput.getText().toString()) || !IdcardUtils.validateCard(identityCardInput.getText().toString())) {
                ToastUtils.showToastCenter(context, getString(R.string.tip_input_account_card) + " ",false,ToastStatus.ERROR);
                check = false;
            }else if(TextUtils.isEmpty(mobileInput.getText().toString())) {
                ToastUtils.showToastCenter(context, getString(R.string.tip_input_account_mobile) + " ",false,ToastStatus.ERROR);
                check = false;
            }else if(TextUtils.isEmpty(smsCodeInput.getText().toString())) {
                ToastUtils.showToastCenter(context, getString(R.string.tip_input_account_sms_code) + " ",true,ToastStatus.ERROR);
                check = false;
            }
            if(check) {
                // The dialog shows the name and identity number for the user to confirm, and this
                // click itself submits nothing.
                TextView account_name_text = (TextView)dialogView.findViewById(R.id.dailog_card_account);
                TextView account_card_text = (TextView)dialogView.findViewById(R.id.dailog_card_id);
                account_name_text.setText(accountNameInput.getText().toString());
                account_card_text.setText(identityCardInput.getText().toString());
                dialog.show();
            }
        default:
            break;
        }
    }
    
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the header's left button: 17021 is set before finish, so
        // AddBankCardActivity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(17021);
            finish();
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }



}
