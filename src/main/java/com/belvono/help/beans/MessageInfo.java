/*
 * Serializable notification or chat message: the constants name its content types, delivery states
 * and upload states, the fields hold sender, receiver, type, payload, state and timing, and an IM
 * SDK EMMessage can ride along. parserBody and parserBodyToString take raw text whose headers and
 * body are split by a blank CRLF line. parserBody turns the body into a new MessageInfo with Gson,
 * leaving this object untouched. compareTo orders messages by time, oldest first.
 */
package com.belvono.help.beans;

import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.belvono.help.utils.LogUtils;

import java.io.Serializable;

/**
 * <p>
 * 消息通知
 */
public class MessageInfo implements Serializable, Comparable<MessageInfo> {
    private static final long serialVersionUID = 2885291765953468667L;
    public static final int CONTENT_TYPE_DEFAULT = 10000;// Im SDK 默认接收的消息
    public static final int CONTENT_TYPE_NOTICE = -1;// 系统提示
    public static final int CONTENT_TYPE_TEXT = 1;// 文本消息
    public static final int CONTENT_TYPE_IMAGE = 2;// 图片
    public static final int CONTENT_TYPE_BANG = 3;// 帮忙消息
    public static final int CONTENT_TYPE_WEB = 4;//网页
    public static final int CONTENT_TYPE_APPLY = 5;// 申请消息



    public static final int MSG_STATE_SENDING = 0; // 发送中
    public static final int MSG_STATE_READ = 1;// 已读
    public static final int MSG_STATE_SEND_SUCCESSFUL = 2; // 发送成功
    public static final int MSG_STATE_UNREAD = 3; // 未读
    public static final int MSG_STATE_FAILED = -1; //发送失败，重发

    /**
     * UPLOAD_* run from 4 to 8, after the MSG_STATE_* values -1 to 3, so the two sets never share
     * a value.
     */
    public static final int UPLOAD_FAILED = 4; //上传失败
    public static final int UPLOAD_NO = 5; //状态未知
    public static final int UPLOAD_SUCCESSFUL = 6; //上传成功
    public static final int UPLOAD_NO_PLAY = 7; //不可播放
    public static final int UPLOAD_DOING = 8; //正在上传

    public static final String PROTO_SEND = "send";
    public static final String PROTO_RECEIVE = "receive";

	private int id;
	/**
	 * Typed Object so any JSON shape fits; when Gson fills it, an array becomes a List and a
	 * number a Double. BangTaskMsg.parseData reads it back through toString as a JSON array.
	 */
	private Object dst_user_id;//接受方
	private String user_id;//发送方
	private int type;//消息类型(注：消息类型由客户端自定义)
	private String title;//消息标题
	private String message;//消息正文
	private Object att;//附加信息(根据type定义)
	private int state;//消息状态，见 MSG_STATE_*
	private int priority;//消息优先级
	private long time;//时间
	private String msgProto; //区別消息由我發送到遠端，還是遠端發送到我服務器。消息內容大同小異
	private int msgtype; // 消息類型:大體分為兩種。群消息、單消息。多人會話消息、公益消息也屬于群消息
	private int offline;// 是否時離綫消息
	private int att_type; //帮忙消息操作类型
	private String msg_id;//消息编号
	private int operating_state; //操作状态，用于帮忙消息接受。0未设置，1统计，2，共同，3顶替，4无角色，字段级别，消息级别，帮忙

	private Options options;
	private String local_file_address;//本地文件地址类型
	/**
	 * SDK消息
	 */
	private EMMessage eMMessage;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getDst_user_id() {
		return dst_user_id;
	}

	public void setDst_user_id(Object dst_user_id) {
		this.dst_user_id = dst_user_id;
	}

	public Object getAtt() {
		return att;
	}

	public void setAtt(Object att) {
		this.att = att;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getLocal_file_address() {
		return local_file_address;
	}

	public void setLocal_file_address(String local_file_address) {
		this.local_file_address = local_file_address;
	}

	public String getMsgProto() {
		return msgProto;
	}

	public void setMsgProto(String msgProto) {
		this.msgProto = msgProto;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public int getOffline() {
		return offline;
	}

	public void setOffline(int offline) {
		this.offline = offline;
	}

	public int getAtt_type() {
		return att_type;
	}

	public void setAtt_type(int att_type) {
		this.att_type = att_type;
	}

	public Options getOptions() {
		return options;
	}

	public void setOptions(Options options) {
		this.options = options;
	}

	public int getOperating_state() {
		return operating_state;
	}

	public void setOperating_state(int operating_state) {
		this.operating_state = operating_state;
	}

	public EMMessage geteMMessage() {
		return eMMessage;
	}

	public void seteMMessage(EMMessage eMMessage) {
		this.eMMessage = eMMessage;
	}

    public MessageInfo parserBody(String str) {
        // Exactly one blank line must split the text: head, separator, JSON gives two parts and
        // parses. A second blank line gives three parts, and a text ending in the separator gives
        // one because split drops trailing empty strings, so both return null after logging. A
        // null text throws.
        if (str.split("\r\n\r\n").length != 2) {
            LogUtils.logError("message 格式不对。。。。。。" + str);
            return null;
        } else {
            String body = str.split("\r\n\r\n")[1];
            // Builds a fresh MessageInfo from the JSON body; nothing is copied into this instance,
            // and malformed JSON makes Gson throw rather than return null.
            MessageInfo parocermsg = new Gson().fromJson(body, MessageInfo.class);
            return parocermsg;
        }
    }

    /**
     * Same split rule as parserBody, but returns the body text unparsed, or null when the split
     * does not yield exactly two parts.
     */
    public String parserBodyToString(String str) {
        if (str.split("\r\n\r\n").length != 2) {
            LogUtils.logError("message 格式不对。。。。。。" + str);
            return null;
        } else {
            return str.split("\r\n\r\n")[1];
        }
    }

    @Override
    public int compareTo(MessageInfo another) {
        // Ascending by time. Equal times return 0.
        return another.getTime() > time ? -1 : (another.getTime() == time ? 0 : 1);
    }

}
