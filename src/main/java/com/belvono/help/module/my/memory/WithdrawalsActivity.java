/*
 * Runs a withdrawal form that fills itself from server data and local data, sends an SMS code and
 * submits the withdrawal request. showUpdateDialog creates the handler, and every callback reports
 * through it. Message 1 comes from the bank-card load and enables the card picker, message 2
 * carries the stored account info read on a background task, and message 3 drives the verify-code
 * countdown. request always holds the most recently started BankCardTaskBase. Both the card
 * dropdown and the submit callback read it, so replacing it changes the data they see. A
 * successful submission returns "state" true to the caller and finishes the activity, while the
 * back button returns false.
 */
package com.belvono.help.module.my.memory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.AccountInfo;
import com.belvono.help.beans.BankCard;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.TransactionDesc;
import com.belvono.help.data.db.table.AccountInfo_Table;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.my.memory.bankcard.BankCardTaskBase;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.UserWalletActivity;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.ToastUtils.ToastStatus;
import com.belvono.help.utils.task.BackgroundTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现
 */
public class WithdrawalsActivity extends BaseActivity implements TextWatcher {

	/**
	 * Built in showUpdateDialog, which must run before loadBankCards and initViews, because their
	 * callbacks post here.
	 */
	Handler handler;

	@ViewInject(R.id.get_verify_code_btn)
	Button getVerifyCodeButton;

	@ViewInject(R.id.select_bank_card_btn)
	ImageView selectBankCardButton;

	@ViewInject(R.id.select_bank_card_btn_View)
	View selectBankCardButtonView;

	@ViewInject(R.id.name_edittext)
	EditText nameEditText;

	@ViewInject(R.id.bank_card_edittext)
	EditText bankCardEditText;

	@ViewInject(R.id.withdrawals_money_edittext)
	EditText withdrawalsMoneyEditText;

	@ViewInject(R.id.phone_edittext)
	EditText phoneEditText;

	@ViewInject(R.id.verify_code_edittext)
	EditText verifyCodeEditText;

	@ViewInject(R.id.bank_car_listview)
	ListView bankCardListView;

	BankCardTaskBase request;

	BankCardAdapter adapter;

	List<String> bankCardNumbers = new ArrayList<String>();

	/**
	 * Seconds left on the verify-code button; message 3 counts it down and it goes back to 60
	 * after it runs out or the send fails.
	 */
	int countdown = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals);
		setHeaderTitle(getString(R.string.withdrawals));
		ViewUtils.inject(this);
		// Called first so the handler exists before any task can post to it.
		showUpdateDialog();
		// request points to the most recently started card-load or submit task. Message 1 and the
		// card dropdown read bankCards from whichever task that is.
		request = new BankCardTaskBase(this) {
		};
		loadBankCards();
		initViews();
	}

	private void initViews() {
		new BackgroundTask() {

			@Override
			public void runResult() {

				// The stored account is read off the UI thread, and the result reaches the views
				// only through message 2.
				AccountInfo accountInfo = new AccountInfo_Table()
						.getLoginInformation();
				// When no account is stored, no message is posted and the fields stay empty.
				if (accountInfo != null) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putParcelable("data", accountInfo);
					message.setData(bundle);
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		}.startTask();

		adapter = new BankCardAdapter();
		bankCardListView.setAdapter(adapter);

		bankCardListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Empty entries are not copied into the card field.
				if (!TextUtils.isEmpty(bankCardNumbers.get(position))) {

					bankCardEditText.setText(bankCardNumbers.get(position));
				}
			}
		});
	}

	private void showUpdateDialog() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 1:
					boolean enable = msg.getData().getBoolean("state");
					selectBankCardButton.setEnabled(enable);
					selectBankCardButtonView.setEnabled(enable);
					// When the load returned cards, the field is pre-filled with the account of
					// the last card in the list.
					if (request.bankCards.size() > 0) {
						bankCardEditText.setText(request.bankCards.get(
								request.bankCards.size() - 1).getAccount());
					}
					break;
				case 2:
					AccountInfo accountInfo = msg.getData().getParcelable(
							"data");
					if (accountInfo != null) {

						// Account status 1 or 2 locks the name field; any other status leaves it
						// editable.
						if (accountInfo.getAccount_status() == 2) {
							nameEditText.setEnabled(false);
						} else if (accountInfo.getAccount_status() == 1) {
							nameEditText.setEnabled(false);
						} else {
							nameEditText.setEnabled(true);
						}

						nameEditText.setText(accountInfo.getAccount_name());
						// Puts the balance into the withdrawals_number format string, which
						// becomes the hint of the amount field.
						String hint = String.format(
								getString(R.string.withdrawals_number),
								accountInfo.getBalance());
						withdrawalsMoneyEditText.setHint(hint);
						phoneEditText.setText(accountInfo.getMobile_phone());
					}
					break;

				// Each tick reschedules itself after 1000 ms. With the first message sent at delay
				// 0, the tick takes countdown from 60 to 59 and shows "59". About sixty ticks
				// later it reaches -1, and the button is re-enabled and reset to 60.
				case 3:
					countdown--;
					if (countdown < 0) {
						handler.removeMessages(1);
						getVerifyCodeButton.setText("");
						getVerifyCodeButton
								.setBackgroundResource(R.drawable.click_get_verify_code);
						getVerifyCodeButton.setEnabled(true);
						countdown = 60;
					} else {
						getVerifyCodeButton
								.setBackgroundResource(R.drawable.verify_code_time);
						getVerifyCodeButton.setText(""
								+ countdown);
						getVerifyCodeButton.setEnabled(false);
						handler.sendEmptyMessageDelayed(3, 1000);
					}
					break;
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		countdown = 60;
		// Drops pending countdown ticks so that no message reaches the views after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClickLeft(View v) {
		Intent data = new Intent(this, UserWalletActivity.class);
		data.putExtra("state", false);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Stops the countdown and gives back the clickable button; used when the SMS code could not be
	 * sent.
	 */
	private void initHandler() {
		handler.removeMessages(3);
		getVerifyCodeButton.setText("");
		getVerifyCodeButton
				.setBackgroundResource(R.drawable.click_get_verify_code);
		getVerifyCodeButton.setEnabled(true);
		countdown = 60;
	}

	private void loadBankCards() {
		// Assigned to request, so message 1 and the dropdown read the cards this task loads.
		request = new BankCardTaskBase(this) {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				// Goes through the outer field, which points to this task unless a submit has
				// replaced it in the meantime.
				if (WithdrawalsActivity.this.request.bankCards.size() > 0) {
					setBankCardSelectEnabled(true);
				} else {
					setBankCardSelectEnabled(false);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				// A failed load always disables the card picker, but only the two network messages
				// are toasted.
				setBankCardSelectEnabled(false);

				if (msg.equals(JHDApp.getAppContext().getString(
						R.string.network_error))
						|| msg.equals(JHDApp.getAppContext().getString(
								R.string.bad_network))) {
					// 网络异常
					ToastUtils.showTopToast(JHDApp.getAppContext(), msg + " ",
							false, ToastStatus.ERROR);
				}
			}
		};
		request.loadBankCards(LoginManager.getInstance().getAccessToken());
	}
	
	/**
	 * Posts message 1 instead of touching the buttons directly, so the change runs on the
	 * handler's thread.
	 */
	private void setBankCardSelectEnabled(boolean enable){
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("state", enable);
		message.what = 1;
		message.setData(bundle);
		handler.sendMessage(message);
	}

	// 获取短信验证码
	@OnClick(R.id.get_verify_code_btn)
	public void getVerifyCode(View view) {

		String phone = phoneEditText.getText().toString();
		// The countdown and the SMS request start only for a number that CommonUtils accepts as a
		// mobile number.
		if (!CommonUtils.isMobileNumber(phone)) {
			ToastUtils.showCenterToast(context, getString(R.string.verify_phone_error_desc) + " ", true, ToastStatus.ERROR);
		} else {

			// The countdown starts at once, before the server answers, which stops repeat taps.
			handler.sendEmptyMessageDelayed(3, 0);
			// Kept local and not stored in request, so sending a code leaves the loaded card list
			// in place.
			BankCardTaskBase codeRequest = new BankCardTaskBase(this) {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					Gson gson = new Gson();
					Result_Http_Entity entity = gson.fromJson(
							responseInfo.result, Result_Http_Entity.class);
					// Any code other than "200" shows the server message and resets the button.
					if (!entity.getCode().equals("200")) {
						ToastUtils.showCenterToast(WithdrawalsActivity.this.context, entity.getMsg(),
								true, ToastStatus.ERROR);
						initHandler();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					initHandler();
					if (msg.equals(JHDApp.getAppContext().getString(
							R.string.network_error))
							|| msg.equals(JHDApp.getAppContext().getString(
									R.string.bad_network))) {
						// 网络异常

						ToastUtils.showTopToast(JHDApp.getAppContext(), msg
								+ " ", false, ToastStatus.ERROR);
					}
				}
			};
			codeRequest.sendVerifyCode(phone,
					LoginManager.getInstance().getAccessToken());
		}

	}

	@OnClick(R.id.select_bank_card_btn)
	public void getBankList(View view) {
		// The selected state tells whether the dropdown is open: tapping it closed fills and shows
		// the list, and tapping it open hides it.
		if (!selectBankCardButton.isSelected()) {
			showBankCardDropdown();
		} else {
			bankCardListView.setVisibility(View.GONE);
		}
		selectBankCardButton.setSelected(!selectBankCardButton.isSelected());
	}

	@OnClick(R.id.select_bank_card_btn_View)
	public void getBankListView(View view) {
		getBankList(view);
	}

	private void showBankCardDropdown() {
		// Rebuilt from request on each opening, so it always shows the latest loaded cards.
		bankCardNumbers.clear();
		if (request.bankCards.size() > 0) {
			for (int i = 0; i < request.bankCards.size(); i++) {
				bankCardNumbers.add(request.bankCards.get(i).getAccount());
			}
			bankCardListView.setVisibility(View.VISIBLE);

			adapter.notifyDataSetChanged();
		} else {
			bankCardListView.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.submit_btn)
	public void submitClick(View view) {

		if (checkWithdrawalInput()) {
			BankCard card = new BankCard();
			card.setAccountName(nameEditText.getText().toString());
			card.setAccount(bankCardEditText.getText().toString());

			TransactionDesc desc = new TransactionDesc();
			// The typed amount is multiplied by 100, so "12.5" is sent as 1250.0.
			desc.setAmount(Float.parseFloat(withdrawalsMoneyEditText.getText()
					.toString()) * 100);
			desc.setMobile_phone(phoneEditText.getText().toString());
			desc.setSms_code(verifyCodeEditText.getText().toString());
			desc.setPay_bank_card_vo(card);

			// Replaces request, so after a submit the dropdown reads this task's bankCards and not
			// the loaded ones.
			request = new BankCardTaskBase(this) {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					Gson gson = new Gson();
					Result_Http_Entity entity = gson.fromJson(
							responseInfo.result, Result_Http_Entity.class);
					// Only handles a response whose seq equals the sign of the request this task
					// sent; anything else is ignored without a message.
					if (WithdrawalsActivity.this.request.transactionRequest != null
							&& WithdrawalsActivity.this.request.transactionRequest.getSign().equals(
									entity.seq)) {

						// A non-200 code shows the server's msg and keeps the form open for
						// another try.
						if (!entity.getCode().equals("200")) {
							ToastUtils.showCenterToast(WithdrawalsActivity.this.context, entity.msg
									+ " ", true, ToastStatus.ERROR);
						} else {
							ToastUtils.showCenterToast(WithdrawalsActivity.this.context,
									WithdrawalsActivity.this.getString(R.string.withdrawals_request_success) + " ",
									true, ToastStatus.OK);
							Intent data = new Intent(WithdrawalsActivity.this,
									UserWalletActivity.class);
							data.putExtra("state", true);
							WithdrawalsActivity.this.setResult(RESULT_OK, data);
							WithdrawalsActivity.this.finish();
						}
					}
				}
			};
			request.submitTransaction(desc, LoginManager.getInstance()
					.getAccessToken());
		}
	}

	/**
	 * Fields are checked in screen order, and only the first empty one is reported. The 10000
	 * limit is checked last, on the amount parsed as a decimal number.
	 */
	private boolean checkWithdrawalInput() {

		boolean flag = false;

		if (TextUtils.isEmpty(nameEditText.getText().toString())) {
			ToastUtils.showCenterToast(context, getString(R.string.please_input_bankcard_name)+" ", true, ToastStatus.ERROR);
		} else if (TextUtils.isEmpty(bankCardEditText.getText().toString())) {
			ToastUtils.showCenterToast(context, getString(R.string.please_input_bank_card_number)+" ", true, ToastStatus.ERROR);
		} else if (TextUtils.isEmpty(withdrawalsMoneyEditText.getText()
				.toString())) {
			ToastUtils.showCenterToast(context, getString(R.string.please_input_withdrawals_money)+" ", true, ToastStatus.ERROR);
		} else if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
			ToastUtils.showCenterToast(context, getString(R.string.please_phone_number)+" ", true, ToastStatus.ERROR);
		} else if (TextUtils.isEmpty(verifyCodeEditText.getText().toString())) {
			ToastUtils.showCenterToast(context, getString(R.string.please_verify_code)+" ", true, ToastStatus.ERROR);
		} else if (Double
				.valueOf(withdrawalsMoneyEditText.getText().toString()) > 10000) {
			ToastUtils.showCenterToast(context,
					getString(R.string.withdrawals_max_toast)+" ", true, ToastStatus.ERROR);
		} else {
			flag = !flag;
		}

		return flag;
	}

	/**
	 * Shows bankCardNumbers in the dropdown; a tap on a row copies its number into the card field.
	 */
	class BankCardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bankCardNumbers.size();
		}

		@Override
		public Object getItem(int position) {
			return bankCardNumbers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Each new row is inflated once, and its TextView is kept in the tag so that recycled
			// rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LinearLayout.inflate(context,
						R.layout.bank_card_list_item, null);
				viewHolder.bankCardText = (TextView) convertView
						.findViewById(R.id.bankcard);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.bankCardText.setText((String) getItem(position));
			return convertView;
		}

		class ViewHolder {
			TextView bankCardText;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
