/*
 * Wallet screen. A header shows the account balance and a withdraw button, and the list below
 * pages through transactions using the requestData, parseItems and nextCursor overrides of
 * BaseListActivity2. A cursor of "0" resets page to 1 and also reloads the account info. Each
 * successful parse advances page. Account info is fetched in an AsyncTask, saved to
 * AccountInfo_Table on a BackgroundTask, and posted to walletHandler, which shows the balance and
 * enables withdrawing. Results from the password and withdraw screens reload the account through
 * dividerDrawable.
 */
package com.belvono.help.module.my.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.AccountInfo;
import com.belvono.help.beans.PageInfoTransactionDesc;
import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.beans.TransactionDesc;
import com.belvono.help.data.db.table.AccountInfo_Table;
import com.belvono.help.module.BaseListActivity2;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.my.memory.MoneyPasswordInputActivity;
import com.belvono.help.module.my.memory.WithdrawalsStyleActivity;
import com.belvono.help.module.my.person.adapter.TransactionAdapter;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.NetworkUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.task.BackgroundTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class UserWalletActivity extends BaseListActivity2<TransactionDesc, TransactionAdapter> {

	WalletHeaderView walletHeader;

	private BackgroundTask backgroundTask;
	/**
	 * Page number for the next trade-list request; starts at 1 and grows by one after each
	 * successfully parsed non-null page.
	 */
	private int page = 1;

	@SuppressWarnings("unchecked")
	@Override
	public TransactionAdapter createAdapter(Context ctx,
			List<TransactionDesc> items) {
		return createTransactionAdapter(ctx, items);
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		walletHeader = new WalletHeaderView(this);
		// Withdraw stays disabled until showBalance has displayed a loaded balance.
		walletHeader.setWithdrawEnabled(false);
		listView.setHeaderDividersEnabled(false);
		// The header becomes the first row of the list and scrolls with it.
		listView.addHeaderView(walletHeader);

		setHeaderTitle("钱包");
		// Adds the header's right-hand action, which opens MoneyPasswordInputActivity in mode 0
		// with request code 1021.
		dividerHeight();
	}

	@Override
	public boolean hasEmptyView() {
		return false;
	}

	@Override
	protected void bindRetryClick() {
		super.bindRetryClick();

		// Opens WithdrawalsStyleActivity with request code 1026; onActivityResult reloads the
		// account when that screen reports state true.
		walletHeader.setWithdrawButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WithdrawalsStyleActivity.class);

				startActivityForResult(intent, 1026);

			}
		});
	}

	private void dividerHeight() {
		setHeaderRightText("密码管理", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MoneyPasswordInputActivity.class);
				intent.putExtra("mode", 0);
				startActivityForResult(intent, 1021);
			}
		});
	}

	@Override
	protected int dividerResId() {
		return R.drawable.line_padding_left_12dp_horizental;
	}

	private void dividerDrawable() {
		// Reloads only with a network; otherwise it shows the network error toast and keeps the
		// current balance.
		if (NetworkUtils.isNetworkAvailable(this)) {
			refreshWallet();
		} else
			showToastRes(R.string.net_error);
	}

	private void refreshWallet() {
		loadAccountInfo();
	}

	public boolean refreshOnStart() {
		return false;
	}

	private void loadAccountInfo() {
		executeTask(new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				return queryAccountInfo(params);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Message 1024 disables withdraw while the account reloads; case 2 re-enables it
				// through showBalance.
				walletHandler.sendEmptyMessage(1024);
			}

			protected Object queryAccountInfo(Void... params) {
				ServerApi api = ServerApi.getInstance(context);
				return api.queryAccount();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				// With no response at all, the screen shows the network error and closes.
				if (result == null) {
					showToastRes(R.string.net_error);
					finish();
				} else {
					String data = (String) result;
					try {

						Result_Http_Entity2<AccountInfo> res =

						// GSON解析2
						GsonUtils.fromJson2(data, new TypeToken<Result_Http_Entity2<AccountInfo>>() {
						});
						if (!res.isSuccess()) {
							// Codes "403" and "406" send the user back to login with a
							// session-expired message and close the wallet. Other failure codes
							// just return, and the finally block still sends message 3.
							if (res.getCode().equals("403") || res.getCode().equals("406")) {
								LoginActivity.startMainWithKick(context, JHDApp.getAppContext().getString(R.string.login_past_time), ToastUtils.ToastStatus.ERROR);
								finish();
							}
							return;
						}

						final AccountInfo account = res.getData();
						// Saving to the local table runs off the main thread; the task is kept in
						// a field so onDestroy can stop it.
						backgroundTask = new BackgroundTask() {

							@Override
							public void runResult() {
								AccountInfo_Table table = new AccountInfo_Table();
								table.update(account);
							}
						};
						backgroundTask.startTask();

						// The account reaches the handler as a Parcelable under "data" with what =
						// 2.
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putParcelable("data", account);
						msg.what = 2;
						msg.setData(bundle);
						walletHandler.sendMessage(msg);

						// Without a payment password set, the user is sent to set one (mode 1,
						// request 1022); cancelling that closes the wallet.
						if (!account.getPassword_status()) {
							promptSetPayPassword();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showOkToast("钱包数据异常，请重试!");
						finish();
					} finally {
						// Sent after success, failure and early return alike; walletHandler's
						// switch has no case for 3, so it falls to default.
						walletHandler.sendEmptyMessage(3);
					}
				}
			}

		});
	}

	/**
	 * Created by a field initializer, so it uses the looper of the thread constructing the
	 * activity and handles messages there.
	 */
	Handler walletHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2: {
				AccountInfo account = msg.getData().getParcelable("data");
				showBalance(account);
				break;
			}

			case 1024:
				walletHeader.setWithdrawEnabled(false);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 显示账户余额
	 *
	 * @param a
	 */
	private void showBalance(AccountInfo a) {

		// The balance is an int in hundredths of a yuan. Converting it through a String keeps the
		// BigDecimal exact.
		BigDecimal decimal = new BigDecimal(Integer.toString(a.getBalance()));

		// Example: 12345 becomes "123.45" and 5 becomes "0.05"; dividing by 100 to two places
		// never needs rounding.
		BigDecimal decimalMoney = decimal.divide(new BigDecimal("100.00"), 2, BigDecimal.ROUND_HALF_UP);
		walletHeader.setMoney(decimalMoney.toString());

		walletHeader.setWithdrawEnabled(true);

	}

	/**
	 * 引导设置支付密码
	 */
	private void promptSetPayPassword() {
		Intent intent = new Intent(this, MoneyPasswordInputActivity.class);
		intent.putExtra("mode", 1);
		startActivityForResult(intent, 1022);
	}

	@Override
	public String requestData(String cursor, int length) {
		// Cursor "0" marks a fresh load: page restarts at 1, and the account header is reloaded
		// together with the first page.
		if (cursor.equals("0")) {
			// clear page and load accountinfo
			page = 1;
			loadAccountInfo();
		}
		ServerApi api = ServerApi.getInstance(this);
		// Apart from the "0" check the cursor is ignored; the request uses the page field and
		// length as the page size.
		return api.queryTradeList(length, page);
	}

	@Override
	public String nextCursor() {
		// The cursor handed back is the page number that parseItems has already advanced.
		return String.valueOf(page);
	}

	public TransactionAdapter createTransactionAdapter(Context ctx, List<TransactionDesc> items) {
		return new TransactionAdapter(ctx, items);
	}

	@Override
	public ArrayList<TransactionDesc> parseItems(String data) {
		LogUtils.logDebug("dev data =" + data);

		try {
			Result_Http_Entity2<PageInfoTransactionDesc> ret = GsonUtils.fromJson2(data, new TypeToken<Result_Http_Entity2<PageInfoTransactionDesc>>() {
			});
			if (ret.isSuccess()) {
				// The inner list of the paged wrapper is cast to ArrayList to match the return
				// type.
				ArrayList<TransactionDesc> datas = (ArrayList<TransactionDesc>) ret.getData().getData();
				if (datas != null) {
					LogUtils.logDebug("dev size =" + datas.size());
					// page only advances on a successful response with a non-null list; any
					// failure returns null and leaves page as it was.
					page += 1;
				}
				return datas;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Request code 1 reloads the account without checking the result.
			dividerDrawable();
			break;
		case 1021:
			if (data != null && data.getBooleanExtra("state", false)) {
				ToastUtils.showCenterToast(context, getString(R.string.edit_pay_passwrod_success) + " ", true, ToastUtils.ToastStatus.OK);
				dividerDrawable();
			}
			break;
		case 1022:
			// Leaving the set-password screen without RESULT_OK closes the wallet.
			if (resultCode == Activity.RESULT_OK) {
				dividerDrawable();
			} else
				finish();
			break;
		case 1026:
			if (data != null && data.getBooleanExtra("state", false)) {
				dividerDrawable();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a save to AccountInfo_Table that may still be running.
		if (backgroundTask != null) {
			backgroundTask.stopTask();
			backgroundTask = null;
		}
		if (walletHandler != null) {
			walletHandler = null;
		}
	}

}
