/*
 * Supplies the first tab's bang list: it fetches pages through ServerApi's reward list query,
 * shows them with HelpListAdapter and reports load results to the host callback.
 */
package com.belvono.help.module.maintab.firstfragment.fragment;

import android.content.Context;
import android.os.Bundle;

import com.belvono.help.beans.BangInfo;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.maintab.firstfragment.adapter.PageAdapterTab;
import com.belvono.help.module.tiezi.adapter.HelpListAdapter;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ToastUtils;

import java.util.List;

public class FirstTabFragment extends BangListFragment{
	
	public FirstTabFragment() {
		// This tab's PAGE_TAB1 id becomes the offset that the base class passes with scroll and
		// header events.
		setScrollOffset(PageAdapterTab.PAGE_TAB1.fragmentId);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String fetchBangData(String lastOrder, int pageSize) {
		String jsonStr = null;
		ServerApi serverApi = ServerApi.getInstance(activity);
		if(serverApi != null) {
			// The base class's cursor arrives as lastOrder; a missing ServerApi leaves the result
			// null, which the base treats as a failed load.
			jsonStr = serverApi.queryRewardInfoList("reward.queryRewardInfoList", lastOrder, pageSize);
		}
		LogUtils.logDebug("dev onGetBangData = " + jsonStr);
		return jsonStr;
	}

	@Override
	protected void dispatchLoadResult(BangListCallback callback, boolean hasdata) {
		// Forwards the result only when a host callback is set.
		if(callback != null){
			callback.onLoadingChanged(hasdata);
		}
	}

	@Override
	protected ItemAdapter<BangInfo> createAdapter(Context context, List<BangInfo> bangList) {
		return new HelpListAdapter(context, bangList);
	}

	@Override
	public void showNoMoreHint() {
		showToast("没有更多数据了", ToastUtils.ToastStatus.ERROR);
	}

}
