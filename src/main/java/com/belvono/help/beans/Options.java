/*
 * Carries up to four nested objects, a BangInfo, a BangApply, a ChildComment and an
 * ImConversation, each of which may be null on its own; nothing here links them or checks which
 * one is set.
 */
package com.belvono.help.beans;

import java.io.Serializable;

public class Options implements Serializable {

    private static final long serialVersionUID = 2272201539612090020L;

    /**
     * 帮新开 对象
     */
    private BangInfo bang_info;

    /**
     * 帮申请
     */
    private BangApply apply;

    /**
     * 子评论
     */
    private ChildComment comment;

    /**
     * 聊天会话
     */
    private ImConversation im_conversation;

    /**
     * Accessor names keep the underscore form of their fields, so getBang_info and
     * getIm_conversation match bang_info and im_conversation exactly.
     */
    public BangInfo getBang_info() {
        return bang_info;
    }

    public void setBang_info(BangInfo bang_info) {
        this.bang_info = bang_info;
    }

    public BangApply getApply() {
        return apply;
    }

    public void setApply(BangApply apply) {
        this.apply = apply;
    }

    public ChildComment getComment() {
        return comment;
    }

    public void setComment(ChildComment comment) {
        this.comment = comment;
    }

    public ImConversation getIm_conversation() {
        return im_conversation;
    }

    public void setIm_conversation(ImConversation im_conversation) {
        this.im_conversation = im_conversation;
    }
}
