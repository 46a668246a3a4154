/*
 * Holds one report category's id, name and description as public fields.
 */
package com.belvono.help.beans;

public class ReportType {

    // ============= 为json准备的参数名 =============

    public long id;
    public String description;
    public String name;

}
