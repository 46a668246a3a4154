/*
 * Shows the user's transactions in a list that loads one server page at a time. onCreate shows a
 * loading dialog and requests page 1 of 15 entries. Each successful response is parsed with Gson,
 * appended to the shared transactions list and re-sorted newest first. Success and failure both
 * post message 0 to the handler, which refreshes the list or the empty view and closes the dialog.
 * When the list comes to rest with its footer row in view and the server reports more results,
 * onScrollStateChanged increments page and requests the next one.
 */
package com.belvono.help.module.my.memory;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.PageInfoTransactionDesc;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.TransactionDesc;
import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.TradePageRequest;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.utils.ToastUtils.ToastStatus;
import com.belvono.help.views.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class TransactionListActivity extends BaseActivity implements
		OnScrollListener, HttpCallback {

	@ViewInject(R.id.listview)
	ListView listView;

	@ViewInject(R.id.no_data_text)
	View noDataView;

	/**
	 * Added after the data rows, so its position equals the item count; that is how
	 * lastVisibleIndex can reach lastCount.
	 */
	View footerView;
	/**
	 * Adapter position of the bottom row on screen, footer included, refreshed on every onScroll.
	 */
	private int lastVisibleIndex;

	TransactionAdapter adapter;
	LoadingDialog loadingDialog;
	PageInfoTransactionDesc pageInfo;
	/**
	 * Number of the most recently requested page, starting at 1.
	 */
	int page = 1;
	/**
	 * Item count when the last load started or finished; it starts at pageSize, so a full first
	 * page can trigger paging before the handler has run.
	 */
	int lastCount = 15;
	int pageSize = 15;
	/**
	 * Holds every page loaded so far; the adapter and the handler both read this one list.
	 */
	List<TransactionDesc> transactions = new ArrayList<TransactionDesc>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_list);
		ViewUtils.inject(this);
		setHeaderTitle(getString(R.string.money_detail));
		loadingDialog = new LoadingDialog(this, getString(R.string.loading_more)+"...");
		footerView = getLayoutInflater().inflate(R.layout.xlistview_footer,
				null);
		listView.addFooterView(footerView);
		// The handler dismisses this dialog after both success and failure.
		loadingDialog.showDialog();
		loadPage(page,pageSize);
		adapter = new TransactionAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		listView.setOnScrollListener(this);

	}
	
	private void loadPage(int page,int pageSize){
		TradePageRequest request = new TradePageRequest(this, page, pageSize);
		request.send(request.method);
	}
	
	private void showUpdateDialog() {
		// Takes the count before the next page arrives; the caller has already advanced page.
		lastCount = adapter.getCount();
		loadPage(page,pageSize);
	}
	
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Example: 15 items put the footer at position 15; with firstVisibleItem 8 and 8 rows
            // visible, lastVisibleIndex is 15, equal to lastCount, so page 2 is requested if the
            // server total is above 15.
            if (lastVisibleIndex == lastCount && scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex < pageInfo.getResultCount()) {
                    LogUtils.logInfo("拉到最底部");
                    footerView.setVisibility(View.VISIBLE);
                    // Advanced before the request; onFailure steps it back.
                    page++;
                    showUpdateDialog();
            }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

    }
	 

	class TransactionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return transactions.size();
		}

		@Override
		public Object getItem(int position) {
			return transactions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			TransactionDesc desc = transactions.get(position);
			return desc.getInorout()?2:1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
		
	}

	@Override
	public void onStart3() {
		
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		
		try {
			JSONObject jo = new JSONObject(responseInfo.result);
			Gson gson = new Gson();
			Result_Http_Entity entity = gson.fromJson(responseInfo.result, Result_Http_Entity.class);
			if(entity.isSuccess()){
				pageInfo = gson.fromJson(jo.getString("data"), PageInfoTransactionDesc.class);
				// Pages are appended rather than replaced, and the sort runs over all items loaded
				// so far.
				transactions.addAll(pageInfo.getData());
				// newest first
				Collections.sort(transactions, new Comparator() {

					public int compareByCreatedAt(TransactionDesc p1, TransactionDesc p2) {
						// A larger createdAt sorts first, so the newest entries come first.
						return  p1.getCreatedAt() > p2.getCreatedAt() ? -1: p1.getCreatedAt() == p2.getCreatedAt() ? 0: 1;
					}
					@Override
					public int compare(Object lhs, Object rhs) {
						return compareByCreatedAt((TransactionDesc) lhs,(TransactionDesc) rhs);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// In finally, so the dialog closes and the views refresh even when parsing throws.
			handler.sendEmptyMessage(0);
		}
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (transactions != null && transactions.size() > 0) {
				noDataView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				footerView.setVisibility(View.GONE);
				lastCount = adapter.getCount();
				// The footer is removed only once the item count exceeds the server's resultCount.
				if (lastCount > pageInfo.getResultCount()) {
					listView.removeFooterView(footerView);
				}
				listView.setVisibility(View.VISIBLE);
				
			} else {
				noDataView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			loadingDialog.dismiss();
		}};

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// Posted first, so the dialog closes whatever toast follows.
		handler.sendEmptyMessage(0);
		if (page > 1) {
			// The requested page did not arrive, so the next footer stop asks for it again.
			page--;
		}
		if(msg.equals(JHDApp.getAppContext().getString(R.string.network_error)) || msg.equals( JHDApp.getAppContext().getString(R.string.bad_network))){
			//网络异常
			ToastUtils.showTopToast(JHDApp.getAppContext(), msg+" ", false, ToastStatus.ERROR);
		}else{
			ToastUtils.showCenterToast(context, msg + " ", true, ToastStatus.ERROR);
		}
	}
}
