/*
 * Abstract paged-list activity typed to a GenericItemAdapter subclass. It adds hooks for the
 * layout, the divider, the empty view and whether to load on create. onCreate sets the layout id
 * returned by showUpdateDialog, reads isLoadOnCreate, wires views and pull handlers in
 * initHandler, binds retry and, if enabled, calls reload. reload builds a fresh adapter over items
 * and calls loadData, whose AsyncTask fetches one page, checks the JSON "data" field, then merges
 * the parsed rows. reloadFirstPage and loadingMore keep pull gestures from starting overlapping
 * loads.
 */
package com.belvono.help.module;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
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

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseListActivity2<T, AD extends GenericItemAdapter<T>> extends BaseActivity implements AbsListView.OnScrollListener {

    protected AD adapter;
	protected PullToRefreshListView refreshLayout;
	protected ListView listView;
	private View rootLayout;
	
	private WaitingView loadingView;
	protected ArrayList<T> items = new ArrayList<T>();
	
	/**
	 * Visible to subclasses and cleared only at the end of onPostExecute.
	 */
	protected boolean reloadFirstPage = true;
	protected boolean loadingMore = false;
	
	/**
	 * Reset to "0" only once a reload's response arrives. Until then a reload bypasses it and
	 * requests "0" directly.
	 */
	protected String pageCursor = "0";
	protected int pageSize = 20;
    /**
     * isLoadOnCreate returns this field, so loading starts on create unless a subclass overrides
     * that method.
     */
    private boolean loadOnCreate=true;
    /**
     * Set from onStart3() in initHandler. When false, loadingView never shows its loading or empty
     * states.
     */
    private boolean showLoading=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout id comes from the overridable showUpdateDialog, so any replacement layout
		// needs the common_pullrefrsh_listview and loading_view ids that initHandler looks up.
		setContentView(showUpdateDialog());
        loadOnCreate = isLoadOnCreate();
        // initHandler must run before bindRetryClick and reload, which use loadingView, listView
        // and refreshLayout.
        this.initHandler();
        this.bindRetryClick();
        if (loadOnCreate) {
            reload();
        }
	}

    public boolean onStart3() {
        return true;
    }

    protected int showUpdateDialog(){
        return R.layout.layout_common_list_refresh;
    }

    protected void initHandler(){
        rootLayout = findViewById(R.id.root_layout);
        showLoading=onStart3();
        refreshLayout = (PullToRefreshListView) findViewById(R.id.common_pullrefrsh_listview);
        loadingView = (WaitingView) findViewById(R.id.loading_view);
        if (!showLoading) {
            loadingView.hide();
        }
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!reloadFirstPage) {
                    reloadFirstPage = true;
                    loadData();
                } else {
                    refreshLayout.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!loadingMore && !reloadFirstPage) {
                    loadingMore = true;
                    loadData();
                } else {
                    refreshLayout.onRefreshComplete();
                }
            }
        });
        listView = refreshLayout.getRefreshableView();
        listView.setDivider(dividerDrawable());
        // -1 keeps the ListView's default divider height. The private dividerHeight() always
        // returns -1.
        if (dividerHeight() != -1) {
            listView.setDividerHeight(dividerHeight());
        }
        // With loadingView as the empty view, the ListView shows it whenever the adapter reports
        // no rows.
        if (hasEmptyView()) {
            listView.setEmptyView(loadingView);
        }
        listView.setSelector(R.drawable.bg_table_item_click_press_white_selector);
        refreshLayout.setOnScrollListener(this);
    }

    public boolean hasEmptyView() {
        return true;
    }

    private int dividerHeight() {
        return -1;
    }
    private Drawable dividerDrawable() {
        // Lollipop added the getDrawable overload that takes a theme. Older versions use the
        // one-argument form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP? getResources().getDrawable(dividerResId(), null) : getResources().getDrawable(dividerResId());
    }

    protected int dividerResId() {
        return R.drawable.line_default_horizontal;
    }

    protected void loadData() {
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
                    // The spinner shows only on first-page loads and only when showLoading is set.
                    // Pull-up loads rely on the pull-to-refresh footer instead.
                    if (loadingView.isHidden()&&showLoading) {
                        loadingView.showLoading();
                    }
                }
			}
			
			protected String requestInBackground(Void... params) {
				// A reload asks for cursor "0" regardless of pageCursor, which is reset only later
				// in onPostExecute.
				return requestData(reloadFirstPage ? "0" : pageCursor, pageSize);
			}
			
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
                loadingView.hide();
				if(result == null) {
					if((items == null || items.size() == 0)&&showLoading) {
						loadingView.showEmpty();
					}
				} else {
                    ArrayList<T> list = null;
                    String results = (String) result;
                    try {
                        // only parse items when the response has a non-empty "data" field
                        JSONObject jsonObject = new JSONObject(results);
                        // Example: a body of {"data":{}}, {"data":null}, or one without "data"
                        // leaves list null, so a reload clears the rows and shows the empty state.
                        // A body that is not JSON throws, is logged, and leaves list null the same
                        // way.
                        if (jsonObject.isNull("data") || jsonObject.getString("data").equals("{}")) {
                            list=null;
                        }else {
                            list = parseItems(results);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

	                // Rows are cleared only after a non-null response, so a failed reload keeps
	                // the old list. adapter is null if reload has not run yet.
	                if(reloadFirstPage) {
	                	items.clear();
	                	pageCursor = "0";
	                	if (adapter != null) {
	                		adapter.notifyDataSetChanged();
	                	}
	                }
	                if(list != null && list.size() > 0) {
	                    items.addAll(list);
	                    // Called once items holds the new page, so nextCursor can derive the
	                    // cursor from the list.
	                    pageCursor = nextCursor();
						adapter.notifyDataSetChanged();
					} else {
						if((items == null || items.size() == 0)&&showLoading) {
							loadingView.showEmpty();
						}
	                }
				}
                // Ends the pull animation and reopens both pull gestures whatever the outcome.
                refreshLayout.onRefreshComplete();
                reloadFirstPage = false;
                loadingMore = false;
			}
		});
    }

    protected void reload() {
        // Each call creates and sets a new adapter, passing the current items list.
        adapter = createAdapter(context,items);
        listView.setAdapter(adapter);
        reloadFirstPage = true;
        loadData();
    }

    protected boolean isLoadOnCreate() {
        return loadOnCreate;
    }

    protected void bindRetryClick() {
		loadingView.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Retry repeats the full reload, including building a new adapter.
				reload();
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
				// Example: a stop 25000 ms after the last redraw triggers one and updates
				// lastRefreshTime. A stop 5000 ms after it does nothing.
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
	
	public abstract AD createAdapter(Context context, List<T> items);
	public abstract String requestData(String cursor, int pageSize);
	public abstract ArrayList<T> parseItems(String result);
	public abstract String nextCursor();

    @Override
    public void finish() {
        overridePendingTransition(R.anim.in_right_left, R.anim.out_right_left);
        super.finish();
    }
}
