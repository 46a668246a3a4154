/*
 * Shows a pull-to-refresh list of articles for one tag, which arrives as a LabelTag in the
 * launching intent's extras. onCreate reads the tag and sets the title, then wires up the list and
 * its pull listeners, then starts a first load. Every load (initial, pull-down, pull-up or retry)
 * goes through initHandler, which fetches one page in the background and merges it into the shared
 * articles list that the adapter shows. Paging uses lastArticleId as a cursor, and the refreshing
 * and loadingMore flags are cleared only when a fetch finishes.
 */
package com.belvono.help.module.article.special.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.LabelTag;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.article.api.ArticleApi;
import com.belvono.help.module.article.special.adapter.LabelArticleAdapter;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.utils.ToastUtils.ToastStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelListActivity extends BaseActivity implements
		OnClickListener {

	private LayoutInflater inflater4;
	private PullToRefreshListView pullListView;
	private ListView listView;
	// data
	private ArrayList<ArticleInfo> articles = new ArrayList<ArticleInfo>();
	private LabelArticleAdapter adapter;
	private WaitingView loadingView;
	/**
	 * True while a pull-down fetch is in flight; onPreExecute then resets the cursor and
	 * onPostExecute clears the old items before adding the new page.
	 */
	private boolean refreshing = false;
	/**
	 * True while a pull-up fetch is in flight; both flags are reset only at the end of
	 * onPostExecute.
	 */
	private boolean loadingMore = false;
	/**
	 * Paging cursor sent to queryArticlesByTag: "0" asks for the first page, and after each
	 * non-empty page it holds the id of that page's last article.
	 */
	private String lastArticleId = "0";
	private int pageSize = 20;
	/**
	 * Stays null when the intent has no extras, in which case doInBackground returns null and
	 * every load ends in the network-error branch.
	 */
	private LabelTag labelTag = null;
	private String label;

	private int startOffset = 0;

	public static final String[] avatarUrls = {
			"http://image.99touxiang.com/public/upload/nvsheng/149/25-030152_791.jpg",
			"http://image.99touxiang.com/public/upload/nvsheng/53/17-030623_22.jpg",
			"http://image.99touxiang.com/public/upload/2015-01-19/170156488/5.jpg",
			"http://image.99touxiang.com/public/upload/2015-02-25/174509956/7.jpg",
			"http://image.99touxiang.com/public/upload/2015-01-19/170156488/12.jpg",
			"http://image.99touxiang.com/public/upload/zhuanti/katong/49/05-072245_422.png",
			"http://image.99touxiang.com/public/upload/2015-02-25/174509956/11.jpg",
			"http://image.99touxiang.com/public/upload/2015-01-19/170156488/8.jpg",
			"http://image.99touxiang.com/public/upload/2015-02-25/174509956/2.jpg",
			"http://image.99touxiang.com/public/upload/2015-02-25/174509956/4.jpg",
			"http://image.99touxiang.com/public/upload/zhuanti/katong/49/05-072259_517.jpg",
			"http://image.99touxiang.com/public/upload/nvsheng/53/17-031411_515.jpg",
			"http://tupian.qqjay.com/u/2011/0729/e755c434c91fed9f6f73152731788cb3.jpg",
			"http://image.99touxiang.com/public/upload/zhuanti/katong/49/05-072247_803.png",
			"http://image.99touxiang.com/public/upload/2014-11-06/220559297/1.jpg",
			"http://99touxiang.com/public/upload/nvsheng/125/27-011820_433.jpg",
			"http://image.99touxiang.com/public/upload/2014-11-06/220559297/8.jpg",
			"http://image.99touxiang.com/public/upload/zhuanti/yijing/8/17-090225_390.jpg",
			"http://img1.touxiang.cn/uploads/allimg/111029/2330264224-36.png",
			"http://image.99touxiang.com/public/upload/2014-11-06/220559297/6.jpg",
			"http://diy.qqjay.com/u/files/2012/0523/f466c38e1c6c99ee2d6cd7746207a97a.jpg",
			"http://img1.touxiang.cn/uploads/20121224/24-054837_708.jpg",
			"http://image.99touxiang.com/public/upload/nvsheng/19/31-073733_932.jpg",
			"http://image.99touxiang.com/public/upload/2014-03-12/151621489/3.png",
			"http://img1.touxiang.cn/uploads/20121212/12-060125_658.jpg",
			"http://image.99touxiang.com/public/upload/2014-11-17/210948108/1.jpg",
			"http://img1.touxiang.cn/uploads/20130608/08-054059_703.jpg",
			"http://diy.qqjay.com/u2/2013/0401/4355c29b30d295b26da6f242a65bcaad.jpg",
			"http://image.99touxiang.com/public/upload/zhuanti/yijing/8/17-090226_106.jpg",
			"http://image.99touxiang.com/public/upload/2014-11-17/210948108/9.jpg",
			"http://image.99touxiang.com/public/upload/2014-11-17/210948108/7.jpg",
			"http://image.99touxiang.com/public/upload/2014-03-12/151621489/12.png",
			"http://img1.2345.com/duoteimg/qqTxImg/2012/04/09/13339510584349.jpg",
			"http://img1.touxiang.cn/uploads/20130515/15-080722_514.jpg",
			"http://image.99touxiang.com/public/upload/2014-11-17/210948108/3.jpg",
			"http://image.99touxiang.com/public/upload/zhuanti/yijing/8/17-090222_898.jpg",
			"http://image.99touxiang.com/public/upload/2014-11-17/210948108/2.jpg",
			"http://image.99touxiang.com/public/upload/2014-07-23/155903260/2.jpg",
			"http://image.99touxiang.com/public/upload/2014-06-26/172559170/1.png",
			"http://diy.qqjay.com/u2/2013/0422/fadc08459b1ef5fc1ea6b5b8d22e44b4.jpg",
			"http://image.99touxiang.com/public/upload/2014-11-06/220559297/4.jpg",
			"http://image.99touxiang.com/public/upload/2014-11-06/220559297/2.jpg",
			"http://image.99touxiang.com/public/upload/2014-02-25/144246039/1.jpg",
			"http://image.99touxiang.com/public/upload/2014-02-25/144246039/7.jpg",
			"http://image.99touxiang.com/public/upload/2014-07-23/155903260/5.jpg",
			"http://image.99touxiang.com/public/upload/2014-06-26/172559170/9.jpg",
			"http://image.99touxiang.com/public/upload/nansheng/115/1316013I7-10.jpg",
			"http://image.99touxiang.com/public/upload/2014-02-10/214928111/13.jpg",
			"http://img1.2345.com/duoteimg/qqTxImg/2012/04/09/13339485237265.jpg",
			"http://image.99touxiang.com/public/upload/nvsheng/34/12-030927_538.jpg",
			"http://image.99touxiang.com/public/upload/2014-07-23/155903260/7.jpg",
			"http://image.99touxiang.com/public/upload/zhuanti/yijing/8/17-090217_536.jpg",
			"http://image.99touxiang.com/public/upload/2014-06-26/172559170/2.png",
			"http://image.99touxiang.com/public/upload/2014-02-10/214928111/4.jpg",
			"http://image.99touxiang.com/public/upload/2014-02-25/144246039/9.jpg",
			"http://image.99touxiang.com/public/upload/nansheng/115/1316016145-61.jpg",
			"http://image.99touxiang.com/public/upload/nansheng/115/1316015457-5.jpg",
			"http://image.99touxiang.com/public/upload/2014-06-26/172559170/3.jpg",
			"http://image.99touxiang.com/public/upload/2014-07-23/155903260/10.jpg",
			"http://image.99touxiang.com/public/upload/nvsheng/53/17-031420_829.jpg" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must contain loading_view and common_pullrefrsh_listview, because
		// showUpdateDialog looks both up by id.
		setContentView(R.layout.activity_list_refresh);
		// Runs before any load is started so that labelTag is set when doInBackground reads it.
		onStart3();

		showUpdateDialog();

		// showUpdateDialog must come first, because bindRetryButton and startInitialLoad both use
		// the loadingView it assigns.
		bindRetryButton();
		startInitialLoad();
		setHeaderVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

	public void onStart3() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			labelTag = (LabelTag) bundle
					.getSerializable("com.way.jihuiduo.EXTRA_INFO1");
			// finish() only asks the activity to close, so onCreate still goes on with the
			// remaining setup and the first load after this return.
			if (labelTag == null) {
				finish();
				return;
			}
			setHeaderTitle(labelTag.name);
		}
	}

	protected void showUpdateDialog() {
		inflater4 = LayoutInflater.from(context);
		loadingView = (WaitingView) findViewById(R.id.loading_view);
		pullListView = (PullToRefreshListView) this
				.findViewById(R.id.common_pullrefrsh_listview);
		// BOTH turns on pull-down (refresh from the first page) and pull-up (load the next page).
		pullListView.setMode(Mode.BOTH);

		listView = pullListView.getRefreshableView();

		pullListView
				.setOnPullEventListener(new OnPullEventListener<ListView>() {

					@Override
					public void onPullEvent(
							PullToRefreshBase<ListView> refreshView,
							State state, Mode direction) {
						// Blanks the header and footer texts again on every pull event and sets
						// the custom loading drawable; getLoadingLayoutProxy(true, true) addresses
						// both ends at once.
						pullListView.getLoadingLayoutProxy(true, true)
								.setPullLabel("");
						pullListView.getLoadingLayoutProxy(true, true)
								.setRefreshingLabel("");
						pullListView.getLoadingLayoutProxy(true, true)
								.setReleaseLabel("");
						refreshView
								.getLoadingLayoutProxy(true, true)
								.setLastUpdatedLabel("");
						refreshView
								.getLoadingLayoutProxy(true, true)
								.setLoadingDrawable(
										getResources().getDrawable(
												R.drawable.default_loading));
					}
				});

		// Blanks the labels once up front as well, so the very first pull shows no text before any
		// pull event has fired.
		pullListView.getLoadingLayoutProxy(true, true).setPullLabel("");
		pullListView.getLoadingLayoutProxy(true, true).setRefreshingLabel("");
		pullListView.getLoadingLayoutProxy(true, true).setReleaseLabel("");

		pullListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull during a refresh already in flight is completed at once so the
						// indicator stops, and no second fetch starts; only this direction's own
						// flag is checked.
						if (!refreshing) {
							refreshing = true;
							// Math.random() is in [0, 1), so this gives 0 to 4: for example 0.93 *
							// 5 = 4.65, which truncates to 4.
							startOffset = (int) (Math.random() * 5);
							initHandler();
						} else {
							pullListView.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!loadingMore) {
							loadingMore = true;
							initHandler();
						} else {
							pullListView.onRefreshComplete();
						}
					}
				});

		// The adapter keeps this articles reference, so notifyDataSetChanged is enough to show
		// later changes.
		adapter = new LabelArticleAdapter(this, articles, label);

		listView.setAdapter(adapter);
		listView.setDivider(null);
		pullListView.setVerticalScrollBarEnabled(true);
	}

	protected void initHandler() {

		executeTask(new AsyncTask<Void, Void, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// onPreExecute runs on the UI thread before doInBackground, so a pull-down always
				// queries from the first page, while pull-up keeps the current cursor.
				if (refreshing) {
					lastArticleId = "0";
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				// Returns null when there is no api instance or no tag, and onPostExecute treats
				// that the same as a failed request.
				ArticleApi api = ArticleApi.getInstance(context);
				if (api != null && labelTag != null) {
					return api.queryArticlesByTag(labelTag.tagId, lastArticleId,
							pageSize);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				loadingView.dismiss();
				// A null or empty response shows the network-error toast and the tip, and leaves
				// the list and the cursor untouched.
				if (!TextUtils.isEmpty((String) result)) {
					String str = (String) result;
					try {
						// The body is parsed twice: Gson reads the success flag, and JSONObject
						// pulls out the raw data field for list parsing.
						JSONObject jobj = new JSONObject(str);
						Gson gson = new Gson();

						Result_Http_Entity rhe = gson.fromJson(
								str, Result_Http_Entity.class);
						if (rhe.isSuccess()) {
							if (articles == null) {
								articles = new ArrayList<ArticleInfo>();
							}
							// The clear happens only after a successful response, so a failed
							// refresh leaves the old items on screen.
							if (refreshing) {
								articles.clear();
							}
							String datastr = jobj.isNull("data") ? null : jobj
									.getString("data");
							// A data field that is missing, null or "{}" counts as no page; on a
							// pull-down the list has already been cleared, so the tip is shown.
							if (datastr != null && !datastr.equals("{}")) {
								ArrayList<ArticleInfo> tempArticles = (ArrayList<ArticleInfo>) gson.fromJson(jobj.optString("data"), new TypeToken<List<ArticleInfo>>() {}.getType());
								if (tempArticles != null && tempArticles.size() > 0) {
									articles.addAll(tempArticles);
									// The cursor moves to the last article of this page; an empty
									// page leaves it unchanged, so the next pull-up sends the same
									// query again.
									lastArticleId = tempArticles.get(tempArticles.size() - 1).getArticleId();
								}
							} else {
								if (refreshing) {
									loadingView.showTip("");
								}
							}
							// Both branches refresh the adapter, so a list emptied by a refresh is
							// redrawn before the tip is shown over it.
							if (articles == null || articles.size() == 0) {
								adapter.notifyDataSetChanged();
								loadingView.showTip("");
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							// A response that reports failure shows the tip only when there is
							// nothing on screen already.
							if ((articles == null || articles.size() == 0)) {
								loadingView.showTip("");
							}
						}
					} catch (JSONException e) {
						// A malformed body is only logged, and control still falls through to stop
						// the pull indicator and reset the flags.
						e.printStackTrace();
					}
				} else {
					showStatusToastRes(R.string.net_error,ToastStatus.ERROR);
					loadingView.showTip("");
				}
				// Runs on every path through onPostExecute so the pull indicator stops and a later
				// pull in either direction can start a fetch.
				pullListView.onRefreshComplete();
				refreshing = false;
				loadingMore = false;
			}
		});
	}
	
	
	/**
	 * refreshing is false here, so the list is not cleared and the cursor is not reset; the first
	 * call relies on lastArticleId starting at "0".
	 */
	protected void startInitialLoad() {
		loadingView.showLoading();
		// Math.random() * 20 truncates to a value from 0 to 19, for example 0.5 * 20 = 10.
		startOffset = (int) (Math.random() * 20);
		initHandler();
	}

	protected void bindRetryButton() {
		// The retry button restarts the initial load, which fetches with whatever cursor and list
		// are current at that time.
		loadingView.setOnRetryClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingView.showLoading();
				startInitialLoad();
			}
		});
	}
	
}
