/*
 * A push message with an id, target, action, extra text and read flag, plus integer constant
 * groups for the content, activity, target and action fields.
 */
package com.belvono.help.module.notice.bean;

public class PushMessage extends BasePushMessage {

	public int id; // 消息ID
	public int targetType;
	public int actionType;

	public String extra; // 额外信息
	public int isRead;

	
	public static class ContentType{
		
		public static final int TEXT = 1;
		public static final int ID = 2;
		public static final int HTML = 3;
		public static final int URL = 4;
		
	}
	
	public static class ActivityType{
		
		public static final int NORMAL = 0;
		public static final int IMPORTANT = 1;
	}
	
	/**
	 * OFFICIAL_NOTIFY and OFFICIAL_ACTIVITY use the same values, 3 and 4, as the messageType of
	 * the official notice list.
	 */
	public static class TargetType{
		public static final int POST = 1;
		public static final int ARTICLES = 2;
		public static final int OFFICIAL_NOTIFY = 3;
		public static final int OFFICIAL_ACTIVITY = 4;
		public static final int USER = 5;
		public static final int APPLY = 8;
		
		/** 帖子评论 **/
		public static final int POST_COMMENT = 6;
		/** 文章评论 **/
		public static final int ARTICLES_COMMENT = 7;
	}
	
	/**
	 * Each value is a separate bit, so values can be OR-ed and tested with AND: COMMENT | LIKE
	 * gives 33, and 33 & LIKE is non-zero.
	 */
	public static class ActionType{
		public static final int COMMENT = 1;
		public static final int FOLLOW = 2;
		public static final int ANSWER = 4;
		public static final int REWARD = 8;
		public static final int COLLECT = 16;
		public static final int LIKE = 32;
		public static final int PUBLISH = 64;
		public static final int REPLY = 128;
	}
	

}
