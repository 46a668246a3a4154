package com.belvono.help.utils;

import com.belvono.help.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptions {

    /**
     * Built once when the class loads and shared by all callers. The same 90 drawable is given for
     * all three image slots.
     */
    public static DisplayImageOptions avatar90Options = new DisplayImageOptions.Builder()
        .b(R.drawable.default_avatar_90)
        .a(R.drawable.default_avatar_90)
        .c(R.drawable.default_avatar_90).a(true).b(true)
        .a();

    public static DisplayImageOptions avatar144Options = new DisplayImageOptions.Builder()
        .b(R.drawable.default_avatar_144)
        .a(R.drawable.default_avatar_144)
        .c(R.drawable.default_avatar_144).a(true).b(true)
        .a();
}
