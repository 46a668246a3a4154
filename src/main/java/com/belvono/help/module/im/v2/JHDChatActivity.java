/*
 * Chat host screen with two tabs, the chat with one partner and that partner's task list, switched
 * by two radio buttons. The intent built by start4 supplies the partner's id, name, avatar and
 * chat type; onCreate reads them and stores the partner in ChatManCache before any fragment is
 * made. switchTab hides every fragment and shows the selected one in the same container, creating
 * each only on first use and keeping it afterwards. The selected tab index is saved, and after
 * recreation the existing fragments are looked up by their tags so they are not added twice.
 */
package com.belvono.help.module.im.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.im.v2.bean.ChatMan;
import com.belvono.help.module.im.v2.chat.ChatManCache;
import com.belvono.help.module.my.task.ChatTaskListFragment;
import com.belvono.help.utils.ToastUtils;

/**
 * 聊天 主页
 */
public class JHDChatActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton chatRadioBtn,progressRadioBtn;
    private ChatFragment chatFragment;//消息列表
    private ChatTaskListFragment taskFragment;//进度。

    private int index;

    private String avatar;
    private String userId;
    private String userName;
    private int chatType=1;//聊天模式

    private TextView nameView;

    private ImageView chatRedPoint,progressRedPoint;

    /**
     * Extra keys here must match those read in onStart3, where type defaults to 1 when absent.
     */
    public static void start4(Context context, String id, String userName, String avatar, int type){
        Intent intent = new Intent(context, JHDChatActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("type", type);//聊天类型
        intent.putExtra("id", id);
        intent.putExtra("avatar", avatar);
        context.startActivity(intent);
    }


    /**
     * A message from someone other than the partner: "nick:text" at the top of the screen. Called
     * from the SDK's thread.
     */
    public void showMessageTip(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showHeadHint(JHDChatActivity.this, tip, false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before switchTab and setHeaderTitle, which both use the partner data it loads.
        onStart3();

        setContentView(R.layout.activity_jhd_chat_main);

        //设置 左边 按钮
        View leftLy = findViewById(R.id.ly_left);
        leftLy.setOnClickListener(this);

        nameView = (TextView)findViewById(R.id.name);

        //聊天
        chatRadioBtn = (RadioButton)findViewById(R.id.chat_radio_btn);
        //进展
        progressRadioBtn = (RadioButton)findViewById(R.id.progress_radio_btn);
        chatRadioBtn.setOnClickListener(this);
        progressRadioBtn.setOnClickListener(this);

        header.getTitleView().setEllipsize(TextUtils.TruncateAt.MARQUEE); //头部 设置 跑马灯效果

        chatRedPoint = (ImageView)findViewById(R.id.chat_red_point_image);
        progressRedPoint = (ImageView)findViewById(R.id.progress_red_point_image);


        // After the activity is rebuilt, the fragment manager already holds the fragments; taking
        // them by tag lets switchTab show them instead of adding second copies.
        if(savedInstanceState != null){ //软件杀掉 后引起
            index = savedInstanceState.getInt("index");
            chatFragment = (ChatFragment)getSupportFragmentManager().findFragmentByTag("tag_chat");
            taskFragment = (ChatTaskListFragment)getSupportFragmentManager().findFragmentByTag("TaskFragment");
        }

        switchTab(index);
        setHeaderTitle(userName);
    }


    private void onStart3() {
        Intent intent = getIntent();
        if (null != intent) {
            userId = intent.getStringExtra("id");
            userName = intent.getStringExtra("userName");
            avatar = intent.getStringExtra("avatar");
            chatType = intent.getIntExtra("type", 1);

            ChatMan chatMan = new ChatMan();
            chatMan.accountID = userId;
            chatMan.nick = userName;
            chatMan.avatar = avatar;
            ChatManCache.getInstance().updateChatMan(chatMan);
        }
    }


    //切换 View
    private void switchTab(int position) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        //隐藏所有Fragment
        hideFragments(ft);

        switch (position) {
            case 1://进度
                chatRadioBtn.setChecked(false);
                progressRadioBtn.setChecked(true);
                // Each fragment is created and added on its first visit only, then kept and merely
                // shown or hidden.
                if (taskFragment == null) {
                    taskFragment = ChatTaskListFragment.newInstance(true, userId);
                    // onCreate looks this fragment up by this tag after the activity is rebuilt.
                    ft.add(R.id.id_chat_layout_content, taskFragment,"TaskFragment");
                }
                ft.show(taskFragment);
                break;

            case 0:  //聊天
            // Any index other than 1 falls back to the chat tab.
            default:
                chatRadioBtn.setChecked(true);
                progressRadioBtn.setChecked(false);
                if (chatFragment == null) {
                    chatFragment = ChatFragment.newInstance(userName,chatType,userId);
                    ft.add(R.id.id_chat_layout_content, chatFragment, "tag_chat");
                }
                ft.show(chatFragment);
                break;
        }

        index = position;

        // commitAllowingStateLoss lets the switch go through even after state was saved, at the
        // cost of the change being lost if the activity is then rebuilt.
        ft.commitAllowingStateLoss();

    }

    private void hideFragments(FragmentTransaction transaction) {
        // Fragments not created yet are skipped.
        if (null != taskFragment) {
            transaction.hide(taskFragment);
        }
        if (null != chatFragment) {
            transaction.hide(chatFragment);
        }
    }




    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.ly_left://返回
                finish();
                break;
            case R.id.chat_radio_btn:
                switchTab(0);

                break;
            case R.id.progress_radio_btn:
                switchTab(1);
                break;

        }

    }





    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putInt("index",index);//保存选中的 Tab，写上标示
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has already switched tab from the same saved value, so it only
        // resets index and does not switch again.
        index = savedInstanceState.getInt("index");
    }

}
