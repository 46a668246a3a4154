/*
 * Serializable tag whose public id, tagId and name fields are read and written directly.
 */
package com.belvono.help.beans;

import java.io.Serializable;

/**
 * 首页资讯标签
 *
 */
public class LabelTag implements Serializable{

    private static final long serialVersionUID = -2102379984768117377L;
    public String id;
    public String tagId;
    public String name;

}
