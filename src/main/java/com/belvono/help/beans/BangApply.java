/*
 * Serializable record of one application to help on a reward, carrying the applicant profile, the
 * reason text, status as both number and text, timing fields and audit fields. Accessors use
 * underscore names over camel-case fields: getMessage reads content, getBang_id reads rewardId and
 * getPraise reads praiseCount. The record id and applyId are separate fields, each with its own
 * accessor.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 后台帮申请信息对象
 */
public class BangApply implements Serializable{
	private static final long serialVersionUID = -5002201760350912623L;

	private String id;

	private String applyId;

    private String rewardId;

	private String content; //申请理由

    private BaseUserInfo applyAccount;

	private String  applyStatusDesc;//申请文字状态，1 => '申请中' 2 => '同意' 3 => '拒绝' 4 => '终止' 5 => '完成' 6 => '未调查' 7 => '调差中' 8 => '取消帮'


	/**
	 * Nothing here keeps this number in step with applyStatusDesc; set both when the status
	 * changes.
	 */
	private int applyStatus;

	private int is_delete;

    private int isPraise; //是否被赞

	private long apply_time; //时间

	private long end_agree_apply_time;

    private int is_show ;

    private long finish_time;

    private long order_agree_finish_time;

    private int praiseCount;

	/**
	 * Returns the record id; the application id is read through getApply_id.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApply_status_desc() {
		return applyStatusDesc;
	}

	public void setApply_status_desc(String applyStatusDesc) {
		this.applyStatusDesc = applyStatusDesc;
	}

    public int getIs_praise() {
        return isPraise;
    }

    public void setIs_praise(int is_praise) {
        this.isPraise = is_praise;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    /**
     * Count of praises, not the isPraise flag returned by getIs_praise.
     */
    public int getPraise() {
        return praiseCount;
    }

    public void setPraise(int praise) {
        this.praiseCount = praise;
    }

    public int getIs_show() {
        return is_show;
    }

    public String getApply_id() {
		return applyId;
	}

	public void setApply_id(String applyId) {
		this.applyId = applyId;
	}

	public String getBang_id() {
		return rewardId;
	}

	public void setBang_id(String rewardId) {
		this.rewardId = rewardId;
	}

	public BaseUserInfo getApply_user() {
        return applyAccount;
	}

	public void setApply_user(BaseUserInfo apply_user) {
		this.applyAccount = apply_user;
	}

	/**
	 * Message and reason are one field, content.
	 */
	public String getMessage() {
		return content;
	}

	public void setMessage(String message) {
		this.content = message;
	}

	public long getApply_time() {
		return apply_time;
	}

	public void setApply_time(long apply_time) {
		this.apply_time = apply_time;
	}

	public long getEnd_agree_apply_time() {
		return end_agree_apply_time;
	}

	public void setEnd_agree_apply_time(long end_agree_apply_time) {
		this.end_agree_apply_time = end_agree_apply_time;
	}

    public long getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(long finish_time) {
        this.finish_time  = finish_time;
    }

    public long getOrder_agree_finish_time() {
        return order_agree_finish_time;
    }

    public void setOrder_agree_finish_time(long order_agree_finish_time) {
        this.order_agree_finish_time = order_agree_finish_time;
    }

    public int getApply_status() {
		return applyStatus;
	}

	public void setApply_status(int apply_status) {
		this.applyStatus = apply_status;
	}

	public int getIs_delete() {
		return is_delete;
	}

	public void setIs_delete(int is_delete) {
		this.is_delete = is_delete;
	}


	/**
	 * 创建时间
	 */
	private long createdAt;

	/**
	 * 创建人
	 */
	private String createdAccount;

	/**
	 * 更新时间
	 */
	private long updatedAt;

	/**
	 * 更新人
	 */
	private String updatedAccount;

	public long getCreate_time() {
		return createdAt;
	}

	public void setCreate_time(long create_time) {
		this.createdAt = create_time;
	}

	/**
	 * Returns the creator account id as a string, whereas ArticleInfo and BangInfo return a
	 * BaseUserInfo from getCreate_user.
	 */
	public String getCreate_user() {
		return createdAccount;
	}

	public void setCreate_user(String create_user) {
		this.createdAccount = create_user;
	}

	public long getUpdate_time() {
		return updatedAt;
	}

	public void setUpdate_time(long update_time) {
		this.updatedAt = update_time;
	}

	public String getUpdate_user() {
		return updatedAccount;
	}

	public void setUpdate_user(String update_user) {
		this.updatedAccount = update_user;
	}

}
