/*
 * Extends Result_Http_Entity with a public data field holding an ImConversation.
 */
package com.belvono.help.beans;

/**
 * 同意帮后返回的对象信息实体类
 */
public class AgreeBanginfo extends  Result_Http_Entity{

    private static final long serialVersionUID = -4002674212098245995L;

    public ImConversation data ;
}
