/*
 * A push message that adds a messageType, whose values are listed in MessageType.
 */
package com.belvono.help.module.notice.bean;

/**
 * 消息
 */
public class CustomMessage extends BasePushMessage{

	public static class MessageType{
		public static final int DONGTAI = 1; // 动态
		public static final int JIEBANG = 3; // 接帮
	}

	public int messageType;// 消息类型
}
