/*
 * Runs a keyword search against a server and shows the paged results in a pull-to-refresh list,
 * fetching the next page when the user pulls up at the end. onCreate calls onStart3, which wires
 * the search box, the search button, the clear button and the pull listener; the search triggers
 * and the pull-up call showUpdateDialog, which hides the keyboard, checks the network and the
 * keyword, and then starts an AsyncTask. lastSearchId is the shared paging cursor: a new search
 * resets it to "0", and each received page advances it. currentSearchTask marks the newest request
 * so stale replies are dropped, and loadingMore stops pull-ups from stacking requests.
 */
package com.belvono.help.module.tiezi.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.R;
import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.beans.SearchInfo;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.tiezi.adapter.SearchAdapter;
import com.belvono.help.utils.NetworkUtils;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.utils.NumberFormatter;
import com.belvono.help.utils.ToastUtils.ToastStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BangSearchActivity extends BaseActivity {
	private PullToRefreshListView pullRefreshListView;
	private ListView listView;
	private WaitingView waitingView;
	
	/**
	 * Number of results asked for per request, sent with the cursor and the keyword.
	 */
	private int pageSize = 20;

	private ArrayList<SearchInfo> searchResults = new ArrayList<SearchInfo>();
	protected SearchAdapter adapter;
	/**
	 * Cursor for the next page. "0" means a first-page request, and onPostExecute uses that value
	 * to decide whether the old list should be replaced.
	 */
	private String lastSearchId = "0";
	/**
	 * Set when a pull-up starts a load and cleared at the end of onPostExecute, so a second
	 * pull-up during a load only closes the spinner.
	 */
	private boolean loadingMore = false;
	/**
	 * Newest task started; onPostExecute compares itself to this to ignore replies that were
	 * overtaken.
	 */
	private AsyncTask<Void, Void, Object> currentSearchTask;
	
	private long lastRefreshTime = 0;
	private long lastSearchTime = 0;

	
	private EditText searchEditText;
	/**
	 * Kept in step by afterTextChanged and read only when a request is built.
	 */
	private String searchKeyword;
	private View searchDeleteButton;
	private View searchButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slide-in on open, paired with the slide-out in finish so the screen leaves the way it
		// came.
		overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom, R.anim.activity_no_anim);
		setContentView(R.layout.activity_help_search);
		onStart3();
		setHeaderVisibility(View.GONE);
	}
	
	@Override 
	public void finish() { 
		super.finish(); 
		overridePendingTransition(R.anim.activity_no_anim, R.anim.umeng_socialize_slide_out_from_bottom);
	}
	
	private void onStart3() {
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.common_pullrefrsh_listview);
		View heard = findViewById(R.id.id_first_head);
		// With a translucent status bar the header would sit under it, so its top padding grows by
		// the status bar height.
		if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && useTranslucentStatusBar() ){
			heard.setPadding(heard.getPaddingLeft(), heard.getPaddingTop()+NumberFormatter.getStatusBarHeight(context), heard.getPaddingRight(), heard.getPaddingBottom());
		}
		
		waitingView = (WaitingView) findViewById(R.id.loading_view);
		waitingView.setRefreshImage(R.drawable.bg_search_nothing);
		waitingView.showHint(getResources().getString(R.string.search_hint));// 第一次进来显示
		

		findViewById(R.id.left_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((Activity)context).finish();
			}
		});

		searchEditText = (EditText) findViewById(R.id.search_text);
		searchEditText.setFocusable(true);
		searchEditText.requestFocus();
		// Blocks emoji and whitespace input; see emojiFilter.
		searchEditText.setFilters(new InputFilter[]{emojiFilter});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME actions may arrive with a null event, so the Enter key is checked only when
				// an event exists.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) )
				{
					// A new search restarts paging from the first page.
					lastSearchId = "0";
					showUpdateDialog();	
					return true;
				}
				return false;
			}
		});
		

		searchEditText.addTextChangedListener(new TextWatcher() {//内容变化监听器

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (searchEditText.getText().length() > 0) {
						searchDeleteButton.setVisibility(View.VISIBLE);
					} else {
						searchDeleteButton.setVisibility(View.GONE);
					}

					
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				searchKeyword = s.toString();
			}
		});

		searchDeleteButton = (View) findViewById(R.id.search_del);
		searchDeleteButton.setOnClickListener(new OnClickListener() {//清除框内容

			@Override
			public void onClick(View v) {
					searchEditText.getText().clear();
			}
		});

		searchButton = (View) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new OnClickListener() {// 点击搜索按钮

			@Override
			public void onClick(View v) {
				lastSearchId = "0";
				showUpdateDialog();		
			}
		});

		// Only the end pull is enabled, so the empty pull-down handler is never reached; pulling
		// up means load more.
		pullRefreshListView.setMode(Mode.PULL_FROM_END);
		pullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!loadingMore) {
					loadingMore = true;
					showUpdateDialog();
				} else {
					// A load is already running; this just closes the pull indicator.
					pullRefreshListView.onRefreshComplete();
				}

			}

		});

		listView = pullRefreshListView.getRefreshableView();
		adapter = new SearchAdapter(this, searchResults);
		listView.setAdapter(adapter);

	}

	private void showUpdateDialog() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard first so the results are not covered.
		imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
		
		// Without network nothing is sent; the hint comes back only if there are no results to
		// keep showing.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			showStatusToastRes(R.string.net_error, ToastStatus.ERROR);
			if(searchResults == null || searchResults.size() == 0){
				waitingView.showHint(getResources().getString(R.string.search_hint));
			}

			return;
		}
		
		if(TextUtils.isEmpty(searchKeyword)){
			return;
		}

		// Captured at launch so the background call and the result handling use the cursor and
		// keyword of this request, even if the user types or searches again meanwhile.
		final String requestSearchId = lastSearchId;
		final String requestKeyword = searchKeyword;
		AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				// The full-screen loader appears only on an empty list, so loading more keeps the
				// current results visible.
				if(searchResults.size() == 0){
					waitingView.showLoading();
				}
				
				super.onPreExecute();
			}
			
			@Override
			protected Object doInBackground(Void... params) {
				String json = null;
				ServerApi sapi = ServerApi.getInstance(context);
				// A missing ServerApi leaves json null, which onPostExecute treats like a failed
				// request.
				if (sapi != null) {
					json = sapi.discoverySearch(requestSearchId,pageSize,requestKeyword);
				}
				return json;
			}

			@Override
			protected void onPostExecute(Object rs) {
				super.onPostExecute(rs);
				// A newer request has started; this page belongs to an older one.
				if (this != currentSearchTask) {
					return;
				}
				
				waitingView.hideLoading();
				
				// Failed or empty reply: the hint shows only when there is nothing already listed.
				if (rs == null) {						
					if(searchResults == null || searchResults.size() == 0){
						waitingView.showHint(getResources().getString(R.string.search_hint));
					}
				} else {
					String json = (String) rs;
					try {
						Result_Http_Entity2<List<SearchInfo>> result = GsonUtils.fromJson2 (json,
								new TypeToken<Result_Http_Entity2<List<SearchInfo>>>() {
								});
						if (result != null && result.isSuccess()) {
							List<SearchInfo> infos = result.getData();
							if (infos != null && infos.size() != 0) {
								// A first-page reply replaces the old results. Example: 20 items
								// from an earlier search, a new search returns 5, so the list is
								// cleared and ends with those 5.
								if(requestSearchId.equals("0") && searchResults.size() >0){
									//清空列表
									searchResults.clear();
									adapter.notifyDataSetChanged();
								}
								searchResults.addAll(infos);
								adapter.notifyDataSetChanged();
								// Advances the cursor to the last item received, so the next
								// pull-up asks for what follows it.
								lastSearchId = infos.get(infos.size() - 1).searchId;
							}else {
								// A successful but empty page means no results or no more results.
								initHandler();
							}
							

						} else {
							showErrorToast(result.getMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse failure on a first-page request clears the previous search's
						// items, so no stale results stay under the new keyword.
						if(requestSearchId.equals("0")){
							//清空列表
							searchResults.clear();
							adapter.notifyDataSetChanged();
						}
						initHandler();
					}
				}
				// Runs on every non-stale reply, so the spinner closes and pull-up works again.
				pullRefreshListView.onRefreshComplete();
				loadingMore = false;
			}

		};
		// Set before executing so the identity check in onPostExecute sees this task as current.
		currentSearchTask = task;
		executeTask(task);
	}
	
	private void initHandler(){
		// The message depends on whether anything is listed: "暂无数据" when the list is empty,
		// "没有更多数据了" when earlier pages exist.
		if(searchResults == null || searchResults.size() == 0){
			waitingView.showHint(getResources().getString(R.string.search_hint));
			showStatusToast("暂无数据", ToastStatus.ERROR);
		}else {
			showStatusToast("没有更多数据了", ToastStatus.ERROR);
		}
	}

	/**
	 * To filter emoji
	 */
	private InputFilter emojiFilter = new InputFilter() {
		// Matches surrogate-pair ranges and one symbol range of the Basic Multilingual Plane.
		Pattern p = Pattern.compile(
				"[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {
			Matcher emojiMatcher = p.matcher(source);
			// Returning "" drops the whole inserted text, so a paste holding any match is rejected
			// entirely. Whitespace is rejected only when the inserted text is exactly one space,
			// newline, carriage return or tab. Returning null accepts the input unchanged.
			if (source.equals(" ") || emojiMatcher.find() || source.equals("\n")
					|| source.equals("\r") || source.equals("\t"))
				return "";
			return null;
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the screen calls the base class's cancelTasks.
		cancelTasks();
	}

}
