/*
 * Holds one search hit with its type, two ids and two nested DTOs.
 */
package com.belvono.help.beans;

public class SearchInfo {

    public int type;
    public String id;
    public String searchId; //与type 对应的不同id
    public BangInfo rewardInfoDTO;
    public ArticleInfo articleInfoDTO;

}
