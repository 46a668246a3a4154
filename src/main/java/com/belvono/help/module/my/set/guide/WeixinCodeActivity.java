/*
 * Shows an image from the activity_guide_weixincode layout; a long press saves the app_weixin_code
 * drawable through StorageUtils and then shows a success toast.
 */
package com.belvono.help.module.my.set.guide;

import android.os.Bundle;
import android.view.View;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.utils.StorageUtils;
import com.belvono.help.utils.ToastUtils;

public class WeixinCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_weixincode);
        setHeaderTitle(getString(R.string.weixin_public_code));

        findViewById(R.id.weixin_code_image).setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        StorageUtils.saveResourceImage(R.drawable.app_weixin_code);

                        ToastUtils.showTopToast(WeixinCodeActivity.this, R.string.weixin_code_save_success,
                                false, ToastUtils.ToastStatus.OK);
                        // Returning false leaves the long press unconsumed, so other long-click
                        // handling for the view, such as a context menu, can still run.
                        return false;
                    }
                });
    }

}
