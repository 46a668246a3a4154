/*
 * Holds four per-user counts as public ints, defaulting to 0 when unset.
 */
package com.belvono.help.beans;

public class UserCountDTO {

    public int fansCount;
    public int followCount;
    public int favoriteCount;
    public int articleCount;
}
