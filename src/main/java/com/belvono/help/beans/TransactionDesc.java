/*
 * Transaction record that doubles as a withdrawal request. The history fields (direction flag,
 * title, time) have only getters, the request fields (phone, SMS code, target account) have only
 * setters, and amount alone has both.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 交易记录; also posted as the withdrawal request (amount, mobile_phone, sms_code, pay_bank_card_vo).
 */
public class TransactionDesc implements Serializable {

	private static final long serialVersionUID = -5121938567208113874L;
	private boolean inorout;
	private String title;
	/**
	 * A float, unlike the whole-cent int in ArticlePraiseRecordBean; this class does not fix its
	 * unit.
	 */
	private float amount;
	private long createdAt;
	private String mobile_phone;
	private String sms_code;
	private BankCard pay_bank_card_vo;

	public boolean getInorout() {
		return inorout;
	}

	public String getTitle() {
		return title;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	public void setPay_bank_card_vo(BankCard pay_bank_card_vo) {
		this.pay_bank_card_vo = pay_bank_card_vo;
	}
}
