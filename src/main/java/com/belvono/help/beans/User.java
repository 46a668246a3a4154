/*
 * Extends BaseUserInfo with login credentials, profile data and follow counts for one user,
 * exposed through accessors whose names sometimes differ from the fields behind them. It can be
 * copied with clone and saved with Java serialization, where login_type is left out. Gender is
 * kept as an int and converted to and from localized text through a Context, so the two gender
 * methods taking a Context round-trip only the man and woman values.
 */
package com.belvono.help.beans;

import android.content.Context;

import com.belvono.help.R;

import java.io.Serializable;

public class User extends BaseUserInfo implements Serializable, Cloneable {

    /**
     * Because this id is fixed, older serialized copies keep loading after fields are added; the
     * new fields come back at their default values.
     */
    private static final long serialVersionUID = 189000089L;

    // ========================== json字段 ===================================

    /**
     * 登录用户名
     */
    private String login_name;

    /**
     * 移动手机号码
     */
    private String mobile;

    /**
     * 登录密码
     */
    private String password;

    /**
     * 登录申请类型
     */
    private transient int login_type;

    /**
     * 验证码
     */
    private String sms_code;

    /**
     * user性别
     */
    private int gender;

    /**
     * 用户登录获得 当前登录时间
     */
    private long login_time;

    /**
     * 服务器注册时间
     */
    private String createdAt;

    /**
     * 设备id
     */
    private String device_uid;

    /**
     * age and birthday are stored separately; nothing here derives one from the other.
     */
    private int age;

    private long birthday;

    private String domicile;

    private int relation;

    private int watched;

    private int followers; //我被多少人关注

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public int getWatched() {
        return watched;
    }

    public void setWatched(int watched) {
        this.watched = watched;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    /**
     * Widens clone to public and returns the superclass clone result as Object, so callers cast it
     * back to User.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getAge() {
        return age;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    /**
     * Reads and writes the domicile field under the name currentDomicile.
     */
    public String getCurrentDomicile() {
        return domicile;
    }

    public void setCurrentDomicile(String currentDomicile) {
        this.domicile = currentDomicile;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public User() {
    }

    public String getLoginName() {
        return login_name;
    }

    public void setLoginName(String login_name) {
        this.login_name = login_name;
    }

    public long getLoginTime() {
        return login_time;
    }

    public void setLoginTime(long time) {
        this.login_time = time;
    }

    /**
     * The creation time is kept as a String, unlike login_time, which is a long.
     */
    public String getCreateTime() {
        return createdAt;
    }

    public void setCreateTime(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getMobilePhone() {
        return mobile;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobile = mobilePhone;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * login_type is transient, so a deserialized User reports 0 here until it is set again.
     */
    public int getLoginType() {
        return login_type;
    }

    public void setLoginType(int login_type) {
        this.login_type = login_type;
    }

    public String getSmsCode() {
        return sms_code;
    }

    public void setSmsCode(String sms_code) {
        this.sms_code = sms_code;
    }

    public String getDeviceUid() {
        return device_uid;
    }

    public void setDeviceUid(String device_uid) {
        this.device_uid = device_uid;
    }

    // 1: man, 2: woman, otherwise unknown
    public String getGender(Context context) {
        switch (this.gender) {
            case 1:
                return context.getString(R.string.man);
            case 2:
                return context.getString(R.string.woman);
            default:
                return context.getString(R.string.unknown);
        }
    }

    /**
     * Stores 1 or 2 when the text equals the localized man or woman string and 0 otherwise; for
     * example gender 3 read back through getGender(Context) gives the unknown text, and passing
     * that here stores 0.
     */
    public void setGender(Context context, String gender) {
        // Calling equals on the resource string rather than on gender means a null argument falls
        // through to 0 instead of throwing.
        if (context.getString(R.string.man).equals(gender)) {
            this.gender = 1;
        } else if (context.getString(R.string.woman).equals(gender)) {
            this.gender = 2;
        } else {
            this.gender = 0;
        }
    }

    /**
     * Lists every field declared in this class in declaration order, but none from BaseUserInfo.
     */
    @Override
    public String toString() {
        return "User{" +
                "login_name='" + login_name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", password='" + password + '\'' +
                ", login_type=" + login_type +
                ", sms_code='" + sms_code + '\'' +
                ", gender=" + gender +
                ", login_time=" + login_time +
                ", createdAt='" + createdAt + '\'' +
                ", device_uid='" + device_uid + '\'' +
                ", age=" + age +
                ", birthday=" + birthday +
                ", domicile='" + domicile + '\'' +
                ", relation=" + relation +
                ", watched=" + watched +
                ", followers=" + followers +
                '}';
    }
}
