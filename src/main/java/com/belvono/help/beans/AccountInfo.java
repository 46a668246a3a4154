/*
 * Parcelable holder of a user's wallet account: balance, frozen amount, payment-password flag,
 * verification status, name and ID card. The Parcel constructor and writeToParcel use one fixed
 * field order, so they must change together. The Context kept by the one-argument constructor
 * serves only getAuthState's label lookup and is not parcelled. Accessor names do not always match
 * field names; for example getId returns accountId and getUser_id returns id.
 */
package com.belvono.help.beans;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.belvono.help.R;

public class AccountInfo implements Parcelable {
    private String id;
    private int balance;
    private String accountId;
    private boolean pwdStatus;//是否设置支付密码; 0未设置;1设置了;
    private String mobilePhone;
    private int freezeAmount;
    private long createdAt;
    private int authStatus;
    private String account_name;
    private String identity_card;

    public final int NotSetPayPassword = 0;  // 0 未设置
    public final int SetPayPassword  = 1;   //  1 已设置

    /**
     * True only when authStatus is 2, the verified case in getAuthState; 1 (in progress) and 3
     * (failed) both give false.
     */
    public boolean getAuthStateBoolean() {
        return authStatus == 2;
    }

    public final int AccountStatusSuccess =2;//认证成功
    public final int AccountStatusing =1;//认证中

    /**
     * Null in instances made by the no-argument or Parcel constructors.
     */
    Context mContext;

    public AccountInfo(Context context) {
        super();
        mContext = context;
    }

    public AccountInfo() {
    }

    /**
     * Reads in the order writeToParcel writes: id, balance, accountId, password byte, phone,
     * freeze amount, createdAt, authStatus, name, ID card; reading one field out of order shifts
     * every later one.
     */
    protected AccountInfo(Parcel in) {
        id = in.readString();
        balance = in.readInt();
        accountId = in.readString();
        // Any byte other than 0 reads as true, matching the 1 or 0 that writeToParcel writes.
        pwdStatus = in.readByte() != 0;
        mobilePhone = in.readString();
        freezeAmount = in.readInt();
        createdAt = in.readLong();
        authStatus = in.readInt();
        account_name = in.readString();
        identity_card = in.readString();
    }


        /**
         * Maps 0 to not verified, 1 to in progress, 2 to verified and 3 to failed through string
         * resources, and any other status to an empty string; statuses 0 to 3 need the Context
         * from the one-argument constructor.
         */
        public String getAuthState() {
            String str = "";
            switch (authStatus) {
                case 0:
                    str = mContext.getString(R.string.not_auth);
                    break;
                case 1:
                    str = mContext.getString(R.string.auth_ing);
                    break;
                case 2:
                    str =  mContext.getString(R.string.auth_ok);
                    break;
                case 3:
                    str = mContext.getString(R.string.auth_failure);
                    break;
                default:
                    str = "";
                break;
            }
            return str;
        }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    /**
     * Returns accountId, not the id field; the id field is read through getUser_id.
     */
    public String getId() {
        return accountId;
    }

    public void setId(String accountId) {
        this.accountId = accountId;
    }

    public String getUser_id() {
        return id;
    }

    public void setUser_id(String user_id) {
        this.id = user_id;
    }

    public String getMobile_phone() {
        return mobilePhone;
    }

    public void setMobile_phone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /**
     * The account status is the same value as authStatus.
     */
    public int getAccount_status() {
        return authStatus;
    }

    public void setAccount_status(int account_status) {
        this.authStatus = account_status;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getFreeze_amount() {
        return freezeAmount;
    }

    public void setFreeze_amount(int freeze_amount) {
        this.freezeAmount = freeze_amount;
    }

    /**
     * Same value as isPwdStatus.
     */
    public boolean getPassword_status() {
        return pwdStatus;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isPwdStatus() {
        return pwdStatus;
    }

    public void setPwdStatus(boolean pwdStatus) {
        this.pwdStatus = pwdStatus;
    }

    /**
     * Any non-zero code counts as set: 1 gives true, and so would 2 or -1; only 0 gives false.
     */
    public void setPassword_status_v2(int password_status) {
        this.pwdStatus = password_status == 0 ? false : true;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }



    public String getIdentity_card() {
        return identity_card;
    }

    public void setIdentity_card(String identity_card) {
        this.identity_card = identity_card;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(balance);
        dest.writeString(accountId);
        // The boolean travels as a single byte, 1 or 0.
        dest.writeByte((byte) (pwdStatus ? 1 : 0));
        dest.writeString(mobilePhone);
        dest.writeInt(freezeAmount);
        dest.writeLong(createdAt);
        dest.writeInt(authStatus);
        dest.writeString(account_name);
        dest.writeString(identity_card);
    }
}
