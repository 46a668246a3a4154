/*
 * An inner-class subclass of BaseActivity.ThrottledClickListener, bound to the activity, that runs
 * release on each throttled click of the release button.
 */
package com.belvono.help.module.tiezi.activity;

import android.view.View;

import com.belvono.help.module.BaseActivity;

class ReleaseClickListener extends BaseActivity.ThrottledClickListener {
    private final BangCreateActivity mActivity;

    ReleaseClickListener(BangCreateActivity activity) {
        activity.super();
        mActivity = activity;
    }

    @Override
    public void onThrottledClick(View v) {
        mActivity.release();
    }
}
