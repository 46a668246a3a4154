/*
 * Serializable holder for one notification or push message, with nested int constants for its
 * codes and a debug toString. The code fields (type, targetType, notifyType, actionType,
 * contentType and activityType) are stored as strings, so a caller comparing them with the int
 * constants must convert one side.
 */
package com.belvono.help.module.im.v2.bean;

import java.io.Serializable;

public class NotifyMessage implements Serializable{

    /**
     * id is the one field that toString leaves out.
     */
    public int id;
    public String messageId;

    public String accountId;
    public String nick;
    public String avatar;
    public String type;
    public String targetType;
    public String notifyType;
    public String actionType;
    public String rewardId;
    public String rewardTitle;
    public String rewardStatus;
    public String operatedAccount;
    public String createdAccount;
    public String articleId;
    public String articleTitle;
    public String content;
    public String activityType;
    public String commentContent;
    public String messageType;
    public String message;
    public String createTime;
    public String endAt;
    public int count;
    public String adminName;
    public String adminContent;
    public String userName;
    public String userContent;
    /**
     * isRead is an int flag, but toString prints it in quotes like the string fields.
     */
    public int isRead;
    public String contentType;
    public String title;

    /**
     * Kept apart from messageId; toString prints both.
     */
    public String push_messageId;


    /**
     * Values are distinct bit flags, 1 and 2 and then 4 up to 128, so several can share one int;
     * for example, COMMENT | LIKE gives 1 + 32 = 33.
     */
    public static class ActionType {
        public static final int COMMENT = 1;
        public static final int FOLLOW = 2;
        public static final int ANSWER = 1 << 2;
        public static final int REWARD = 1 << 3;
        public static final int COLLECT = 1 << 4;
        public static final int LIKE = 1 << 5;
        public static final int PUBLISH = 1 << 6;
        public static final int REPLY = 1 << 7;
    }

    /**
     * Plain sequential codes, not bit flags.
     */
    public static class NotifyType {
        public static final int ANNOUNCE = 1;
        public static final int REMIND = 2;
        public static final int MESSAGE = 3;
    }

    /**
     * Sequential codes from 1 to 7.
     */
    public static class TargetType {
        public static final int POST = 1;
        public static final int ARTICLES = 2;
        public static final int OFFICIAL_NOTIFY = 3;
        public static final int OFFICIAL_ACTIVITY = 4;
        public static final int USER = 5;
        public static final int POST_COMMENT = 6;
        public static final int ARTICLES_COMMENT = 7;
    }

    public static class Type {
        public static final int NOTIFY = 1;
        public static final int MESSAGE = 2;
    }

    /**
     * String forms of target codes. 1, 2, 5, 6 and 7 match TargetType, 3 and 4 are absent, and 8
     * has no TargetType constant.
     */
    public static String[] targetypes = {"1", "2", "5", "6", "7", "8"};

    /**
     * Tells how the content text is meant to be read, with codes 1 to 4.
     */
    public static class ContentType {
        public static final int TEXT = 1;
        public static final int ID = 2;
        public static final int HTML = 3;
        public static final int URL = 4;
    }

    /**
     * Two levels that start at 0, unlike the other code groups, which start at 1.
     */
    public static class ActivityType {
        public static final int NORMAL = 0;
        public static final int IMPORTANT = 1;
    }

    /**
     * Lists every field except id; count and isRead are printed inside quotes like the strings.
     */
    @Override
    public String toString() {
        return "NotifyMessage{" +
                "messageId='" + messageId + '\'' +
                "，push_messageId='" + push_messageId + '\'' +
                ", accountId='" + accountId + '\'' +
                ", nick='" + nick + '\'' +
                ", avatar='" + avatar + '\'' +
                ", type='" + type + '\'' +
                ", notifyType='" + notifyType + '\'' +
                ", targetType='" + targetType + '\'' +
                ", actionType='" + actionType + '\'' +
                ", rewardId='" + rewardId + '\'' +
                ", rewardTitle='" + rewardTitle + '\'' +
                ", rewardStatus='" + rewardStatus + '\'' +
                ", operatedAccount='" + operatedAccount + '\'' +
                ", createdAccount='" + createdAccount + '\'' +
                ", articleId='" + articleId + '\'' +
                ", articleTitle='" + articleTitle + '\'' +
                ", content='" + content + '\'' +
                ", activityType='" + activityType + '\'' +
                ", commentContent='" + commentContent + '\'' +
                ", messageType='" + messageType + '\'' +
                ", message='" + message + '\'' +
                ", createTime='" + createTime + '\'' +
                ", endAt='" + endAt + '\'' +
                ", count='" + count + '\'' +
                ", adminName='" + adminName + '\'' +
                ", adminContent='" + adminContent + '\'' +
                ", userName='" + userName + '\'' +
                ", userContent='" + userContent + '\'' +
                ", isRead='" + isRead + '\'' +
                ", contentType='" + contentType + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
