/*
 * Serializable wrapper around a list of RichEditItemData entries; mData is public and stays null
 * until something assigns it.
 */
package com.belvono.help.module.article.view.richeditview.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RichEditData implements Serializable {
    public ArrayList<RichEditItemData> mData;

    private static final long serialVersionUID = 5452670761412314520L;
}
