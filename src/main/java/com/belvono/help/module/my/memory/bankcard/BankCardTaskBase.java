/*
 * Sends account, bank-card, withdrawal and SMS-code HTTP requests and acts as their shared
 * callback, so every response arrives in onSuccess or onFailure here. Each public method builds
 * one request with this object as its callback and sends it. Several of these methods first show
 * the shared loading dialog, which both callbacks dismiss. onSuccess tells responses apart only by
 * which request fields are still set. Both callbacks then clear the card-list and SMS-code fields,
 * so a later response is not taken for those requests. The class is abstract, so it is used
 * through subclasses.
 */
package com.belvono.help.module.my.memory.bankcard;

import android.content.Context;

import com.google.gson.Gson;
import com.belvono.help.R;
import com.belvono.help.beans.BankCard;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.TransactionDesc;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.AccountPageRequest;
import com.belvono.help.http.request.BankCardListRequest;
import com.belvono.help.http.request.DeleteThirdAccountRequest;
import com.belvono.help.http.request.ThirdAccountAddRequest;
import com.belvono.help.http.request.WithdrawRequest;
import com.belvono.help.http.request.WithdrawRequest2;
import com.belvono.help.http.request.WithdrawSmsCodeRequest;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.LoadingDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BankCardTaskBase implements HttpCallback {
	BankCardListRequest bankCardsRequest;
	
	AccountPageRequest pageRequest;
	
	DeleteThirdAccountRequest statusRequest;
	
	WithdrawRequest2 typeRequest;
	
	ThirdAccountAddRequest addCardRequest;
	
	public WithdrawRequest transactionRequest;
	
	WithdrawSmsCodeRequest verifyCodeRequest;
	
	/**
	 * Filled by onSuccess. Cards are appended and nothing in this class clears the list, so each
	 * successful load adds to what is already there.
	 */
	public List<BankCard> bankCards = new ArrayList<BankCard>();
	
	public LoadingDialog progressDialog;
	
	Context context;
	
	public BankCardTaskBase(Context context) {
		this.context = context;
		progressDialog = new LoadingDialog(context);
	}
	
	public void sendVerifyCode(String mobile, String accountNo) {
		progressDialog.showLoading();
		verifyCodeRequest = new WithdrawSmsCodeRequest(this, mobile, accountNo);
		verifyCodeRequest.send(verifyCodeRequest.requestType);
	}
	
	public void queryStatus(String accountNo) {
		progressDialog.showLoading();
		statusRequest = new DeleteThirdAccountRequest(this, accountNo);
		statusRequest.send(statusRequest.requestType);
	}
	
	public void requestByType(String thirdAccountId, int withdrawStatus) {
		typeRequest = new WithdrawRequest2(this, thirdAccountId, withdrawStatus);
		typeRequest.send(typeRequest.requestType);
	}

	public void addBankCard(BankCard tmp) {
		progressDialog.showLoading();
		addCardRequest = new ThirdAccountAddRequest(this, tmp);
		// Unlike the other senders, this one passes the request's method field rather than
		// requestType.
		addCardRequest.send(addCardRequest.method);
	}

	public void requestPage(int page, int limit) {
	
		// Like requestByType and loadBankCards, this sends without showing the loading dialog; the
		// callbacks still call dismiss on it.
		pageRequest = new AccountPageRequest(this, page, limit);
		pageRequest.send(pageRequest.requestType);
	}
	
	public void loadBankCards(String accountId) {
		bankCardsRequest = new BankCardListRequest(this, accountId);
		bankCardsRequest.send(bankCardsRequest.requestType);
	}
	
	public void submitTransaction(TransactionDesc desc, String token) {
		progressDialog.showLoading();
		transactionRequest = new WithdrawRequest(this, desc, token);
		transactionRequest.send(transactionRequest.requestType);
	}
	
	@Override
	public void onSuccess(ResponseInfo<String> arg0) {
		progressDialog.dismiss();
		Gson gson = new Gson();
		// Only the status wrapper is read here. The full body is parsed again below as raw JSON
		// when card data is needed.
		Result_Http_Entity resultStatus = gson.fromJson(arg0.result, Result_Http_Entity.class);
		try {
			// A set bankCardsRequest marks the response as the card list, because loadBankCards
			// sets it and the finally block clears it after each response.
			if(bankCardsRequest != null && resultStatus.isSuccess()) {
				JSONObject jsonObject = new JSONObject(arg0.result);
				// The data field is read as a string and parsed as an array; an array of two
				// objects yields two BankCard entries through Gson.
				JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
				for (int i = 0; i < jsonArray.length(); i++) {
					BankCard tmpCard = gson.fromJson(jsonArray.getString(i), BankCard.class);
					bankCards.add(tmpCard);
				}
			}else if(verifyCodeRequest != null && resultStatus.isSuccess()){
				ToastUtils.showCenterToast(context, context.getString(R.string.send_verfi_code_success)+" ", true, ToastUtils.ToastStatus.OK);
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Reset after every response, including parse errors, so a later reply is not
			// attributed to a request that has already finished.
			bankCardsRequest = null;
			verifyCodeRequest = null;
		}
	}
	
	@Override
	public void onStart3() {
		
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		try {
			progressDialog.dismiss();
			// The server message gets a trailing space, as in the success toast.
			ToastUtils.showCenterToast(context, msg+" ", true, ToastUtils.ToastStatus.ERROR);
		} finally {
			bankCardsRequest = null;
			verifyCodeRequest = null;
		}
		
	}

}
