/*
 * Lists the reward posts the user created, page by page, through "reward.queryMyReward".
 * parseBangList maps the reply's data array to BangInfo items and keeps the last item's bang id.
 * onStart3 returns that id as the cursor for the next page.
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

import org.json.JSONObject;

public class MyBangListActivity extends BaseBangListActivity {
	/**
	 * Null until the first non-empty page, unlike the "0" start in the sibling list screens.
	 */
	private String lastId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("我的悬赏");
	}

	@Override
	public String requestBangList(String startId, int pageSize) {
		// query reward api.
		ServerApi api = ServerApi.getInstance(this);
		String r = null;
		if (api != null) {
			r = api.queryRewardInfoList("reward.queryMyReward", startId, pageSize);
		}
		return r;
	}

	@Override
	public String onStart3() {
		return lastId;
	}

	@Override
	public ArrayList<BangInfo> parseBangList(String resultJson) {
		ArrayList<BangInfo> bangList = null;
		if (resultJson != null) {
			try {
				// Parsed once and reused below to pull out the data field.
				JSONObject jsonObject = new JSONObject(resultJson);
				Gson gson = new Gson();
				Result_Http_Entity rhe = gson.fromJson(resultJson, Result_Http_Entity.class);
				if (rhe.isSuccess()) {
					Type helpInfoListType = new TypeToken<List<BangInfo>>() {
					}.getType();
					List<BangInfo> infoList = gson.fromJson(
							jsonObject.optString("data"), helpInfoListType);
					if (infoList != null) {
						// Gson builds an ArrayList for a List type by default, which makes this
						// cast hold.
						bangList = (ArrayList<BangInfo>) infoList;
						if (bangList.size() > 0) {
							// An empty page keeps the cursor from the page before.
							lastId = bangList.get(bangList.size() - 1).getBang_id();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null when the request fails or cannot be parsed.
		return bangList;
	}

}
