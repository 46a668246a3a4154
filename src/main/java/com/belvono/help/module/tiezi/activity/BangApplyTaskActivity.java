/*
 * Shows the actions for one task, identified by a task id and a numeric status read from the
 * launching intent. Setup runs in a fixed order: read extras, bind views, attach click listeners,
 * then adjust labels for the status. Each button then either opens another screen or submits a
 * state change in the background. The status decides what the first button does.
 */
package com.belvono.help.module.tiezi.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.views.HandyTextView;

public class BangApplyTaskActivity extends BaseActivity implements View.OnClickListener
{
	private String              taskId = "0";
	private HandyTextView       tipsView;
	private int                 status = -1;
	private Button				taskButton1 = null;
	private Button				taskButton2 = null;
	private Button				taskButton3 = null;
	private HandyTextView tipText1;
	private HandyTextView tipText2;
	private HandyTextView tipText3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bang_apply_task);
		showUpdateDialog();
		bindViews();
		onStart3();
		initHandler();
	}

	/**
	 * With no extras, taskId keeps "0" and status keeps -1. Bundle.getInt returns 0 for a missing
	 * key, so an absent status passes the check. finish() only schedules closing, so the header
	 * title and the rest of onCreate still run.
	 */
	private void showUpdateDialog()
	{
	    Bundle ext = getIntent().getExtras();
	    if(ext != null) {
	        taskId = ext.getString("com.way.jihuiduo.EXTRA_INFO1");
	        status = ext.getInt("com.way.jihuiduo.EXTRA_INFO2");
	        if (taskId == null || status < 0) {
	            finish();
	        }
	    }
	    setHeaderTitle("任务");
	}

	/**
	 * Must run after bindViews, because it writes to the bound views. For status 4, only the first
	 * button and its tip are relabelled.
	 */
	private void initHandler() {
		if(status == 4) {
			taskButton1.setText("同意完成");
			tipText1.setText("尽管任务还没达到放榜人要求，但是放榜人愿意折扣支付赏金（8折）给回报，并结束这次的任务。");
		}
	}

	private void bindViews() {
		tipsView = (HandyTextView)findViewById(R.id.feed_item_layout_tips);
		taskButton1 = (Button)findViewById(R.id.id_btn_task1);
		taskButton2 = (Button)findViewById(R.id.id_btn_task2);
		taskButton3 = (Button)findViewById(R.id.id_btn_task3);
		tipText1 = (HandyTextView)findViewById(R.id.id_btn_task_tip1);
		tipText2 = (HandyTextView)findViewById(R.id.id_btn_task_tip2);
		tipText3 = (HandyTextView)findViewById(R.id.id_btn_task_tip3);
	}

	protected void onStart3() {
		taskButton1.setOnClickListener(this);
		taskButton2.setOnClickListener(this);
		taskButton3.setOnClickListener(this);
	}

	@Override
    public void onClick(View v) {
	    switch (v.getId()) {
	        case R.id.id_btn_task1:
	            if(status == 5) {
	                Intent intent = new Intent(context, BangProfileActivity.class);
	                intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", taskId);
	                startActivity(intent);
	                finish();
	            } else if(status == 4) {
	            	submitTask(6);
	            }
	            break;
	        case R.id.id_btn_task2:
	            Intent intent2 = new Intent(context, BangAppealActivity.class);
	            intent2.putExtra("com.way.jihuiduo.EXTRA_INFO1", taskId);
	            startActivity(intent2);
	            break;
	    }
    }

	protected void submitTask(final int state) {
		executeTask(new AsyncTask<Void, Void, Object>() {

			@Override
            protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.showWithHint(R.string.Submitting);
            }

			@Override
			protected Boolean doInBackground(Void... params) {
				return false;
			}

			// The toast and finish happen only on a true result. The loading dialog is dismissed
			// in every case.
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if((Boolean)result) {
					showOkToast("成功");
					finish();
				}
				if(loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
			}

		});
	}
}
