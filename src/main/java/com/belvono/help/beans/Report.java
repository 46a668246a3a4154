/*
 * Gathers a report's fields as public strings and builds a JSONObject from them; operator is held
 * but never written, and any exception is printed and the object built so far returned.
 */
package com.belvono.help.beans;

import java.io.Serializable;

import org.json.JSONObject;

public class Report implements Serializable {

    private static final long serialVersionUID = -2102379982758117577L;

    public String reportType;

    public String content;

    public String infoType;

    public String infoId;

    public String toAid;

    public String fromAid;

    public String operator;

    public JSONObject buildJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("reportType", reportType);
            obj.put("infoType", infoType);
            // Prefixing "" turns a null id into the text null, while a null passed to put
            // directly, as with reportType, removes that key.
            obj.put("infoId", "" + infoId);
            obj.put("content", content);
            obj.put("toAid", "" + toAid);
            obj.put("fromAid", "" + fromAid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public Object parseJson(JSONObject obj) {
        return null;
    }

    public String getShortName() {
        return null;
    }

}
