/*
 * Static screen that shows the appeal layout under the report_text title; all content comes from
 * the layout.
 */
package com.belvono.help.module.my.set.guide;

import android.os.Bundle;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;

public class AppealActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal);
        setHeaderTitle(getString(R.string.report_text));
    }
}
