/*
 * Two states whose toString gives the constant's own name, HAVE_SET or NO_SET.
 */
package com.belvono.help.beans;

public enum SetType {
    HAVE_SET("HAVE_SET"),
    NO_SET("NO_SET");

    String value;

    private  SetType(String value){
        this.value = value;
    }

    public String toString(){
        return value;
    }
};
