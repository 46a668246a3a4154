/*
 * Shows the current user's conversation list by placing a new ChatListHeader fragment into the
 * chat container when the screen is created. On destroy it records a per-user flag in the IM
 * preferences and then destroys the fragment itself. The back key simply finishes the screen.
 */
package com.belvono.help.module.im.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.belvono.help.R;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.chat.ChatListHeader;
import com.belvono.help.module.login_register.session.LoginManager;

public class ChatListActivity extends BaseActivity
{

    ChatListHeader listFragment;

    /**
     * The key joins a fixed prefix, the current user's id and a suffix, so each user gets a
     * separate flag. It is built as soon as the activity object is constructed, so
     * getCurrentUser() must already return a user at that point.
     */
    final String syncKey = "SYNCHRONIZED_IM_MEASSGE" + LoginManager.getInstance().getCurrentUser().getId() + "ChatList";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        listFragment=new ChatListHeader();
        loadingDialog = null;
        setTitle(R.string.my_message);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets the replace go through even after the state has been saved,
        // instead of throwing.
        fragmentTransaction.replace(R.id.chat_container,listFragment );
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Writes true under the per-user key on every destroy, including one caused by a rotation,
        // and does so before the fragment is torn down.
        PreferenceHelper.putImValue(getApplicationContext(), syncKey, true);
        listFragment.onDestroy();
        listFragment = null;
        super.onDestroy();
    }

    @Override
    public void onClickLeft(View v){
        super.onClickLeft(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Back always finishes and returns false, since consumed is never set on that path; every
        // other key goes to the base class and its answer is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }else{
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }
}
