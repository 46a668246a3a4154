package com.belvono.help.module.im.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BangTaskMsg;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.Toggleable;
import com.belvono.help.module.im.chat.ChatFragment;
import com.belvono.help.module.im.chat2.MessageSender;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.task.ChatTaskListFragment;

import java.util.List;

/**
 * Hosts the chat tab and the task progress tab for one conversation partner, held in the static
 * targetId.
 */
public class ChatActivity extends  BaseActivity  implements ChatFragment.ProgressListener {

    private Fragment currentFragment;
    private ChatFragment chatFragment;
    private ChatTaskListFragment progressFragment;
    protected RadioButton chatRadio,progressRadio;
    protected View progressRedPoint,chatRedPoint,topSelectLayout;
    protected TextView titleView;

    public static void start3(Context ctx, String dstUserId, int type, String msgId) {
        // targetId is static, so initViews, showUpdateDialog and onDestroy all read the partner of
        // the most recent start3 call. The activity has to be opened through start3.
        targetId = dstUserId;
        Intent intent = new Intent(ctx, ChatActivity.class);
        intent.putExtra("extras", dstUserId);
        intent.putExtra("type", type);
        intent.putExtra("msg_id", msgId);
        ctx.startActivity(intent);
    }

    static String targetId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setHeaderVisibility(View.GONE);
        // Creates and adds the chat fragment; the two calls after it depend on chatFragment being
        // set.
        onStart3();
        chatFragment.setAutoLoadEnabled(true);
        chatFragment.setListener(this);
        initViews();
        // Comes after initViews because onPostExecute writes to progressRedPoint.
        showUpdateDialog();
    }

    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.chat_radio_btn:
                progressRadio.setChecked(false);
                chatFragment.setAutoLoadEnabled(true);
                // Posted so that the red point is hidden on the UI thread, after the current click
                // is handled.
                chatRedPoint.post(new Runnable() {
                    @Override
                    public void run() {
                        chatRedPoint.setVisibility(View.GONE);
                    }

                });
                chatFragment.onMessagesShown();

                if (chatFragment == null) {
                    initHandler();
                    return;
                }
                switchFragment(chatFragment);
                break;
            case R.id.progress_radio_btn:
                chatFragment.setAutoLoadEnabled(false);
                chatRadio.setChecked(false);
                // The progress fragment is built only the first time its tab is chosen.
                if (progressFragment == null) {
                    initHandler();
                    return;
                }
                switchFragment(progressFragment);
                break;
            default:
                break;
        }
    }
    /**
     * Hides the current fragment instead of replacing it, so both tabs keep their state; a
     * fragment is added only once and shown on later switches.
     */
    public void switchFragment(Fragment to) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (!to.isAdded()) {
            transaction.hide(currentFragment).add(R.id.id_chat_layout_content, to)
                    .commit();
        } else {
            transaction.hide(currentFragment).show(to).commit();
        }
        currentFragment = to;

    }

    protected void onStart3() {
        try {
            if (chatFragment == null) {
                chatFragment = (ChatFragment) ChatFragment.newInstance(getIntent().getStringExtra("extras"),
                        getIntent().getIntExtra("type", 1),
                        getIntent().getStringExtra("msg_id"));
            }
            getSupportFragmentManager().beginTransaction().add(R.id.id_chat_layout_content, chatFragment).commit();
            currentFragment = chatFragment;
        } catch (Exception e) {
        }
    }

    private void initHandler() {
        // Built with true and the static targetId, then shown at once.
        progressFragment = ChatTaskListFragment.newInstance(true, targetId);
        switchFragment(progressFragment);
    }

    @Override
    public void onClickLeft(View v){
        super.onClickLeft(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    private void initViews(){
        topSelectLayout = findViewById(R.id.top_select_layout);
        chatRadio = (RadioButton)findViewById(R.id.chat_radio_btn);
        progressRadio = (RadioButton)findViewById(R.id.progress_radio_btn);
        chatRedPoint = findViewById(R.id.chat_red_point_image);
        progressRedPoint = findViewById(R.id.progress_red_point_image);
        chatRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(v);
            }
        });
        progressRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(v);
            }
        });
        titleView = (TextView)findViewById(R.id.name);
        // The conversation with "10000" shows only a title; any other partner gets the two tab
        // buttons.
        if(!targetId.equals("10000")){
            topSelectLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }else{
            topSelectLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.ly_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLeft(v);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Fragment topFragment = this.getSupportFragmentManager().findFragmentById(R.id.id_chat_layout_content);
        // A Toggleable fragment that is on takes the back press, and the activity stays open.
        if (null != topFragment && topFragment instanceof Toggleable && ((Toggleable) topFragment).isOn()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are passed to the fragment in the content container.
        if (RESULT_OK == resultCode) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_chat_layout_content);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("NewApi")
	@Override
    public void onDestroy() {
        super.onDestroy();
        this.getLoaderManager().destroyLoader(2);
        // The key joins the current user id and targetId. ChatListActivity writes the same prefix
        // with "ChatList" in place of the partner id.
        String SYNCHRONIZED_IM_MEASSGE = "SYNCHRONIZED_IM_MEASSGE" + LoginManager.getInstance().getCurrentUser().getId() + targetId;
        PreferenceHelper.putImValue(JHDApp.getAppContext(), SYNCHRONIZED_IM_MEASSGE, true);
    }
    
    
	@Override
	public void setTitleText(String title) {
		titleView.setText(title);
	}
	@Override
	public void setProgressVisibility(final int visibility) {
		// Posted so that the visibility change runs on the UI thread, whatever thread calls in.
		chatRedPoint.post(new Runnable() {
			@Override
			public void run() {
				chatRedPoint.setVisibility(visibility);
			}
			
		});
	}
	@Override
	public void setLoadingVisibility(int visibility) {
        // Saves the loading state under a fixed key, so it outlasts this activity.
        if (visibility == View.VISIBLE)
            PreferenceHelper.putValue(getApplicationContext(), "CHAT_PAGE_PROGRASS_STATE", true);
        else
            PreferenceHelper.putValue(getApplicationContext(),
                    "CHAT_PAGE_PROGRASS_STATE", false);
		progressRedPoint.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
    public void showUpdateDialog(){
        // Reads unread task messages off the UI thread; the progress red point is shown only if at
        // least one is found.
        executeTask(new AsyncTask<Void, Void, Object>(){

            @Override
            protected Object doInBackground(Void... params) {
                return loadUnReadTasks(params);
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected List<BangTaskMsg> loadUnReadTasks(Void... params) {
                // Both targetId and the current user id have to be numeric strings, or parsing
                // throws.
                return MessageSender.getInstance().getBangTaskMsgDb().getAllUnReadBangTaskMsg(Long.valueOf(targetId),Long.parseLong(LoginManager.getInstance().getCurrentUser().getId()));
            }

            @Override
            protected void onPostExecute(Object result) {

                List<BangTaskMsg> bangTaskMsgs = (List<BangTaskMsg>)result;
                if(bangTaskMsgs!=null && bangTaskMsgs.size()>0){
                    progressRedPoint.setVisibility(View.VISIBLE);
                }else{
                    progressRedPoint.setVisibility(View.GONE);
                }
            }
        });
    }
    @Override
    public void onMessageReceived2(Msg msg) {
        super.onMessageReceived2(msg);
        switch(msg.type){
            case 17 :
                // Messages of type 17 re-run the unread-task check so the red point stays current.
                showUpdateDialog();
                break;
        }
    }

}
