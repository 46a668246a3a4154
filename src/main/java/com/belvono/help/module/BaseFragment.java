/*
 * Base fragment that keeps a reference to its host activity, stays registered with MessageCenter
 * from onCreate to onDestroy, and tracks the AsyncTasks it starts. onAttach stores the activity
 * that the toast, activity-launch and dialog helpers all use, so those helpers work only once the
 * fragment is attached. onDestroy unregisters and cancels every tracked task before the superclass
 * teardown. Subclasses start background work through executeTask so that cancelTasks can find and
 * stop it.
 */
package com.belvono.help.module;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.dialog.CommonDialog;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.MessageListener;
import com.belvono.help.message.Msg;
import com.belvono.help.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment implements MessageListener, Toggleable {
    public Activity activity;
	/**
	 * Read from the application instance when the fragment object is constructed.
	 */
	protected ImageLoader imageLoader = JHDApp.getInstance().imageLoader;
	protected List<AsyncTask<Void, Void, Object>> tasks = new ArrayList<AsyncTask<Void, Void, Object>>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The toast, Intent and CommonDialog helpers all use this field, which stays null until
        // attach.
        this.activity = activity;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MessageCenter.getInstance().register(this);
	}

	protected void showToast(String toast) {
        ToastUtils.showCenterToast(activity, toast, false, ToastUtils.ToastStatus.OK);
	}

	protected void showToast(String toast, ToastUtils.ToastStatus toastStatus) {
        ToastUtils.showCenterToast(activity, toast, false, toastStatus);
	}
    protected void showToast(int toastRes, ToastUtils.ToastStatus toastStatus) {
        ToastUtils.showCenterToast(activity, getString(toastRes), false, toastStatus);
    }

    /**
     * Params are copied into the intent only when non-null. The right-to-left slide is set right
     * after startActivity, which is when overridePendingTransition takes effect.
     */
    protected void openActivity(Class<?> clazz, Bundle params) {
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        if (params != null) {
            intent.putExtras(params);
        }
        startActivity(intent);
        activity.overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
    }

    protected void openActivity(Class<?> clazz) {
        startActivity(new Intent(activity, clazz));
        activity.overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
    }
    /**
     * 显示一个确定弹框
     *
     * @param title    标题
     * @param content  内容
     * @param btnTxt   按钮文字
     * @param listener 按钮点击事件
     */
    public CommonDialog showDialog(String title, String content, String btnTxt, DialogInterface.OnClickListener listener, String btnTxtCancle, DialogInterface.OnClickListener listenerCancle) {
        // Builds the two-button dialog on the host activity, shows it and returns it so the caller
        // can dismiss or keep it.
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setupTwoButtonDialog(title, content, btnTxt, listener, btnTxtCancle, listenerCancle);
        dialog.show();
        return dialog;
    }


	@Override
	public void onDestroy() {
		// Unregisters first so MessageCenter stops delivering to a fragment being destroyed, then
		// stops its background work.
		MessageCenter.getInstance().unregister(this);
		cancelTasks();
		super.onDestroy();
	}

	protected void executeTask(AsyncTask<Void, Void, Object> task) {
		// execute() returns the task itself, so the list holds every started task. Finished tasks
		// stay in the list until cancelTasks clears it.
		tasks.add(task.execute());
	}
	
	protected void cancelTasks() {
		for(AsyncTask<Void, Void, Object> task : tasks) {
			if(task != null && !task.isCancelled()) {
				// cancel(true) may interrupt the worker thread, and a cancelled AsyncTask runs
				// onCancelled instead of onPostExecute.
				task.cancel(true);
			}
		}
		// Clearing after cancelling lets the tasks be released and keeps later cancels from
		// revisiting them.
		tasks.clear();
	}

    @Override
    public boolean isOn() {
        // Always reports off unless a subclass overrides it.
        return false;
    }

    @Override
    public void onMessage(Msg msg) {

    }
}
