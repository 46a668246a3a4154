/*
 * Serializable reward record whose public fields are also wrapped by underscore-named accessors,
 * so code can read a value either way. The end time may arrive in endTime or endAt; getEnd_time
 * chooses between them, while setEnd_time writes only endTime. Identity is held twice, as a
 * numeric id and a string rewardId, and getBang_id returns the string. Money is a long here, where
 * ArticleInfo uses a double.
 */
package com.belvono.help.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 后台悬赏信息
 */
public class BangInfo  implements Serializable{

    private static final long serialVersionUID = 5452670761465114520L;

    /**
     * Numeric id, separate from rewardId; no accessor wraps it.
     */
    public long id;

    public String rewardId;

    public String title;

    public String content;

    public List<String> images;

    private String reward; //一句话表述悬赏内容

    public long money;

    /**
     * Preferred end time; getEnd_time uses it only when it is above 0.
     */
    public long endTime;

    /**
     * Fallback end time, used when endTime is 0 or negative.
     */
    public long endAt;

    public int rewardStatus; //1 => '申请中' 2 => '同意' 3 => '拒绝' 4 => '终止' 5 => '完成' 6 => '未调查' 7 => '调差中' 8 => '取消帮'

    public int publicProject;

    public int commentCount;      //评论数

    public int complainStatus;   //是否被举报.

    public int filterStatus;

    public String orderNumber;

    public int is_pay;

    public int applyNum; //申请帮数;

    public int is_delete;

    public String filterWords;

    /**
     * No accessor; read and written only through the public field.
     */
    public long releaseTime;

    public String createdAccount;

    public BaseUserInfo createdAccountInfo;

    public String remark;

    public String reserve;

    public int top;

    public long createdAt;

    public long updatedAt;

    public int state = -1; // 1 表示收藏, 0 表示取消

    /**
     * Returns rewardId, the string id, not the numeric id field.
     */
    public String getBang_id() {
        return rewardId;
    }

    public void setBang_id(String bang_id) {
        this.rewardId = bang_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public long getEnd_time() {
        // Example: endTime 0 and endAt 1700 give 1700; endTime 1500 gives 1500 whatever endAt
        // holds.
        return endTime > 0 ? endTime : endAt;
    }

    /**
     * Writes endTime only; a positive value then hides endAt, while 0 lets endAt show through.
     */
    public void setEnd_time(long end_time) {
        this.endTime = end_time;
    }

    /**
     * Same value as the public rewardStatus field, whose codes are listed there.
     */
    public int getBang_status() {
        return rewardStatus;
    }

    public void setBang_status(int rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    public String getOrder_number() {
        return orderNumber;
    }

    public void setOrder_number(String order_number) {
        this.orderNumber = order_number;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(int is_pay) {
        this.is_pay = is_pay;
    }

    /**
     * Wait count is applyNum, the number of applications.
     */
    public int getWait_num() {
        return applyNum;
    }

    public void setWait_num(int wait_num) {
        this.applyNum = wait_num;
    }

    public int getComment_num() {
        return commentCount;
    }

    public void setComment_num(int comment_num) {
        this.commentCount = comment_num;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
    }

    public int getComplain_status() {
        return complainStatus;
    }

    public void setComplain_status(int complain_status) {
        this.complainStatus = complain_status;
    }

    public int getFilter_status() {
        return filterStatus;
    }

    public void setFilter_status(int filter_status) {
        this.filterStatus = filter_status;
    }

    public String getFilter_words() {
        return filterWords;
    }

    public void setFilter_words(String filter_words) {
        this.filterWords = filter_words;
    }

    /**
     * Create time is createdAt; updatedAt has no accessor and is reached only through its public
     * field.
     */
    public long getCreate_time() {
        return createdAt;
    }

    public void setCreate_time(long create_time) {
        this.createdAt = create_time;
    }

    /**
     * Creator account id as a string; the creator profile object is read through getCreate_user.
     */
    public String getCreatedAccount() {
        return createdAccount;
    }

    public void setCreatedAccount(String createdAccount) {
        this.createdAccount = createdAccount;
    }

    public BaseUserInfo getCreate_user() {
        return createdAccountInfo;
    }

    public void setCreate_user(BaseUserInfo create_user) {
        this.createdAccountInfo = create_user;
    }


    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show in this object.
     */
    public List<String> getImage() {
        return images;
    }

    public void setImage(List<String> image) {
        this.images = image;
    }


    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }


    public void setPublic_project(int public_project) {
        this.publicProject = public_project;
    }

    public int getPublic_project() {
        return publicProject;
    }

    /**
     * Prints every field except state.
     */
    @Override
    public String toString() {
        return "BangInfo{" +
                "id=" + id +
                ", rewardId='" + rewardId + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", images=" + images +
                ", reward='" + reward + '\'' +
                ", money=" + money +
                ", endTime=" + endTime +
                ", endAt=" + endAt +
                ", rewardStatus=" + rewardStatus +
                ", publicProject=" + publicProject +
                ", commentCount=" + commentCount +
                ", complainStatus=" + complainStatus +
                ", filterStatus=" + filterStatus +
                ", orderNumber='" + orderNumber + '\'' +
                ", is_pay=" + is_pay +
                ", applyNum=" + applyNum +
                ", is_delete=" + is_delete +
                ", filterWords='" + filterWords + '\'' +
                ", releaseTime=" + releaseTime +
                ", createdAccount='" + createdAccount + '\'' +
                ", createdAccountInfo=" + createdAccountInfo +
                ", remark='" + remark + '\'' +
                ", reserve='" + reserve + '\'' +
                ", top=" + top +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
