/*
 * Base for a pull-to-refresh list of bang items; subclasses supply the fetch, the row adapter, how
 * load results are reported and the no-more hint. Pulling down or reloading requests the first
 * page, replaces the list and counts newly arrived items for a hint message. Pulling up requests
 * the page after lastBangId and appends it. The loading flag turns away a second pull while one is
 * running, and each fetch clears it when it finishes. Scroll and header events go to the callback
 * field, and insertOrUpdateBang merges single items into the list.
 */
package com.belvono.help.module.maintab.firstfragment.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseFragment;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BangListFragment extends BaseFragment implements BangListCallback {
	protected final static int PAGE_SIZE = 20;
	/**
	 * Wraps bangList itself, so changes to that list only need notifyDataSetChanged.
	 */
	protected ItemAdapter<BangInfo> adapter;
	/**
	 * Set by the host through setCallback; it may be null.
	 */
	protected BangListCallback callback;
	
	private WaitingView loadingView;
	private PullToRefreshListView pullListView;
	private Handler mainHandler;
	private ListView listView;
	private int scrollOffset;
	private ArrayList<BangInfo> bangList = new ArrayList<BangInfo>();
	/**
	 * "0" requests the first page, which refreshList always requests. Every non-empty page sets it
	 * to that page's last bang_id.
	 */
	protected String lastBangId = "0";
	protected int pageSize = PAGE_SIZE;

	/**
	 * Set only by the two pull listeners and cleared at the end of each fetch; refreshes started
	 * from code neither check it nor set it.
	 */
	private boolean loading = false;
	private long lastRefreshTime = 0;
	private long lastLoadTime = 0;
	protected int scrollPosition = -1;
	private View headerView;

	/**
	 * 创建对应的Adapter
	 */
	protected abstract ItemAdapter<BangInfo> createAdapter(Context context, List<BangInfo> bangList);

	/**
	 * 拉取对应的榜数据
	 */
	protected abstract String fetchBangData(String lastBangId, int PAGE_SIZE);

	/**
	 * 处理加载的结果
	 * 
	 * @param callback
	 * @param hasdata 是否加载到数据
	 */
	protected abstract void dispatchLoadResult(BangListCallback callback, boolean hasdata);

	/**
	 * 加载更多页时没有更多数据的提示
	 */
	public abstract void showNoMoreHint();

	public BangListFragment() {
	}
	
	public void setCallback(BangListCallback callback) {
		this.callback = callback;
	}
	/**
	 * The fragment's own BangListCallback methods do nothing except onScrolledTo; events are
	 * forwarded to the callback field instead.
	 */
	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollOffset) {
	}
	@Override
	public void onHeaderScrolled(boolean needTranslation, int headerOffset, int topViewOffset) {
	}
	@Override
	public void onLoadingChanged(boolean hasmore) {

	}
	/**
	 * Returns the value set through setScrollOffset, which is passed along with every scroll and
	 * header event.
	 */
	public int getScrollOffset() {
		return scrollOffset;
	}
	
	public void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_refresh, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup reads views through getView(), which onCreateView has already returned by this
		// point.
		initViews();
		initAll();
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		mainHandler = new Handler(Looper.getMainLooper());
		pullListView = ((PullToRefreshListView) getView().findViewById(R.id.common_pullrefrsh_listview));
		pullListView.setisTiezi();
		loadingView = (WaitingView) getView().findViewById(R.id.loading_view);
		loadingView.setVisibility(View.GONE);
	}

	private void initAll() {
		// setupRefresh must come before setupAdapter, because it assigns listView, which the load
		// started by setupAdapter uses if it has to recreate the adapter.
		setupRefresh();
		addHeaderSpacer();
		setupAdapter();
		initHandler();	//放在最后
	}

	private void setupRefresh() {
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = pullListView.getRefreshableView();
		pullListView.setScrollingWhileRefreshingEnabled(false);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!loading) {
					loading = true;
					refreshList();
					if (callback != null) {
						callback.onRefreshStart();
					}
				} else {
					// A pull made while a fetch is running is ended at once, so the indicator does
					// not stay open.
					pullListView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!loading) {
					loading = true;
					loadMore();
				} else {
					pullListView.onRefreshComplete();
				}
			}
		});
		pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (callback != null) {
					callback.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getScrollOffset());
				}
			}
		});
		pullListView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {
			@Override
			public void onHeaderScroll(boolean needTranslation, boolean headerIsVisiable, int headerOffset) {
				if (callback != null && headerIsVisiable) {
					callback.onHeaderScrolled(needTranslation, headerOffset, getScrollOffset());
				}
			}
		});
	}

	/**
	 * Adds a blank header row max_header_height pixels tall; it sits above every item and counts
	 * as a list position.
	 */
	private void addHeaderSpacer() {
		headerView = new LinearLayout(activity);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.max_header_height));
		headerView.setLayoutParams(layoutParams);
		pullListView.getRefreshableView().addHeaderView(headerView);
	}

	protected void setupAdapter() {
		adapter = createAdapter(activity, bangList);
		pullListView.setAdapter(adapter);
		startInitialLoad();
	}

	private void startInitialLoad() {
		//首次自动刷新
		refreshList();
	}

	private void initHandler() {
		mainHandler = new Handler(Looper.getMainLooper());
		
	}
	@Override
	public void onScrolledTo(int pos) {
		// Places list position 2 at pixel offset pos from the top. A non-zero pos always applies,
		// while 0 applies only if the first visible position is below 2; for example, with the
		// list scrolled to position 5, a call with 0 does nothing.
		if (pos != 0 || pullListView.getRefreshableView().getFirstVisiblePosition() < 2) {
			pullListView.getRefreshableView().setSelectionFromTop(2, pos);
			scrollPosition = pos;
		}
	}

	private void refreshList() {
		executeTask(new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The cursor is kept until a non-empty page arrives; doInBackground always requests
				// the first page.
			}

			@Override
			protected String doInBackground(Void... params) {
				String jsonStr = fetchBangData("0", pageSize);
				return jsonStr;
			}

			@Override
			protected void onPostExecute(Object response) {
				if (response == null) {
					// A failed request keeps any items shown and reports no data only when the
					// list is empty.
					if (null == bangList || bangList.size() == 0) {
						dispatchLoadResult(callback, false);
					}
				} else {
					String result = (String) response;
					try {
						JSONObject json = new JSONObject(result);
						Gson gson = new Gson();
						Result_Http_Entity resultHttpEntity = gson.fromJson(result, Result_Http_Entity.class);

						if(resultHttpEntity.isSuccess()) {
							List<BangInfo> tempList = gson.fromJson(json.optString("data"), new TypeToken<List<BangInfo>>() {}.getType());
							if (null != tempList && tempList.size() > 0) {
								int newCount = 0;
								if (bangList == null) {
									bangList = new ArrayList<BangInfo>();
								} else {
									// Takes the bang_id of the first unpinned item shown, or
									// Long.MAX_VALUE if all are pinned, then counts unpinned new
									// items until it reaches one whose id is not above that. For
									// example, a shown first unpinned id of 100 and a new page
									// [pinned 500, 105, 103, 100, 98] give newCount 2. A
									// non-numeric bang_id throws, and the catch leaves the list as
									// it was.
									long dingmaxId = Long.MAX_VALUE;
									if (bangList.size() > 0) {
										for (BangInfo info : bangList) {
											if (info.getTop() <= 0) {
												dingmaxId = Long.valueOf(info.getBang_id());
												break;
											}
										}
										for (BangInfo info : tempList) {
											if (info.getTop() > 0) {
												continue;
											}
											if (Long.valueOf(info.getBang_id()) <= dingmaxId) {
												break;
											}
											newCount++;
										}
									}
									// The first page replaces everything shown, including items
									// appended by earlier load-more calls.
									bangList.clear();
								}
								if (newCount > 0) {
									MessageCenter messageCenter = JHDApp.getInstance().getMessageManager();
									Msg msg = messageCenter.obtainMsg();
									// Posts a message of type 16 to the app's MessageCenter, with
									// the formatted hint text in obj1.
									msg.type = 16;
									msg.obj1 = String.format(getResources().getString(R.string.head_hint), newCount);
									msg.obj2 = false;
									Message message = new Message();
									message.obj = msg;
									messageCenter.handleMessage(message);
								}
								bangList.addAll(tempList);
								// Moves the cursor to this page's last item, so the next pull-up
								// continues after it.
								lastBangId = tempList.get(tempList.size()- 1).getBang_id();
								LogUtils.logVerbose("3~~~~~~~~~~~" + adapter);
								if (adapter != null) {
									adapter.notifyDataSetChanged();
									LogUtils.logVerbose("4~~~~~~~~~~~");
								} else {
									adapter = createAdapter(activity, bangList);
									listView.setAdapter(adapter);
								}
								dispatchLoadResult(callback, true);
							} else {
								// An empty page keeps the items shown; the toast differs depending
								// on whether any items are shown.
								if (null != bangList && bangList.size() != 0) {
									showToast("网络不稳定，暂时无法获取数据", ToastUtils.ToastStatus.ERROR);
									dispatchLoadResult(callback, false);
								} else {
									showToast("暂无数据", ToastUtils.ToastStatus.ERROR);
									dispatchLoadResult(callback, false);
								}
							}
						} else {
							if (null == bangList || bangList.size() == 0) {
								dispatchLoadResult(callback, false);
							}
						}
					} catch (Exception e) {
						LogUtils.logVerbose(e.getMessage());
						e.printStackTrace();
					}
				}
				// Reached after success, failure and caught exceptions alike, so the indicator
				// closes and the flag clears in each of those outcomes.
				pullListView.onRefreshComplete();
				loading = false;
			}

		});
	}

	private void loadMore() {

		executeTask(new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				String jsonStr = fetchBangData(lastBangId, pageSize);
				return jsonStr;
			}

			@Override
			protected void onPostExecute(Object response) {
				super.onPostExecute(response);

				if (response == null) {
					if (null == bangList || bangList.size() == 0) {
						dispatchLoadResult(callback, false);
					}
				} else {
					String result = (String) response;
					try {
						JSONObject json = new JSONObject(result);
						Gson gson = new Gson();
						Result_Http_Entity resultHttpEntity = gson.fromJson(result, Result_Http_Entity.class);

						// Checks the code string rather than isSuccess; a null code throws and is
						// caught, and any other code appends nothing and reports nothing.
						if (resultHttpEntity.getCode().equals("200")) {
							// A data value of {} marks the end of the list; this early return has
							// to close the indicator and clear the flag itself.
							if("{}".equals(json.optString("data"))) {
								showNoMoreData();

								pullListView.onRefreshComplete();
								loading = false;
								return;
							}

							List<BangInfo> list  = gson.fromJson(json.optString("data"), new TypeToken<List<BangInfo>>() {}.getType());
							if (null != list && list.size() > 0) {
								if (bangList == null) {
									bangList = new ArrayList<BangInfo>();
								}
								bangList.addAll(list);

								lastBangId = list.get(list.size() - 1).getBang_id();

								if (adapter != null) {
									adapter.notifyDataSetChanged();
								} else {
									adapter = createAdapter(activity, bangList);
									listView.setAdapter(adapter);
								}

							} else {
								showNoMoreData();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				pullListView.onRefreshComplete();
				loading = false;
			}
		});
	}

	/**
	 * With items shown, only the subclass hint appears; with none, the callback is told there is
	 * no more data and a toast appears.
	 */
	private void showNoMoreData() {
		if (null != bangList && bangList.size() != 0) {
			showNoMoreHint();
		} else {
			callback.onLoadingChanged(false);
			showToast("暂无数据", ToastUtils.ToastStatus.ERROR);
		}
	}

	/**
	 * 重新加载首页数据
	 */
	public void reloadData() {
		refreshList();
	}
	/**
	 * Matches by bang_id. An existing entry takes the new comment count, wait count and status, is
	 * removed if the new status is 4, and the list is redrawn only if something changed. An
	 * unknown bang is inserted after the pinned items, so with two pinned items it goes to index
	 * 2, and the list then scrolls to the top.
	 */
	public void insertOrUpdateBang(BangInfo newBang) {
		if (newBang != null) {
			if (bangList != null && bangList.size() > 0) {
				int updateAdapter = 0;
				int dt = 0;
				for (int i = 0; i < bangList.size(); i++) {
					BangInfo oldinfo = bangList.get(i);
					if (oldinfo.getTop() > 0) {
						// Counts every pinned item in the list; after a miss the loop has seen
						// them all, so dt is the total number of pinned items.
						dt++;
					}
					if (oldinfo.getBang_id().equals(newBang.getBang_id())) {

						if (oldinfo.getComment_num() != newBang.getComment_num()) {
							oldinfo.setComment_num(newBang.getComment_num());
							updateAdapter++;
						}
						if (oldinfo.getWait_num() != newBang.getWait_num()) {
							oldinfo.setWait_num(newBang.getWait_num());
							updateAdapter++;
						}
						if (oldinfo.getBang_status() != newBang.getBang_status()) {
							oldinfo.setBang_status(newBang.getBang_status());
							updateAdapter++;
						}
						if (newBang.getBang_status() == 4) {
							bangList.remove(i);
							updateAdapter++;
						}
						if (updateAdapter > 0) {
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								adapter = createAdapter(activity, bangList);
								listView.setAdapter(adapter);
							}
						}
						return;
					}
				}
				// Inserting at dt places the new item right after the pinned items when those lead
				// the list.
				bangList.add(dt, newBang);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = createAdapter(activity, bangList);
					listView.setAdapter(adapter);
				}
				listView.setSelection(0);
			} else {
				if (bangList == null) {
					bangList = new ArrayList<BangInfo>();
					bangList.add(newBang);
					adapter = createAdapter(activity, bangList);
					listView.setAdapter(adapter);
				} else {
					bangList.add(0, newBang);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = createAdapter(activity, bangList);
						listView.setAdapter(adapter);
					}
				}
			}
		}
	}
	@Override
	public void onRefreshStart() {
	}
	@Override
	public void onMessage(Msg msg) {
		switch (msg.type) {
			case 3:
				refreshList();
				break;
			default:
				break;
		}
	}
}
