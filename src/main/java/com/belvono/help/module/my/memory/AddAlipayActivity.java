/*
 * Collects an account holder name and an Alipay account, strips any '%' typed into either field,
 * and enables the next button only while both fields are filled. Tapping next shows a confirmation
 * dialog that echoes the account. Confirming builds a BankCard and submits it through a
 * BankCardTaskBase. On code "200" the activity returns result 7874; otherwise it shows the server
 * message and dismisses both the task's progress dialog and the confirmation dialog. The dialog
 * and task are kept in fields so the callbacks and onDestroy can reach them.
 */
package com.belvono.help.module.my.memory;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BankCard;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.my.memory.bankcard.BankCardTaskBase;
import com.belvono.help.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class AddAlipayActivity extends BaseActivity implements TextWatcher {
	@ViewInject(R.id.name_edittext)
	EditText nameEditText;
	@ViewInject(R.id.alipay_edittext)
	EditText alipayEditText;
	@ViewInject(R.id.next)
	Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_alipay);
		ViewUtils.inject(this);
		setHeaderTitle(getString(R.string.add_alipay));

		alipayEditText.addTextChangedListener(this);
		nameEditText.addTextChangedListener(this);
		// Must run after ViewUtils.inject, because it reads nextButton and needs the layout in
		// place to build the dialog.
		onStart3();

	}

	Dialog dialog;
	View dialogView;
	BankCardTaskBase cardTask;

	/**
	 * Builds the confirmation dialog once per activity. Cancel only hides it, so the same dialog
	 * is shown again on the next tap. OK starts the submission.
	 */
	private void onStart3() {

		dialog = new Dialog(this);
		dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_alipay, null);
		dialog.setContentView(dialogView);
		dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialogView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initHandler();

			}
		});
		// Colour 0 makes the window background fully transparent, so only the inflated layout is
		// visible. The dialog ignores touches outside it and closes only through its buttons or
		// the callbacks.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCanceledOnTouchOutside(false);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onNextClick(v);
			}
		});
	}

	/**
	 * Copies the account text into the dialog each time it opens, so it shows the latest edit
	 * rather than the text from the first opening.
	 */
	private void showUpdateDialog() {

		((TextView) dialogView.findViewById(R.id.alipay)).setText(alipayEditText.getText().toString());
		dialog.show();

	}

	/**
	 * Each confirmation creates a new task and replaces cardTask. The callbacks and onDestroy
	 * dismiss the progress dialog through this field.
	 */
	private void initHandler() {

		BankCard bankCard = new BankCard();

		bankCard.setAccountName(nameEditText.getText().toString());
		bankCard.setAccount(alipayEditText.getText().toString());
		bankCard.setAccountType(1);

		cardTask = new BankCardTaskBase(this) {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Result_Http_Entity result_Http_Entity = new Gson().fromJson(responseInfo.result,
							Result_Http_Entity.class);
					// The response is read twice: through Gson for code and msg, and as a raw
					// JSONObject for the "data" string that becomes the card id.
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Only the exact string "200" counts as success; for example, code "500" takes
					// the toast branch and leaves the user on the form.
					if (result_Http_Entity.getCode().equals("200")) {
						bankCard.setId(jsonObject.getString("data"));
						setResult(7874);
						finish();
					} else {

						ToastUtils.showCenterToast(getApplicationContext(), result_Http_Entity.msg, false,
								ToastUtils.ToastStatus.ERROR);
						cardTask.progressDialog.dismiss();
						dialog.dismiss();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				super.onFailure(e, s);
				cardTask.progressDialog.dismiss();
				dialog.dismiss();
				// Only the two network-related strings get a top toast here. Any other failure
				// text only closes the dialogs in this method.
				if (s.equals(JHDApp.getAppContext().getString(R.string.network_error))
						|| s.equals(JHDApp.getAppContext().getString(R.string.bad_network))) {
					ToastUtils.showTopToast(JHDApp.getAppContext(), s + " ", false, ToastUtils.ToastStatus.ERROR);
				}
			}

		};

		cardTask.addBankCard(bankCard);
	}

	@OnClick(R.id.next)
	private void onNextClick(View view) {
		switch (view.getId()) {
		case R.id.next:
			showUpdateDialog();

			break;

		default:
			break;
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Both fields share this watcher, so s is compared with each field's text to find which one
	 * changed. Only that field is rewritten without '%', with the cursor moved to the end; for
	 * example, "ab%" becomes "ab". The setText call fires the watcher again, but the second pass
	 * finds no '%' and stops.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		String str = alipayEditText.getText().toString();
		String str2 = alipayEditText.getText().toString();
		String str3 = str.replace("%", "");
		if (!str2.equals(str3)) {
			if (str2.equals(s.toString())) {
				alipayEditText.setText(str3);
				alipayEditText.setSelection(str3.length());
			}
		}

		String str1 = nameEditText.getText().toString();
		String str4 = nameEditText.getText().toString();
		String str5 = str1.replace("%", "");
		if (!str4.equals(str5)) {
			if (str4.equals(s.toString())) {
				nameEditText.setText(str5);
				nameEditText.setSelection(str5.length());
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit of either field. For example, a name with an empty account leaves
		// next disabled.
		if (TextUtils.isEmpty(alipayEditText.getText().toString())
				|| TextUtils.isEmpty(nameEditText.getText().toString())) {
			nextButton.setEnabled(false);

		} else {
			nextButton.setEnabled(true);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results 7875 and 7874 from an activity started from here are passed unchanged to this
		// activity's caller, and then this activity closes.
		if (resultCode == 7875) {
			setResult(7875);
			finish();
		} else if (resultCode == 7874) {
			setResult(7874);
			finish();
		}

	}

	@Override
	public void onClickLeft(View view) {
		setResult(7874);
		super.onClickLeft(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = false;
		// Back sets result 7874 and finishes without calling super. Every other key goes to the
		// base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			setResult(7874);
			this.finish();
			break;
		default:
			value = super.onKeyDown(keyCode, event);
			break;
		}
		return value;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		if (cardTask!=null&&cardTask.progressDialog!=null&&cardTask.progressDialog.isShowing()) {
			cardTask.progressDialog.dismiss();
			cardTask.progressDialog=null;
		}
		
	}

}
