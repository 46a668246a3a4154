/*
 * Abstract activity that shows a paged list in a pull-to-refresh ListView, fetching each page on a
 * background AsyncTask and appending it to the items list the adapter is built from. onCreate
 * inflates the layout, wires views and pull handlers in onStart3, binds the retry click and calls
 * initHandler to load the first page. Two flags coordinate loads: reloadFirstPage marks a load
 * that restarts the cursor at "0" and replaces the rows, and loadingMore blocks a second pull-up
 * load. Subclasses supply the adapter, the request for a cursor and page size, response parsing,
 * and the next cursor.
 */
package com.belvono.help.module;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.R;
import com.belvono.help.module.tiezi.views.WaitingView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class BaseListActivity<T> extends BaseActivity implements AbsListView.OnScrollListener {

    protected ItemAdapter adapter;
	protected PullToRefreshListView refreshLayout;
	protected ListView listView;
	
	private WaitingView loadingView;
	protected ArrayList<T> items = new ArrayList<T>();
	
	/**
	 * True while a first-page load is pending or running, and cleared only at the end of
	 * onPostExecute.
	 */
	private boolean reloadFirstPage = true;
	private boolean loadingMore = false;
	
	/**
	 * Cursor sent with the next request. It is reset to "0" before a first-page load and replaced
	 * by nextCursor() after each non-empty page.
	 */
	protected String pageCursor = "0";
	protected int pageSize = 20;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_refresh);
        // Views must be found and the adapter set before bindRetryClick and initHandler use
        // loadingView and refreshLayout.
        onStart3();
		this.bindRetryClick();
        this.initHandler();
	}

    protected void onStart3() {
        refreshLayout = (PullToRefreshListView) findViewById(R.id.common_pullrefrsh_listview);
        loadingView = (WaitingView) findViewById(R.id.loading_view);
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts a reload only when none is in flight. Otherwise the refresh is
                // ended at once, so the header does not keep spinning.
                if (!reloadFirstPage) {
                    reloadFirstPage = true;
                    showUpdateDialog();
                } else {
                    refreshLayout.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up is ignored while any load is running, so the same cursor is not
                // requested twice.
                if (!loadingMore && !reloadFirstPage) {
                    loadingMore = true;
                    showUpdateDialog();
                } else {
                    refreshLayout.onRefreshComplete();
                }
            }
        });
        listView = refreshLayout.getRefreshableView();
        // items is passed so the adapter can read the list that onPostExecute fills in place.
        adapter = createAdapter(context,items);
        listView.setAdapter(adapter);
        refreshLayout.setOnScrollListener(this);
    }

	protected void showUpdateDialog() {
		this.executeTask(new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				return requestInBackground(params);
			}
			
			protected void onPreExecute() {
				super.onPreExecute();
				if(items == null) {
					items = new ArrayList<T>();
				}
                if (reloadFirstPage) {
                    // Set on the main thread before doInBackground reads pageCursor, so a reload
                    // always requests page "0".
                    pageCursor = "0";
                    if (loadingView.isHidden()) {
                        loadingView.showLoading();
                    }
                }
			}
			
			protected String requestInBackground(Void... params) {
				// Runs on the background thread. pageCursor is read here, after onPreExecute has
				// adjusted it.
				return requestData(pageCursor, pageSize);
			}
			
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
                loadingView.hide();
				// A null response is treated as a failed load. The empty message appears only if
				// no rows are already shown.
				if(result == null) {
					if(items == null || items.size() == 0) {
						loadingView.showMessage("");
					}
				} else {
	                ArrayList<T> list = parseItems((String)result);
	                // Old rows are dropped only once a response has arrived, so a reload that
	                // returns null keeps the previous list.
	                if(reloadFirstPage) {
	                	items.clear();
	                	adapter.notifyDataSetChanged();
	                }
	                if(list != null && list.size() > 0) {
	                    items.addAll(list);
	                    // The cursor advances only on a non-empty page. After an empty page, a
	                    // later pull-up asks for the same cursor again.
	                    pageCursor = nextCursor();
						adapter.notifyDataSetChanged();
					} else {
						if(items == null || items.size() == 0) {
							loadingView.showMessage("");
						}
	                }
				}
                refreshLayout.onRefreshComplete();
                // Clearing both flags re-enables pull-down and pull-up for the next load, whether
                // this one succeeded or not.
                reloadFirstPage = false;
                loadingMore = false;
			}
		});
	}

    protected void initHandler(){
        // Forcing the flag makes a retry click reload from page "0" even after earlier pages were
        // loaded.
        reloadFirstPage = true;
        showUpdateDialog();
    }
	
	protected void bindRetryClick() {
		loadingView.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
                initHandler();
			}
		});
	}
	
	protected long lastRefreshTime = 0;
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(view == null) {
			return;
		}
		
		switch (scrollState) {
			case SCROLL_STATE_IDLE:
				// redraw the list at most once every 20 seconds when scrolling stops
				long currentTime = Calendar.getInstance().getTimeInMillis();
				// Example: with lastRefreshTime 0, the first idle stop passes. A stop 15000 ms
				// later gives 15000, which is not above 20000, so it is skipped.
				if(currentTime - lastRefreshTime > 20 * 1000) {
					lastRefreshTime = currentTime;
					listView.requestLayout();
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	public abstract ItemAdapter createAdapter(Context context, List<T> items);
	/**
	 * Called on the background thread from doInBackground. A null return is handled as a failed
	 * load.
	 */
	public abstract String requestData(String cursor, int pageSize);
	public abstract ArrayList<T> parseItems(String result);
	/**
	 * Called after the new page has been added to items, so it can derive the cursor from the
	 * list.
	 */
	public abstract String nextCursor();

}
