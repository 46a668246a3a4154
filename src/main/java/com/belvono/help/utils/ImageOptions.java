/*
 * Shared display settings for the image loader, kept in static fields that are built once when the
 * class loads.
 */
package com.belvono.help.utils;

import com.belvono.help.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptions {

    /**
     * Avatar options show the same placeholder for an empty URI, while loading and on failure, and
     * cache in both memory and disk; the 144 set differs only in its drawable.
     */
    public static DisplayImageOptions avatar90Options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.default_avatar_90)
        .showImageOnLoading(R.drawable.default_avatar_90)
        .showImageOnFail(R.drawable.default_avatar_90).cacheInMemory(true).cacheOnDisk(true)
        .build();

    public static DisplayImageOptions avatar144Options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.default_avatar_144)
        .showImageOnLoading(R.drawable.default_avatar_144)
        .showImageOnFail(R.drawable.default_avatar_144).cacheInMemory(true).cacheOnDisk(true)
        .build();

    /** Default options for pictures: the default image in all three slots, memory and disk cache. */
    public static DisplayImageOptions defaultOptions = BitmapUtils.defaultDisplayOptions();

    /**
     * Points at the same object as defaultOptions at class load; reassigning either field later
     * does not change the other.
     */
    public static DisplayImageOptions DEFAULT_OPTIONS = defaultOptions;
}
