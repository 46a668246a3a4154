/*
 * Compound header for the wallet list. It inflates include_wallet_header into itself and keeps the
 * balance text and withdraw button. It exposes setters for the amount, the button's enabled state
 * and its click listener, and shows "0" until a balance is set.
 */
package com.belvono.help.module.my.person;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.help.R;

public class WalletHeaderView extends RelativeLayout {


    public WalletHeaderView(Context context) {
        super(context);
        initView();
    }

    public WalletHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Bound in initView, which both constructors call, so every setter works right after
     * construction.
     */
    private TextView balanceText;
    private Button withdrawButton;
    private void initView() {
        View view = inflate(getContext(), R.layout.include_wallet_header, this);
        bindViews(view);
        setMoney("0");
    }

    /**
     * 设置钱数
     * @param money 元为单位的金额
     */
    public void setMoney(String money) {
        // The amount is inserted as the format argument of the account_balance_rmb string
        // resource, for example "123.45".
        balanceText.setText(getContext().getString(R.string.account_balance_rmb, money));
    }

    private void bindViews(View view) {

        balanceText = (TextView) view.findViewById(R.id.tv_balance);
        withdrawButton = (Button) view.findViewById(R.id.btn_withdraw);
    }

    public void setWithdrawEnabled(boolean b) {
        // Changes only whether the button accepts clicks; any listener already set stays attached.
        withdrawButton.setEnabled(b);
    }

    public void setWithdrawButtonClickListener(OnClickListener onClickListener) {
        withdrawButton.setOnClickListener(onClickListener);
    }
}
