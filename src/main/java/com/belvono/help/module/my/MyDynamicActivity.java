/*
 * Shows the signed-in user's feed entries as a paged list on the generic list base class.
 * requestData fetches one page for the current account starting at a cursor, and parseItems turns
 * the JSON reply into items. nextCursor gives the id of the last loaded item as the cursor for the
 * following page.
 */
package com.belvono.help.module.my;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.DynamicBean;
import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.module.BaseListActivity2;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.module.my.person.adapter.DynamicFeedAdapter;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MyDynamicActivity extends BaseListActivity2<DynamicBean, DynamicFeedAdapter> {
	@Override
	public DynamicFeedAdapter createAdapter(Context context, List<DynamicBean> list) {
		return createDynamicAdapter(context, list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("动态");
	}

	@Override
	public String requestData(String cursor, int action) {
		// No request is made when the current user has no id; null is returned instead.
		String accountId = LoginManager.getInstance().getCurrentUser().getId();
		String ret = null;
		if (!TextUtils.isEmpty(accountId)) {
			LogUtils.logDebug("jsy Dynamic accountId:" + accountId);
			ret = ServerApi.getInstance(context).queryDynamicPage(accountId, cursor, pageSize);
			LogUtils.logDebug("jsy Dynamic ret:" + ret);
			return ret;
		}
		return ret;
	}

	@Override
	protected int dividerResId() {
		return R.drawable.line_padding_left_56dp_horizental;
	}

	@Override
	public String nextCursor() {
		// "0" is the cursor used while nothing has been loaded yet.
		if (items == null || items.size() == 0) {
			return "0";
		}
		DynamicBean detail = items.get(items.size() - 1);

		return detail.getId();
	}

	public DynamicFeedAdapter createDynamicAdapter(Context context, List<DynamicBean> list) {
		// The adapter wraps the activity's items field, the same list nextCursor reads.
		DynamicFeedAdapter myDynamicAdapter = new DynamicFeedAdapter(this, items,0);
		return myDynamicAdapter;
	}

	@Override
	public ArrayList<DynamicBean> parseItems(String ret) {
		LogUtils.logDebug("jsy DynamicBeanlist:" + ret);
		Result_Http_Entity2<ArrayList<DynamicBean>> dynamicBeanlist;
		Gson gson = new Gson();
		dynamicBeanlist = gson.fromJson(ret, new TypeToken<Result_Http_Entity2<ArrayList<DynamicBean>>>() {}.getType());
		// Data is returned only when the reply reports success and carries a list; any other reply
		// yields null.
		if (dynamicBeanlist.isSuccess()) {
			if (dynamicBeanlist.getData() != null) {
				return dynamicBeanlist.getData();
			}
		}
		return null;
	}

}
