/*
 * Shows a read-only profile for the User passed in the Intent under "user": the nick as the title,
 * then gender, age, current domicile and description. When no user is passed, the views keep their
 * layout defaults. start is the way in and puts the User into that extra.
 */
package com.belvono.help.module.my.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.beans.User;
import com.belvono.help.module.BaseActivity;

public class UserProfileActivity extends BaseActivity {

    private User user;
    private TextView sexView;
    private TextView ageView;
    private TextView addressView;
    private TextView descriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile);

        sexView = (TextView) findViewById(R.id.tv_sex);
        ageView = (TextView) findViewById(R.id.tv_age);
        addressView = (TextView) findViewById(R.id.tv_address);
        descriptionView = (TextView) findViewById(R.id.tv_user_desc);
        Intent intent = getIntent();
        if (intent != null) {
            user = (User) intent.getSerializableExtra("user");
        }
        showUserInfo();
    }

    private void showUserInfo() {
        if (user != null) {

            setHeaderTitle(user.getNick());

            sexView.setText(user.getGender(context));

            // String.valueOf stops setText from reading the int age as a string resource id.
            ageView.setText(String.valueOf(user.getAge()));
            // A null domicile shows as empty text.
            addressView.setText(user.getCurrentDomicile() == null ? "" : user.getCurrentDomicile());
            descriptionView.setText(user.getDescription());
        }
    }

    public static void start(Context context, User user) {

        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }
}
