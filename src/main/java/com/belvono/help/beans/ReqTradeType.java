/*
 * Lists trade kinds whose code strings equal their constant names, so toString returns the same
 * text as name() for each.
 */
package com.belvono.help.beans;

public enum ReqTradeType {
    WITHDRAW("WITHDRAW"),SUPPORT("SUPPORT"),SEEKHELP("SEEKHELP"),REFUND("REFUND"),WITHDRAW_REFUND("WITHDRAW_REFUND"),REDPACKET("REDPACKET"),RECHARGE("RECHARGE");

    String value;

    private  ReqTradeType(String value){
        this.value = value;
    }

    public String toString(){
        return value;
    }
};
