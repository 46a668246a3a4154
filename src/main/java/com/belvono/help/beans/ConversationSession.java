/*
 * Serializable chat-list row: who the conversation is with, its title, latest content and time,
 * the user shown, a badge count, flags and an unsent draft. compareTo fixes the list order, so
 * sorting places every session with dst_user_id "10000" and a type other than 701 first, then the
 * other non-701 sessions newest first, then every type-701 session. Within the first and last
 * groups no time is compared, so a stable sort keeps their input order.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 会话信息
 *
 */
public class ConversationSession implements Serializable, Comparable<ConversationSession> {
    private static final long serialVersionUID = 5005698799462242907L;

    private String id;
    private String dst_user_id;
    private String title;
    private String content;
    private Long time;
    private BaseUserInfo userInfo;
    private int type;
    private String msg_id;
    private int badge;

    private String unSendMsg;//未发送消息，有值则显示

    private int ftype;
    private int hide;
    private int delete_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDst_user_id() {
        return dst_user_id;
    }

    public void setDst_user_id(String dst_user_id) {
        this.dst_user_id = dst_user_id;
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

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public String getUnSendMsg() {
        return unSendMsg;
    }

    public void setUnSendMsg(String unSendMsg) {
        this.unSendMsg = unSendMsg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BaseUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getFtype() {
        return ftype;
    }

    public void setFtype(int ftype) {
        this.ftype = ftype;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public int getDelete_count() {
        return delete_count;
    }

    public void setDelete_count(int delete_count) {
        this.delete_count = delete_count;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    @Override
    public int compareTo(ConversationSession other) {
        // A session of type 701 sorts after one that is not; two of them compare equal, and nothing
        // else is compared.
        if (701 == getType() || 701 == other.getType()) {
            // Worked case: this type 701 and other type 3 gives 1 (this after); this type 3 and
            // other 701 gives -1. The type check runs before the dst_user_id check, so a type-701
            // session with dst_user_id "10000" still sorts last.
            return 701 == getType() ? (701 == other.getType() ? 0 : 1) : -1;
        }
        // A session whose dst_user_id is "10000" sorts before one that is not. If both are
        // "10000", they compare equal.
        if ("10000".equals(getDst_user_id()) || "10000".equals(other.getDst_user_id())) {
            if ("10000".equals(other.getDst_user_id())) {
                // Reached with other being "10000": if this one is not, the result 1 puts this one
                // after it.
                return "10000".equals(getDst_user_id()) ? 0 : 1;
            } else {
                return -1;
            }
        }
        // Newer times sort first. Both times must be non-null, and equal times compare equal.
        return other.time.compareTo(this.time);
    }
}
