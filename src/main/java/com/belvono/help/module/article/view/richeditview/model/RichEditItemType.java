/*
 * Item kinds, each with a fixed integer code from NONE at 0 to HEADER at 5; value() returns that
 * code so it can be kept as a plain int.
 */
package com.belvono.help.module.article.view.richeditview.model;

public enum RichEditItemType {
    ITEM_TYPE_NONE(0),
    ITEM_TYPE_TEXT(1),
    ITEM_TYPE_IMAGE(2),
    ITEM_TYPE_TITLE(3),
    ITEM_TYPE_FOOTER(4),
    ITEM_TYPE_HEADER(5);

    private RichEditItemType(int v) {
        value = v;
    }

    public int value() {
        return value;
    }

    private int value;
}
