/*
 * Serializable conversation record with a numeric id, the owning and destination user ids as
 * strings, a conversation type, a creation time and a delete flag, each exposed by a getter and
 * setter.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 会话记录
 */
public class ImConversation implements Serializable {
    private static final long serialVersionUID = -5748394951902589415L;

    /**
     * Boxed Long, as is create_time, so both are null until set, and unboxing either into a long
     * then throws.
     */
    private Long id;

    private String user_id;

    private String dst_user_id;

    private int conversation_type;

    private Long create_time;

    private int is_delete;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDst_user_id() {
        return dst_user_id;
    }

    public void setDst_user_id(String dst_user_id) {
        this.dst_user_id = dst_user_id;
    }

    public int getConversation_type() {
        return conversation_type;
    }

    public void setConversation_type(int conversation_type) {
        this.conversation_type = conversation_type;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    /**
     * Accessor names drop the underscore of is_delete.
     */
    public int getIsdelete() {
        return is_delete;
    }

    public void setIsdelete(int is_delete) {
        this.is_delete = is_delete;
    }

}
