/*
 * Withdrawal account that tells bank cards from Alipay accounts by accountType and sorts bank
 * cards ahead of Alipay entries. The bind-form setters setCard_no and setAccount_name write the
 * same account and accountName fields that the getters read, so one object serves both the form
 * and the account list.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 提现账户: a bank card or (accountType 1) an Alipay account. The bind-card screen's card number
 * and holder are the account and its name.
 */
public class BankCard implements Serializable, Comparable<BankCard> {

	private static final long serialVersionUID = 7519820431367345861L;
	/**
	 * Only this value marks an Alipay account; any other accountType, including the default 0,
	 * counts as a bank card.
	 */
	public static final int TYPE_ALIPAY = 1;
	private String id;
	private String account;
	private String accountName;
	private int accountType;
	private String bankName;
	private String identity_card;
	private String mobile_phone;
	private String sms_code;
	private String account_channel;

	public boolean isBankCard() {
		return accountType != TYPE_ALIPAY;
	}

	/** Bank cards first, then Alipay accounts; the list order is kept otherwise. */
	@Override
	public int compareTo(BankCard another) {
		// Each side maps to 0 for a bank card or 1 for Alipay, so the result is -1, 0 or 1; e.g. a
		// bank card against an Alipay account gives 0 - 1 = -1, so the card sorts first.
		return (isBankCard() ? 0 : 1) - (another.isBankCard() ? 0 : 1);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public String getBankName() {
		return bankName;
	}

	/**
	 * Alias setter: the card number goes into account, so getAccount returns it afterwards.
	 */
	public void setCard_no(String card_no) {
		this.account = card_no;
	}

	public void setAccount_name(String account_name) {
		this.accountName = account_name;
	}

	public void setIdentity_card(String identity_card) {
		this.identity_card = identity_card;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	public void setAccount_channel(String account_channel) {
		this.account_channel = account_channel;
	}
}
