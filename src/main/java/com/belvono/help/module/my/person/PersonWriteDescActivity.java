/*
 * Lets the user edit the profile description in one field and hands the text back to
 * PersonInfoActivity. The field is prefilled from the caller's "desc" extra, the keyboard opens
 * after a short delay, and the header's OK action returns the text as a result.
 */
package com.belvono.help.module.my.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PersonWriteDescActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener {

    @ViewInject(R.id.desc_edit)
    EditText descEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persondesc);
        ViewUtils.inject(this);
        setHeaderTitle(getString(R.string.write_desc));
        setHeaderRightText(getString(R.string.ok), this);

        // With an intent present, its "desc" extra is shown, and a missing extra leaves the field
        // empty; the stored description is used only without an intent.
        if (getIntent() != null) {
            descEdit.setText(getIntent().getStringExtra("desc"));
        } else {
            descEdit.setText(LoginManager.getInstance().getCurrentUser().getDescription());
        }

        descEdit.setFocusable(true);
        descEdit.setFocusableInTouchMode(true);
        descEdit.requestFocus();
        descEdit.addTextChangedListener(this);
        // Opening the keyboard waits 500 ms after requestFocus.
        descEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showKeyboard(descEdit);
            }
        }, 500);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_layout:
                // Result code 10045 equals the caller's request code, and its onActivityResult
                // reads "desc" without checking the code; leaving any other way returns no data.
                Intent intent = new Intent(this, PersonInfoActivity.class);
                intent.putExtra("desc", descEdit.getText().toString());
                setResult(10045, intent);
                finish();
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
