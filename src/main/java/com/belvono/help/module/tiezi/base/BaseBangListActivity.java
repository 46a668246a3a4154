/*
 * Drives a pull-to-refresh list of BangInfo items whose fetching and parsing are left to
 * subclasses: onCreate wires the list and waiting view, then refresh() starts the first load. Each
 * load runs requestBangList in the background with the current cursor and page size, then
 * parseBangList on the main thread; a cursor of "0" means the first page and clears the list
 * before appending, and onStart3 supplies the next cursor. A pull-down is ignored while refreshing
 * is set and a pull-up while loadingMore is set, and every finished load clears both flags.
 * Results from another screen come back through onActivityResult and patch matching items in
 * place.
 */
package com.belvono.help.module.tiezi.base;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.R;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.tiezi.adapter.HelpListAdapter;
import com.belvono.help.module.tiezi.views.WaitingView;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class BaseBangListActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	protected PullToRefreshListView pullListView;
	protected ListView listView;
	protected HelpListAdapter adapter;
	protected ArrayList<BangInfo> bangList = new ArrayList<BangInfo>();

	/**
	 * Starts true, so a pull-down before the first load finishes is ignored; while set,
	 * onPreExecute restarts the cursor at "0".
	 */
	private boolean refreshing = true;
	private boolean loadingMore = false;
	private WaitingView waitingView;
	/**
	 * Cursor passed to requestBangList; "0" marks the first page, which onPostExecute takes as the
	 * signal to clear bangList before adding.
	 */
	private String lastCursor = "0";
	private int pageSize = 20;
	/**
	 * Time of the last idle-scroll redraw, used to limit redraws to one per 10 seconds.
	 */
	private long lastScrollRefreshTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_refresh);

		// Must run before initWaitingView, because it is what assigns waitingView.
		showUpdateDialog();
		initWaitingView();

		refresh();
	}

	protected void showUpdateDialog() {
		pullListView = (PullToRefreshListView) findViewById(R.id.common_pullrefrsh_listview);
		waitingView = (WaitingView) findViewById(R.id.loading_view);
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// When a refresh is already running, the pull is ended at once so the
						// header does not stay stuck in its loading state.
						if (!refreshing) {
							refreshing = true;
							initHandler();
						} else {
							pullListView.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-up leaves refreshing alone, so the request continues from the
						// cursor stored by the last non-empty load.
						if (!loadingMore) {
							loadingMore = true;
							initHandler();
						} else {
							pullListView.onRefreshComplete();
						}

					}

				});
		listView = pullListView.getRefreshableView();
		adapter = new HelpListAdapter(context, bangList);
		listView.setAdapter(adapter);
		pullListView.setOnScrollListener(this);

	}
	
	/**
	 * Runs one load; callers set refreshing or loadingMore first, and that choice decides whether
	 * the cursor restarts at "0".
	 */
	protected void initHandler() {
		executeTask(new AsyncTask<Void, Void, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(bangList == null){
					bangList = new ArrayList<BangInfo>();
				}
				if (refreshing) {
					// Reset on the main thread before doInBackground reads it, so a refresh
					// fetches the first page and later replaces the old items.
					lastCursor = "0";
					if (waitingView.isLoadingHidden()) {
						waitingView.showLoading();
					}
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				// A null return is handled as a failed request in onPostExecute.
				return requestBangList(lastCursor, pageSize);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				waitingView.hideLoading();
				// On failure the shown items are kept; the empty-state view appears only when
				// nothing has been loaded yet.
				if (result == null) {
					if (bangList == null || bangList.size() == 0) {
						waitingView.showNoData("");
					}
				} else {
					ArrayList<BangInfo> list = parseBangList((String) result);
					if (list != null && list.size() > 0) {
						// Only a first-page response replaces the list. Example: a refresh loads
						// 20 items and onStart3 returns cursor "x"; a pull-up then requests from
						// "x" and appends to those 20.
						if ("0".equals(lastCursor)) {
							bangList.clear();
						}
						bangList.addAll(list);
						// The cursor moves only after a non-empty page, so an empty page leaves it
						// in place for the next pull-up.
						lastCursor = onStart3();
					} else {
						if(bangList == null || bangList.size() == 0){
							waitingView.showNoData("");
						}
						
					}
					adapter.notifyDataSetChanged();
				}
				// Runs for success, failure and empty results alike, so the pull animation always
				// ends and both flags are cleared.
				pullListView.onRefreshComplete();
				refreshing = false;
				loadingMore = false;
			}

		});
	}

	protected void refresh() {
		refreshing = true;
		initHandler();
	}

	protected void initWaitingView() {
		waitingView.setOnRefreshClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Called on the background thread; returns the raw response, or null to signal failure.
	 */
	public abstract String requestBangList(String cursor, int pageSize);

	/**
	 * Called on the main thread with a non-null response; null or an empty list is treated as no
	 * more items.
	 */
	public abstract ArrayList<BangInfo> parseBangList(String string);

	/**
	 * Called only after a non-empty page has been appended; its return value becomes the cursor
	 * for the next pull-up.
	 */
	public abstract String onStart3();

	/**
	 * Finds the first item with the same bang_id, copies comment count, wait count and status from
	 * the given one, and redraws only if something changed; the loop stops at that first match.
	 */
	public void updateBang(BangInfo bangInfo) {
		boolean result = false;
		if(bangInfo != null && bangList != null && bangList.size()>0){
			for (int i=0;i<bangList.size();i++) {
				BangInfo bang = bangList.get(i);
				if (bang.getBang_id().equals(bangInfo.getBang_id())) {
					if (bang.getComment_num() != bangInfo.getComment_num()) {
						bang.setComment_num(bangInfo.getComment_num());
						result = true;
					}
					if(bang.getWait_num() != bangInfo.getWait_num()){
						bang.setWait_num(bangInfo.getWait_num());
						result = true;
					}
					// A status of 4 drops the item from the list; it happens just before the
					// break, so the index shift cannot skip another entry.
					if(bangInfo.getBang_status() == 4){
						result = true;
						bangList.remove(i);
					}
					if(bang.getBang_status() != bangInfo.getBang_status()){
						bang.setBang_status(bangInfo.getBang_status());
						result = true;
					}
					if(result){
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null){
			// Only results for request code 10011 that carry a BangInfo under this extra key are
			// applied.
			if(requestCode == 10011){
				BangInfo bangInfo = (BangInfo)data.getSerializableExtra("com.way.jihuiduo.EXTRA_INFO1");
				updateBang(bangInfo);
				
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view != null) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				long currentTime = Calendar.getInstance()
						.getTimeInMillis();
				// Redraws at most once per 10 seconds of scroll stops. Example: stops at 0 s and 4
				// s redraw only once; a stop at 12 s redraws again. The first stop always redraws
				// because the stored time starts at 0.
				if (currentTime - lastScrollRefreshTime > 10 * 1000) {
					lastScrollRefreshTime = currentTime;
					listView.requestLayout();
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

}
