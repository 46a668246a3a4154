/*
 * Holds one collected item: its id, a creation time as a long, the collected content and the
 * account it belongs to, all set and read through plain accessors. Java serialization writes info
 * and account along with it, so their classes must be serializable too.
 */
package com.belvono.help.beans;

import java.io.Serializable;

public class MyCollectionInfo implements Serializable {

    private static final long serialVersionUID = 5452670761465114520L;

    private String id;
    private long createdAt;

    private InfoBean info;
    private BaseUserInfo account;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public InfoBean getInfoBean() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public BaseUserInfo getAccount() {
        return account;
    }

    public void setAccount(BaseUserInfo account) {
        this.account = account;
    }
}
