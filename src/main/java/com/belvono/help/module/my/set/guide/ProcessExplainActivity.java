/*
 * Static screen that shows the activity_process layout under the bangbang_process title and holds
 * no state or handlers of its own.
 */
package com.belvono.help.module.my.set.guide;

import android.os.Bundle;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;
import com.lidroid.xutils.ViewUtils;

public class ProcessExplainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process);
        ViewUtils.inject(this);
        setHeaderTitle(getString(R.string.bangbang_process));
    }

}
