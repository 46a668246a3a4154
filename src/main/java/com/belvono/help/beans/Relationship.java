/*
 * Records how one account relates to one piece of content, identified by infoId and infoType. It
 * holds a praise count plus three int flags for praise, follow and favorite, each stored and
 * returned unchanged with no check on its value.
 */
package com.belvono.help.beans;

import java.io.Serializable;

public class Relationship implements Serializable {

    /**
     * With this id fixed, older serialized copies still load after a field is renamed, but the
     * renamed field comes back at its default value.
     */
    private static final long serialVersionUID = 2517425307587197715L;

    // ========================== json字段 ===================================

    private long accountId;

    private long infoId;

    private int infoType;

    private int praiseCount;

    private int praiseStatus; // 是否点赞

    private int followStatus; //是否关注

    private int favoriteStatus; //是否喜欢

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getInfoId() {
        return infoId;
    }

    /**
     * Unlike the other setters, the parameter is named id, so the field is assigned without this.
     */
    public void setInfoId(long id) {
        infoId = id;
    }

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public int getPraiseStatus() {
        return praiseStatus;
    }

    public void setPraiseStatus(int praiseStatus) {
        this.praiseStatus = praiseStatus;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public int getFavoriteStatus() {
        return favoriteStatus;
    }

    public void setFavoriteStatus(int favoriteStatus) {
        this.favoriteStatus = favoriteStatus;
    }
}
