/*
 * Serializable card model that groups a help item, its apply info, one operation record, a list of
 * child records, an optional message and a flag for showing the child cards.
 */
package com.belvono.help.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 帮忙信息
 */
public class BangTask implements Serializable {
	private static final long serialVersionUID = 5452672761465114521L;

	private boolean IsShowChild;// 是否显示子卡片
	private BangInfo rewardInfoDTO;// 帮忙信息
	private List<BangTaskDescription> childList;
	private BangApply applyInfoDTO;;// 申请信息
	private BangTaskDescription recordDTO;// 操作记录
	private BangTaskMsg taskMsg;

	public BangTaskMsg getBangTaskMsg() {
		return taskMsg;
	}

	public void setBangTaskMsg(BangTaskMsg bangTaskMsg) {
		this.taskMsg = bangTaskMsg;
	}

	public boolean getShow() {
		return IsShowChild;
	}

	public void setShow(boolean IsShowChild) {
		this.IsShowChild = IsShowChild;
	}

	/**
	 * rewardInfoDTO, applyInfoDTO and recordDTO have getters only; nothing in this class assigns
	 * them, so they stay null unless set by code that writes fields directly, such as
	 * deserialization.
	 */
	public BangInfo getBang_info() {
		return rewardInfoDTO;
	}

	public BangApply getApply() {
		return applyInfoDTO;
	}

	public BangTaskDescription getRecord() {
		return recordDTO;
	}

	public List<BangTaskDescription> getChildList() {
		return childList;
	}

	public void setChildList(List<BangTaskDescription> childList) {
		this.childList = childList;
	}

}
