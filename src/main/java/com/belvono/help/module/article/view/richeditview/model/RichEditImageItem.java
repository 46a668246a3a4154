/*
 * Serializable pair of an image string and a description; the copy constructor copies both fields
 * from another item, sharing the same immutable String instances.
 */
package com.belvono.help.module.article.view.richeditview.model;

import java.io.Serializable;

public class RichEditImageItem implements Serializable{
    public String image;
    public String describe;

    public RichEditImageItem(String image, String describe) {
        this.image = image;
        this.describe = describe;
    }

    public RichEditImageItem(RichEditImageItem another) {
        this.image = another.image;
        this.describe = another.describe;
    }
}
