package com.belvono.help.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Window;

import com.belvono.help.R;

public class LoadingDialogUtils {

    private static class BaseDialog extends Dialog {

        public BaseDialog(Context context) {
            super(context);
            if (context instanceof Activity) {
                setOwnerActivity((Activity) context);
            }
            // Transparent window background, so only the inflated layout is visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // Must be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            setContentView(inflater.inflate(R.layout.base_dialog, null));
        }
    }

    /**
     * One shared dialog. It stays bound to the context it was built with until hide() clears it or
     * show() is called while it is not showing or from another screen.
     */
    private static BaseDialog dialog;

    public static void show(Context context) {
        if (dialog != null && (!dialog.isShowing()
                || (context instanceof Activity && dialog.getOwnerActivity() != context))) {
            Activity owner = dialog.getOwnerActivity();
            if (dialog.isShowing() && owner != null && !owner.isFinishing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (dialog == null) {
            dialog = new BaseDialog(context);
        }
        dialog.show();
        // Not cancelable, so back presses do nothing and only hide() closes it.
        dialog.setCancelable(false);
    }

    public static void hide() {
        // A dialog that exists but is not showing is kept until the next show replaces it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void dismiss() {
        hide();
    }
}
