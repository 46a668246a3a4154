/*
 * Gives each payment way a numeric code string, which toString returns in place of the constant
 * name.
 */
package com.belvono.help.beans;

public enum ReqPayway {
    WEIXIN("2"),
    ALI("1"),
    UNION("2"),
    BALANCE("0");

    String value;

    private  ReqPayway(String value){
        this.value = value;
    }

    public String toString(){
        return value;
    }
};
