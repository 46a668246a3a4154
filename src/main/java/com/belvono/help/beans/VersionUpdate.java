/*
 * Describes one published app version with its code, name, download link, timestamps and several
 * int flags such as force_update and is_update. Only title and btn_description have setters; every
 * other field is private and readable only through its getter, so it can be filled only by code
 * that writes fields directly, such as deserialization.
 */
package com.belvono.help.beans;

import java.io.Serializable;

public class VersionUpdate implements Serializable {

    private static final long serialVersionUID = -3414853318355466371L;

    private long create_time;
    private long online_time;
    private int version_code;
    private String version_name;
    private String description;
    private String download_url;
    private int device_type;
    /**
     * force_update, is_online and is_update are ints, and nothing here restricts or interprets
     * their values.
     */
    private int force_update;
    private int is_online;
    private String remark;
    private int is_update;
    private String title;
    private String btn_description;

    public int getIs_update() {
        return is_update;
    }

    public int getDevice_type() {
        return device_type;
    }

    public int getForce_update() {
        return force_update;
    }

    public int getVersion_code() {
        return version_code;
    }

    public int getIs_online() {
        return is_online;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getDescription() {
        return description;
    }

    public String getRemark() {
        return remark;
    }

    public long getCreate_time() {
        return create_time;
    }

    public long getOnline_time() {
        return online_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBtn_description() {
        return btn_description;
    }

    public void setBtn_description(String btn_description) {
        this.btn_description = btn_description;
    }
}
