/*
 * Flat, serializable view of one help-related message: parseData copies message fields and the
 * nested help and apply details out of a MessageInfo into this object, which the getters then
 * expose. The other setters and getters only store and return one field each. parseData mutates
 * and returns this same instance, so parsing a second message into it overwrites the first, while
 * fields the second message does not supply, such as the help fields when it has no options, keep
 * the earlier values.
 */
package com.belvono.help.beans;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * 帮忙消息
 */
public class BangTaskMsg implements Serializable {
	private static final long serialVersionUID = 5452672761465714821L;

	private String msg_id;
	private String msg_title;
	private String msg_content;
	private long msg_time;
	private int msg_type;
	private long msg_from_id;
	private long msg_to_id;
	private int msg_operation_type;
	/**
	 * Holds a MessageInfo.MSG_STATE_* value copied from the source message's state.
	 */
	private int msg_read;
	private String bang_id;
	private int bang_status;
	private String bang_title;
	private int bang_apply_user_count;
	private long bang_create_user_id;
	private long bang_apply_user_id;
	private long bang_affirm_user_id;
	private long bang_operation_time;
	private int bang_is_del;

	public void setMsgId(String id) {
		this.msg_id = id;
	}

	public void setMsgTitle(String title) {
		this.msg_title = title;
	}

	public void setMsgContent(String content) {
		this.msg_content = content;
	}

	public void setMsgTime(long time) {
		this.msg_time = time;
	}

	public void setMsgFromId(long id) {
		this.msg_from_id = id;
	}

	public void setMsgToId(long id) {
		this.msg_to_id = id;
	}

	public void setMsgType(int type) {
		this.msg_type = type;
	}

	public void setMsgOperationType(int type) {
		this.msg_operation_type = type;
	}

	public void setMsgRead(int read) {
		this.msg_read = read;
	}

	public void setBangId(String id) {
		this.bang_id = id;
	}

	public void setBangStatus(int status) {
		this.bang_status = status;
	}

	public void setBangTitle(String title) {
		this.bang_title = title;
	}

	public void setBangOperationTime(long time) {
		this.bang_operation_time = time;
	}

	public void setBangCreateId(long id) {
		this.bang_create_user_id = id;
	}

	public void setBangApplyId(long id) {
		this.bang_apply_user_id = id;
	}

	public void setBangAffirmId(long id) {
		this.bang_affirm_user_id = id;
	}

	public void setBangApplyCount(int count) {
		this.bang_apply_user_count = count;
	}

	public void setBangIsDel(int isdel) {
		this.bang_is_del = isdel;
	}

	public String getMsgId() {
		return msg_id;
	}

	public String getMsgTitle() {
		return msg_title;
	}

	public String getMsgContent() {
		return msg_content;
	}

	public long getMsgTime() {
		return msg_time;
	}

	public long getMsgFromId() {
		return msg_from_id;
	}

	public long getMsgToId() {
		return msg_to_id;
	}

	public int getMsgType() {
		return msg_type;
	}

	public int getMsgOpreationType() {
		return msg_operation_type;
	}

	public int getMsgRead() {
		return msg_read;
	}

	public String getBangId() {
		return bang_id;
	}

	public int getBangStatus() {
		return bang_status;
	}

	public String getBangTitle() {
		return bang_title;
	}

	public long getBangOperationTime() {
		return bang_operation_time;
	}

	public long getBangCreateId() {
		return bang_create_user_id;
	}

	public long getBangApplyId() {
		return bang_apply_user_id;
	}

	public long getBangAffirmId() {
		return bang_affirm_user_id;
	}

	public int getBangApplyCount() {
		return bang_apply_user_count;
	}

	public int getBangIsDel() {
		return bang_is_del;
	}

	/**
	 * 用消息内容填充当前对象，解析失败时返回 null
	 */
	public BangTaskMsg parseData(MessageInfo msg) {
		// A null message returns null without touching any field.
		if (msg == null) {
			return null;
		}

		// Any exception below, such as a non-numeric user id, a missing dst_user_id or a help item
		// without a creator, is caught and yields null; fields set before the failure keep their
		// new values.
		try {
			setMsgId(msg.getMsg_id());
			setMsgTitle(msg.getTitle());
			setMsgContent(msg.getMessage());
			setMsgTime(msg.getTime());
			setMsgType(msg.getType());
			setMsgOperationType(msg.getAtt_type());
			setMsgFromId(Long.valueOf(msg.getUser_id()));
			// dst_user_id is turned into text and read as a JSON array, taking only the first
			// element: a value printing as [42, 7] gives 42, while a bare number or an empty array
			// throws and ends the parse.
			setMsgToId(new JSONArray(msg.getDst_user_id().toString()).getLong(0));
			if (msg.getOptions() != null) {
				if (msg.getOptions().getBang_info() != null) {
					setBangId(msg.getOptions().getBang_info().getBang_id());
					setBangStatus(msg.getOptions().getBang_info().getBang_status());
					setBangTitle(msg.getOptions().getBang_info().getTitle());
					setBangIsDel(msg.getOptions().getBang_info().getIs_delete());
					setBangCreateId(Long.parseLong(msg.getOptions().getBang_info().getCreate_user().getId()));
				}
				if (msg.getOptions().getApply() != null) {
					setBangApplyId(Long.parseLong(msg.getOptions().getApply().getApply_user().getId()));
					setBangOperationTime(msg.getOptions().getApply().getUpdate_time());
				}
			}
			setMsgRead(msg.getState());
			// After a successful parse the affirm id is always -1 and the apply count 0, whatever
			// the message held.
			setBangAffirmId(-1);
			setBangApplyCount(0);
			return this;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
