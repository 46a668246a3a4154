/*
 * Lists the reward posts the user follows, page by page, through "rewardFollow.queryFollowList".
 * parseBangList reads the data array twice: Gson maps it to BangInfo items, and the raw JSON gives
 * the last element's follow_id. onStart3 returns that id as the cursor for the next page.
 */
package com.belvono.help.module.tiezi.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.module.tiezi.base.BaseBangListActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAttentionHelpListActivity extends BaseBangListActivity {

	/**
	 * Paging cursor; starts at "0".
	 */
	protected String lastId = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("我的收藏");
	}
	
	@Override
	public String requestBangList(String startId, int pageSize) {
		ServerApi api = ServerApi.getInstance(this);
		String r = null;
		if (api != null) {
			r = api.queryRewardInfoList("rewardFollow.queryFollowList", startId, pageSize);
		}
		return r;
	}

	@Override
	public String onStart3() {
		return lastId;
	}

	@Override
	public ArrayList<BangInfo> parseBangList(String resultJson) {
		// Stays null unless the reply succeeds and its data parses, so callers can receive null.
		ArrayList<BangInfo> helpList = null;
		JSONArray dataArray = null;
		if (resultJson != null) {
			try {
				new JSONObject(resultJson);
				Gson gson = new Gson();
				Result_Http_Entity rhe = gson.fromJson(resultJson, Result_Http_Entity.class);
				if (rhe.isSuccess()) {
					Type helpInfoListType = new TypeToken<List<BangInfo>>(){}.getType();
					List<BangInfo> infoList = gson.fromJson(new JSONObject(resultJson).optString("data"), helpInfoListType);
					if (infoList != null) {
						// Gson builds an ArrayList for a List type by default, and this cast
						// relies on that.
						helpList = (ArrayList<BangInfo>) infoList;
			            JSONObject jso = new JSONObject(resultJson);
						
						// Read as raw JSON to get follow_id, which the BangInfo items are not used
						// for here.
						if (!jso.isNull("data")) {
							dataArray = jso.getJSONArray("data");
						}
						
						if (dataArray != null && dataArray.length() > 0) {
							JSONObject lastJson = dataArray.getJSONObject(dataArray.length() - 1);
							// If the last element has no follow_id, the cursor falls back to "0".
							lastId = lastJson.isNull("follow_id") ? "0" : lastJson.getString("follow_id");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return helpList;
	}
	
}
