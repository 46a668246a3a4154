/*
 * Confirms a submitted withdrawal by showing the amount in yuan and a short label for the
 * receiving account. start fills the static amount and bankCard fields before launching, and
 * initData reads them in onCreate. Leaving by the back key or the header button returns
 * RESULT_CODE3, which the details screen and then the list screen pass up in turn, so the whole
 * withdrawal flow closes.
 */
package com.belvono.help.module.my.memory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.beans.BankCard;
import com.belvono.help.module.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WithdrawalsResultActivity extends BaseActivity {

    @ViewInject(R.id.withdrawals_yuan_edittext)
    TextView amountText;
    @ViewInject(R.id.withdrawls_text)
    TextView descText;

    /**
     * Static so that start can hand values to the instance Android creates; amount is the text
     * typed on the details screen, unchanged.
     */
    static String amount;
    static BankCard bankCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_result);
        ViewUtils.inject(this);
        setHeaderTitle(getString(R.string.withdrawals_desc));
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Uses the same code as the header button, so every way out of this screen ends the
            // flow.
            setResult(WithdrawalsStyleActivity.RESULT_CODE3);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onClickLeft(View view) {
        setResult(WithdrawalsStyleActivity.RESULT_CODE3);
        super.onClickLeft(view);
    }

    public static void start(BankCard bankCard, Activity context,String amountt) {
        WithdrawalsResultActivity.bankCard = bankCard;
        amount=amountt;
        context.startActivityForResult(new Intent(context, WithdrawalsResultActivity.class), WithdrawalsStyleActivity.RESULT_CODE3);
    }

    private void initData() {
        if (bankCard != null) {
            amountText.setText(amount+getString(R.string.yuan));
            String desc;
            if(bankCard.isBankCard())
            {
                // Shows the bank name, or nothing when it is null, then the fixed label and the
                // last four characters of the account, so an account ending 1234 ends with 1234.
                // The account must have at least four characters or substring throws.
                desc= (bankCard.getBankName() == null ? "" : bankCard.getBankName()) +" 尾号"+bankCard.getAccount().substring(bankCard.getAccount().length()-4,bankCard.getAccount().length());
            }
            else
            {
                desc=bankCard.getAccount();
            }
            descText.setText(desc);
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
