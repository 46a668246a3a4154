/*
 * Serializable home-page category with a title, summary, image id, category id, tags and nested
 * child categories, ordered by its public displayOrder through compareTo.
 */
package com.belvono.help.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页分类  用于装载 首页推荐,物流打包,手机租车
 *
 */
public class DiscoverType implements Serializable, Comparable {

    private static final long serialVersionUID = 1516425307587197711L;
    private String id;
    private String name;
    private String content; //模块简要介绍
    private int urlID; //图片Id
    private String categoryId;
    /**
     * Public and the only field compareTo reads; toString omits it, along with tags and children.
     */
    public int displayOrder;//服务显示顺序
    private int apply_status;
    private ArrayList<LabelTag> tags;// 标签
    private ArrayList<DiscoverType> children;

    public ArrayList<LabelTag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<LabelTag> tags) {
        this.tags = tags;
    }

    public ArrayList<DiscoverType> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<DiscoverType> children) {
        this.children = children;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns urlID, an int image id, not a URL string; getTitle and setTitle likewise map to
     * name.
     */
    public int getUrl() {
        return urlID;
    }

    public void setUrl(int url) {
        this.urlID = url;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public String toString() {
        return "DiscoverType{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", content='" + content + '\'' +
                ", urlID=" + urlID +
                ", categoryId='" + categoryId + '\'' +
                ", apply_status=" + apply_status +
                '}';
    }

    @Override
    public int compareTo(Object o) {
        // Raw Comparable, so a non-DiscoverType argument throws ClassCastException at this cast.
        DiscoverType other = (DiscoverType) o;
        // Ascending by plain int subtraction: 3 against 5 gives -2, so 3 sorts first; orders far
        // enough apart for the difference to exceed the int range wrap around and change sign.
        return displayOrder - other.displayOrder;
    }
}
