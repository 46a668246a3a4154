/*
 * Holds the fields shared by push messages, with integer constant groups for the notifyType and
 * type fields.
 */
package com.belvono.help.module.notice.bean;

public class BasePushMessage {
	public int notifyType;
	public String createTime;// 创建时间
	public int type;

	public static class NotifyType{
		public static final int ANNOUNCE = 1; // 通知
		public static final int REMIND = 2; // 提醒
		public static final int MESSAGE = 3; // 消息
		
	}
	
	public static class Type{
		public static final int NOTIFY = 1; // 通知
		public static final int MESSAGE = 2; // 消息
	}
}
