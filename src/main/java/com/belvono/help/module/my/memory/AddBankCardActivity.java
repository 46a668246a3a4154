/*
 * Collects a bank card number and enables the next-step button only while the number passes the
 * Luhn check-digit test. Tapping the button opens AddBankCardNextActivity with the number as the
 * "bankCard" extra. Result codes 7875 and 7874 that come back from it are set again on this
 * activity before it finishes, so they travel on to whoever started this screen, while 17021
 * leaves this screen open.
 */
package com.belvono.help.module.my.memory;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.utils.BankCardUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AddBankCardActivity extends BaseActivity implements TextWatcher{
    @ViewInject(R.id.bank_card_number_input)
    EditText cardNumberInput;
    @ViewInject(R.id.bank_card_next_step)
    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        ViewUtils.inject(this);
        setHeaderTitle(getString(R.string.str_add_bank_card));
        
        // The activity itself is the watcher, so every edit reruns the validity check in
        // afterTextChanged.
        cardNumberInput.addTextChangedListener(this);
        
        nextButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.bank_card_next_step:
                    Intent intent = new Intent(AddBankCardActivity.this, AddBankCardNextActivity.class);
                    intent.putExtra("bankCard", cardNumberInput.getText().toString());
                    // Request code 17011 is never examined on return, because onActivityResult
                    // acts on the result code alone.
                    startActivityForResult(intent, 17011);
                    break;
                default:
                    break;
                }
            }
        });
        
    }
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch(resultCode) {
        case 7875:
            setResult(7875);
            finish();
            break;
        case 7874:
            setResult(7874);
            finish();
            break;
        // The next screen sets 17021 when the user backs out of it, so this screen stays open for
        // another try.
        case 17021:
            break;
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void afterTextChanged(Editable s) {

        // isEmpty is checked first because checkBankCard strips the last character with substring
        // and cannot take an empty string; for example, "125" enables the button and "124" does
        // not.
        if(TextUtils.isEmpty(s) || !BankCardUtils.checkBankCard(cardNumberInput.getText().toString())) {
            nextButton.setEnabled(false);
        }else{
            nextButton.setEnabled(true);
        }

    }

}
