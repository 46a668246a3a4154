package com.belvono.help.beans;

/**
 * 对话列表
 *
 */
public class SessionList implements java.io.Serializable,
        Comparable<SessionList> {

    /**
     * Changing this value stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = 5005698799462242907L;
    private Long id;
    /**
     * 对话对象用户ID
     */
    private String dst_user_id;
    private int type;
    /**
     * 收到对话的消息内容
     */
    private String content;
    private String title;
    /**
     * 时间
     */
    private Long time;

    /**
     * 未读消息数量
     */
    private int badge = 0;

    /**
     * 隐藏标记
     */
    private int hide;
    private String msg_id;
    private int delete_count;
    /**
     * 消息格式
     */
    private int ftype;
    private String unSendMsg;

    private BaseUserInfo userInfo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDst_user_id() {
        return dst_user_id;
    }

    public void setDst_user_id(String dst_user_id) {
        this.dst_user_id = dst_user_id;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public int getDelete_count() {
        return delete_count;
    }

    public void setDelete_count(int delete_count) {
        this.delete_count = delete_count;
    }

    public int getFtype() {
        return ftype;
    }

    public void setFtype(int ftype) {
        this.ftype = ftype;
    }

    public String getUnSendMsg() {
        return unSendMsg;
    }

    public void setUnSendMsg(String unSendMsg) {
        this.unSendMsg = unSendMsg;
    }

    public BaseUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BaseUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int compareTo(SessionList another) {
        // A session of type 701 sorts after one that is not; two of them compare equal. This
        // keeps those sessions behind the others.
        if (701 == type
                || 701 == another.getType()) {
            //通知相关的消息始终排后面
            return 701 == type ? (701 == another.getType() ? 0 : 1) : -1;
        }
        // Sessions with dst_user_id "10000" sort ahead of all others. If both sides are "10000",
        // they compare equal.
        if ("10000".equals(getDst_user_id())
                || "10000".equals(another.getDst_user_id())) {
            if ("10000".equals(another.getDst_user_id())) {
                return "10000".equals(getDst_user_id()) ? 0 : 1;
            } else {
                return -1;
            }
        }
        // Newer time sorts first, and equal times compare equal. Both time values must be
        // non-null.
        return another.time.compareTo(time);
    }
}
