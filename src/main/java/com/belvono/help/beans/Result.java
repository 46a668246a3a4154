/*
 * Holds a response's sequence, numeric code and message, and converts them to and from JSON under
 * the keys seq, code and msg. userID and the Result constant take no part in either direction.
 */
package com.belvono.help.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {
	public final String Result = "result";
	public String seq;
	public int resultCode = -1;
	public String desc;
	public long userID;

	public JSONObject buildJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("seq", seq);
			obj.put("code", resultCode);
			obj.put("msg", desc);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public Object parseJson(JSONObject obj) {
		try {
			if (obj == null) {
				return null;
			}
			seq = obj.isNull("seq") ? null : obj.getString("seq");
			// A missing or null code leaves -1, the same value the field starts with.
			resultCode = obj.isNull("code") ? -1 : obj.getInt("code");
			desc = obj.isNull("msg") ? null : obj.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

	public String getShortName() {
		return "result";
	}

}
