/*
 * Serializable entry with a type code, a content string and an image description, plus a copy
 * constructor that copies all three fields.
 */
package com.belvono.help.module.article.view.richeditview.model;

import java.io.Serializable;

public class RichEditItemData implements Serializable{
    /**
     * -1 marks an unset type; it matches none of the RichEditItemType codes.
     */
    public int type = -1;
    public String content = null;
    public String imageDesc = null;

    public RichEditItemData () {
    }

    public RichEditItemData (RichEditItemData data) {
        this.type = data.type;
        this.content = data.content;
        this.imageDesc = data.imageDesc;
    }

}
