/*
 * Chooses the picture for a chat participant's avatar ImageView. A non-null avatar string is
 * loaded through Universal Image Loader; without one, account ID "9999" gets the configured
 * default picture URL, and any other sender or a null sender gets the bundled default_avatar_90
 * drawable.
 */
package com.belvono.help.module.im.v2.chat;

import android.content.Context;
import android.widget.ImageView;

import com.belvono.help.R;
import com.belvono.help.config.Constants;
import com.belvono.help.module.im.v2.bean.ChatMan;
import com.belvono.help.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AvatarLoader {

    public static void showAvatar(Context ctx, ChatMan sender, ImageView iv) {
        if (sender == null || sender.avatar == null) {
            if (sender != null && "9999".equals(sender.accountID)) {
                ImageLoader.getInstance().displayImage(Constants.defaultPictureUrl, iv, BitmapUtils.avatar90DisplayOptions());
            } else {
                iv.setImageResource(R.drawable.default_avatar_90);
            }
        } else {
            ImageLoader.getInstance().displayImage(sender.avatar, iv, BitmapUtils.avatar90DisplayOptions());
        }
    }
}
