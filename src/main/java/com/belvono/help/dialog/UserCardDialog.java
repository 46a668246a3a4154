/*
 * Shows a user's card from common_dialog_card with an avatar, a nickname, a line for age and
 * location, and two counts. The constructor binds the views and fills them once from the user data
 * it holds, loading images through the application's shared ImageLoader. fillUserInfo uses a
 * UserDetail when one is held and otherwise falls back to the BaseUserInfo passed in, which
 * supplies only the avatar and the nickname.
 */
package com.belvono.help.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.UserDetail;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.HandyTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人名片（显示用户信息）
 * 
 */
public class UserCardDialog extends Dialog implements View.OnClickListener {

    private Window window = null;
    private BaseUserInfo baseUserInfo;
    private UserDetail userDetail;
    /**
     * Marks that the avatar or nickname has been applied, so the UserDetail branch sets them only
     * once while still refreshing the other fields.
     */
    private boolean infoFilled = false;

    protected ImageLoader imageLoader = JHDApp.getInstance().imageLoader;
    // 用户名片部分
    private CircleImageView avatarView;
    private HandyTextView nickView; // 用户昵称
    private HandyTextView ageView; // 年龄
    private HandyTextView releaseView; // 我发布的帮
    private HandyTextView applyView; // 我申请的帮

    private Context context;

    public UserCardDialog(Context context, BaseUserInfo baseUserInfo) {
        super(context);
        // The window background is made transparent, and the no-title request must come before
        // setContentView.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context = context;
        this.baseUserInfo = baseUserInfo;
        setContentView(R.layout.common_dialog_card);
        bindViews();
        fillUserInfo();
        setupListeners();

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        window = getWindow();
    }

    /*********************************************************
     * 初始化相关
     *********************************************************/
    private void bindViews() {

        avatarView = (CircleImageView) this.findViewById(R.id.feed_item_iv_avatar);

        nickView = (HandyTextView) this.findViewById(R.id.feed_item_htv_nick);
        ageView = (HandyTextView) this.findViewById(R.id.feed_item_htv_age);

        releaseView = (HandyTextView) this.findViewById(R.id.feed_item_htv_release);
        applyView = (HandyTextView) this.findViewById(R.id.feed_item_htv_apply);
    }

    private void fillUserInfo() {
        if (userDetail != null) {
            if (!infoFilled) {
                if (userDetail.getHead() != null) {
                    imageLoader.displayImage(userDetail.getHead(),avatarView, BitmapUtils.itemIconDisplayOptions());
                }
                if (userDetail.getNick() != null) {
                    nickView.setText(userDetail.getNick());
                }
                infoFilled = true;
            }

            // Gender 0 adds nothing, and 1 or 2 add a comma and the gender word. For example, age
            // 25, gender 1 and domicile X give "25岁,男,X", and a null domicile drops the last part.
            String sex = null;
            switch (userDetail.getGender()) {
                case 0:
                    sex = "";
                    break;
                case 1:
                    sex = ",男";
                    break;
                case 2:
                    sex = ",女";
                    break;
            }

            // 显示用户的年纪，性别，和所在地
            String info = userDetail.getAge() + "岁" + sex + (userDetail.getCurrentDomicile() == null ? "" : (","+userDetail.getCurrentDomicile()));
            // ageView receives the whole combined line. The two counts below are joined with an
            // empty string because setText with a plain int would be read as a resource id.
            ageView.setText(info);

            // 显示我发布的帮
            releaseView.setText(userDetail.getBangNum() + "");
            // 显示我申请的帮
            applyView.setText(userDetail.getBangApplyNum() + "");
            
        } else if (baseUserInfo != null) {
            // 填充用户信息
            if (baseUserInfo.getHead() != null) {
                // In this branch infoFilled is set only when a head image is present; a nickname
                // alone does not set it.
                imageLoader.displayImage(baseUserInfo.getHead(),avatarView, BitmapUtils.itemIconDisplayOptions());
                infoFilled = true;
            }
            if (baseUserInfo.getNick() != null) {
                nickView.setText(baseUserInfo.getNick());
            }
        }
    }

    private void setupListeners() {

    }

    /**
     * Does nothing while window is still null; it is assigned as the constructor's last step.
     */
    public void setAnimationStyle(int animationStyle) {
        if (window != null) {
            window.setWindowAnimations(animationStyle);
        }
    }

    /**
     * Delegates to setAnimationStyle, so both names behave the same, including the null guard.
     */
    public void setWindowAnimations(int animationStyle) {
        setAnimationStyle(animationStyle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
