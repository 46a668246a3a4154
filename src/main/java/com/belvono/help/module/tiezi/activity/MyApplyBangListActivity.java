/*
 * Lists the reward posts the current user has applied for, page by page. requestBangList fetches a
 * page from "rewardApply.queryMyApplyList" starting after startId. parseBangList turns the reply
 * into BangInfo items and stores the last apply id, and onStart3 hands that id back as the cursor
 * for the next page.
 */
package com.belvono.help.module.tiezi.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.BangTask;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.module.tiezi.base.BaseBangListActivity;
import com.belvono.help.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyApplyBangListActivity extends BaseBangListActivity {
	/**
	 * Paging cursor; starts at "0" and changes only after a non-empty page.
	 */
	protected String lastId = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("我的揭榜");
	}
	
	@Override
	public String requestBangList(String startId, int pageSize) {
		ServerApi api = ServerApi.getInstance(this);
		String r = null;
		if (api != null) {
			r = api.queryRewardInfoList("rewardApply.queryMyApplyList", startId, pageSize);
		}
		return r;
	}

	@Override
	public String onStart3() {
		return lastId;
	}

	@Override
	public ArrayList<BangInfo> parseBangList(String resultJson) {
		ArrayList<BangInfo> bangList = new ArrayList<BangInfo>();
		if (resultJson != null) {
			try {
				// Text that is not a JSON object throws here, and the catch turns it into an empty
				// list.
				new JSONObject(resultJson);
				Gson gson = new Gson();
				Result_Http_Entity rhe = gson.fromJson(resultJson, Result_Http_Entity.class);
				if (rhe.isSuccess()) {
					if (rhe.getData() != null) {
						// data is serialized again and read back as BangTask entries, and only
						// each task's bang_info goes into the list.
						String dataJson = GsonUtils.toJson2(rhe.getData());
						List<BangTask> list = GsonUtils.fromJson2(dataJson, new TypeToken<ArrayList<BangTask>>() {
						});
						if (list != null && list.size() > 0) {
							for (BangTask elem : list) {
								bangList.add(elem.getBang_info());
							}
							// The cursor is the apply id of the last task, not a bang id.
							lastId = list.get(list.size() - 1).getApply().getApply_id();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Never null; failures give an empty list.
		return bangList;
	}

	

}
