/*
 * Lets the user write an appeal text and send it to the server, then leaves the screen.
 * initHandler reads the account and a needLogin flag from the intent extras. onClick checks and
 * trims the text into the content field, and onStart3 sends account and content in a background
 * task. On a "200" reply a dialog that cannot be cancelled is shown. Leaving through that dialog,
 * the header's left button or back shares one exit path: hide the keyboard, then, when needLogin
 * is set, log out and open the login screen with an account error message.
 */
package com.belvono.help.module.tiezi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvono.help.R;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.helper.LogoutCallback;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黑名单用户申诉界面
 */
public class BlackAppealActivity extends BaseActivity implements View.OnClickListener {
	private EditText contentEdit;
	private TextView sizeText;
	private Button applyButton;
	/**
	 * Set by the text watcher to true once the text passes 600 units.
	 */
	private boolean overLimit = false;
	/**
	 * account comes from the extras or falls back to the logged-in user id; content is the trimmed
	 * text that onStart3 reads on its background thread.
	 */
	private String account, content;
	/**
	 * Stays true unless the intent passes false, and decides whether leaving the screen logs the
	 * user out.
	 */
	private boolean needLogin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_appeal);

		// initHandler needs no views, but showUpdateDialog uses contentEdit, so it must run after
		// bindViews.
		initHandler();
		bindViews();
		bindListeners();
		setHeaderTitle("申诉");
		showUpdateDialog();
	}

	@Override
	public void onClickLeft(View v) {
		CommonUtils.hideKeyboard(this);
		// finish runs either way; the logout and jump to login happen only when needLogin is set.
		if (needLogin) {
			LogoutCallback.logout();
			LoginActivity.startMainWithKick(this, getString(R.string.account_error), ToastUtils.ToastStatus.ERROR);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same exit path as the header button, and super.onBackPressed is
		// never called, so finish in onClickLeft is what closes the screen.
		onClickLeft(null);

	}

	@Override
	public void onMessageReceived2(Msg msg) {

	}

	private void initHandler() {
		Bundle ex = getIntent().getExtras();
		if (ex != null) {
			// A missing key yields true, so the logout on exit is the default.
			needLogin = ex.getBoolean("com.way.jihuiduo.EXTRA_INFO1", true);
			account = ex.getString("account");
		}
		// Covers both an empty "account" extra and no extras at all.
		if (TextUtils.isEmpty(account)) {
			account = LoginManager.getInstance().getUserId();
		}
		setHeaderTitle("申诉");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.id_btn_apply:
			String text = contentEdit.getText().toString();
			if (text == null || text.equals("")) {
				showStatusToast("请描述你的申诉", ToastUtils.ToastStatus.ERROR);
			} else if (CommonUtils.getDisplayWidth(text) < 12) {
				showStatusToast("申诉要求6个字以上", ToastUtils.ToastStatus.ERROR);
			} else {
				// Only the first 300 chars are sent; a 350-char text sends chars 0 to 299.
				if (text.length() > 300) {
					content = text.substring(0, 300);
				} else {
					content = text;
				}
				onStart3();
			}
			break;
		default:
			break;
		}
	}

	protected void onStart3() {
		executeTask(new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				// If no api instance is returned, r stays null, so onPostExecute shows nothing and
				// only closes the loading dialog.
				ServerApi api = ServerApi.getInstance(context);
				String r = null;
				if (api != null) {
					r = api.sendBlackAppeal(10, 51, account ,0 ,"0", content ,account);
				}
				return r;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingDialog.showWithHint(R.string.Submitting);
			}

			@Override
			protected void onPostExecute(Object obj) {
				if (obj != null) {
					String resultJson = (String) obj;
					try {
						// Parsed only to reject text that is not a JSON object, which lands in the
						// catch and shows the retry toast.
						new JSONObject(resultJson);
						Gson gson = new Gson();
						Result_Http_Entity rhe = gson.fromJson(resultJson, Result_Http_Entity.class);
						// Success means exactly the string "200" in code; any other code shows the
						// server's message.
						if(rhe.code.equals("200")){
							// Not cancellable, so the user must press the button, which repeats
							// the exit logic of onClickLeft before finishing.
							showOneButtonDialog(null, getResources().getString(R.string.black_appeal_ok), "好", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CommonUtils.hideKeyboard(BlackAppealActivity.this);
									if (needLogin) {
										LogoutCallback.logout();
										LoginActivity.startMainWithKick(BlackAppealActivity.this, getString(R.string.account_error),
												ToastUtils.ToastStatus.ERROR);
									}
									dialog.dismiss();
									finish();
								}
							}).setCancelable(false);
						}else{
							showStatusToast(rhe.getMsg(), ToastUtils.ToastStatus.ERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showStatusToast("申诉失败，请重试！", ToastUtils.ToastStatus.ERROR);
					}
				}
				// Runs for every result, including a null one, so the spinner never stays up.
				if (loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
			}
		});
	}

	protected void showUpdateDialog() {
		// Focuses the field and opens the soft keyboard once, on creation.
		contentEdit.setFocusable(true);
		contentEdit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(contentEdit, 0);
	}

	private void bindListeners() {
		applyButton.setOnClickListener(this);
		contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true for Enter consumes it, so the field gets no further editor
				// action. An IME action arrives without a key event.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					return true;
				return false;
			}
		});

		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every char counts as one unit, whichever branch below is taken.
				int nCount = contentEdit.getText().length();
				int t_sublength = 0;
				for (int i = 0; i < nCount; i++) {
					if (CommonUtils.isChineseChar(s.charAt(i))) {
						t_sublength += 1;
					} else {
						t_sublength += 1;
					}
					// The counter shows only from 640 units up; at 640, lastWord is -340, so the
					// red branch shows (600 - 640) / 2 = -20.
					if (t_sublength >= 640) {
						sizeText.setVisibility(View.VISIBLE);
						int lastWord = 300 - t_sublength;
						if (lastWord >= 0) {
							sizeText.setText("剩余" + (600 - t_sublength) / 2 + "字");
							sizeText.setTextColor(context.getResources().getColor(R.color.color_font_more_gray));
						} else {
							sizeText.setText("" + (600 - t_sublength) / 2);
							sizeText.setTextColor(context.getResources().getColor(R.color.color_font_red));
						}

					} else {
						sizeText.setVisibility(View.GONE);
					}
					// 601 units sets overLimit; 600 or fewer clears it.
					if (600 - t_sublength < 0) {
						overLimit = true;
					} else {
						overLimit = false;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}

	private void bindViews() {
		contentEdit = (EditText) findViewById(R.id.id_apply_content_edit);
		sizeText = (TextView) findViewById(R.id.id_apply_content_size);

		applyButton = (Button) findViewById(R.id.id_btn_apply);
	}
}
