/*
 * Plain two-field holder: a numeric id and a name.
 */
package com.belvono.help.beans;

/**
 * 申诉的类型对象
 */
public class AppealType {
    public int id;
    public String name;
}
