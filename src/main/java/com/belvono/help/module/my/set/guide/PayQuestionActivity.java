/*
 * Static screen that shows the activity_pay_request layout under the pay_desc title, with no logic
 * of its own.
 */
package com.belvono.help.module.my.set.guide;

import android.os.Bundle;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;

public class PayQuestionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_request);
        setHeaderTitle(getString(R.string.pay_desc));
    }
}
