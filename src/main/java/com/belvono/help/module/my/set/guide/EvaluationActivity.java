/*
 * Opens the address stored under the "channel_url" preference, or the built-in default when none
 * is stored, in whatever app handles ACTION_VIEW; the screen sets no layout of its own.
 */
package com.belvono.help.module.my.set.guide;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.module.BaseActivity;

public class EvaluationActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = Uri.parse((String) PreferenceHelper.getValue(context, "channel_url", "http://zhushou.360.cn/detail/index/soft_id/3143904?recrefer=SE_D_%E9%BA%A6%E5%9C%88"));
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }
}
