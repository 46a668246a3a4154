/*
 * Shows one discovery category as a pull-to-refresh article list under a header built from the
 * DiscoverType passed in the launching intent. onCreate reads that extra, builds the header and
 * list, then refresh() starts two background tasks: one fetches the category banner, the other a
 * page of articles. Paging uses lastArticleId as a cursor, reset to "0" on refresh. The refreshing
 * and loadingMore flags stop pulls from starting overlapping loads until the article task
 * finishes. A scroll listener records row sizes to estimate how far the header has scrolled and
 * fades the title bar in over headerImageHeight pixels.
 */
package com.belvono.help.module.article.special.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.DiscoverType;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.article.activity.ArticleCreateActivity;
import com.belvono.help.module.article.api.ArticleApi;
import com.belvono.help.module.article.special.adapter.SpecialArticleAdapter;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.utils.NumberFormatter;
import com.belvono.help.utils.ToastUtils;
import com.belvono.help.views.ScaleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主題界面
 */
public class SpecialListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	public final static String[] defaultImageUrls = {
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
		"http://image.99touxiang.com/public/upload/nvsheng/53/17-031420_829.jpg"
	};
	
	/**
	 * Read from the intent extras in onStart3; when it is absent, both fetch methods return null,
	 * so the first load ends in the network-error toast and the empty state.
	 */
	private DiscoverType discoverType;
	/**
	 * Set from the header title in showUpdateDialog before the adapter is built, and stays null
	 * for any title the switch does not match.
	 */
	private String categoryId;
	
	private ArrayList<ArticleInfo> articles = new ArrayList<ArticleInfo>();
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private SpecialArticleAdapter adapter;
	private View headerView;
	private WaitingView loadingView;
	
	private boolean refreshing = false;
	private boolean loadingMore = false;
	/**
	 * Paging cursor sent with pull-up loads; "0" asks for the first page and is also what a
	 * refresh sends.
	 */
	private String lastArticleId = "0";
	private int pageSize = 20;
	
	private ScaleImageView           headerPic;
	private int                      headerImageHeight;
	private LayoutInflater           inflater5;
	private int                      titleColor;
	private int                      backgroundColor;
	private View                     headerLayout;
	private View                     backgroundView;
	private View                     rightView;
	private ImageView                backButton;
	private TextView                 titleView;
	private View                     rootLayout;
	
	/**
	 * Maps an adapter position to the last measured height and top of the row that was first
	 * visible there, feeding computeScrollY.
	 */
	private WeakHashMap<Integer, Object> itemOffsets = new WeakHashMap<Integer, Object>( 0 );
	private int firstVisible;
	
	/**
	 * Set to a random index on each refresh or pull-down; the ranges differ between the two paths
	 * (0 to 19 versus 0 to 7).
	 */
	private int randomPicIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    super.setContentView(R.layout.activity_list_special);
	    titleColor = getResources().getColor(R.color.color_font_title);
	    onStart3();
		initList();
		bindRetry();
		refresh();
		setHeaderVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.id_btn_create:
				openCreate();
				break ;
			case R.id.special_left:
				finish();
				break ;
		}
	}
	/**
	 * Copies the serialized DiscoverType from the extras; with no extras the field keeps its
	 * previous value, null on first creation.
	 */
	public void onStart3()
	{
		Bundle extras = getIntent().getExtras();
		if( extras != null )
		{
			discoverType = (DiscoverType)extras.getSerializable("com.way.jihuiduo.EXTRA_INFO1");
		}
	}
	/**
	 * Builds the title bar and the list header view; it must run after setContentView and after
	 * inflater5 is set, which initList does first.
	 */
	protected void showUpdateDialog()
	{
		//header layer
		rootLayout = findViewById(R.id.root_layout);
		headerLayout = findViewById(R.id.rl_header);
		backgroundView = findViewById(R.id.background_view);
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && useTranslucentStatusBar() )
		{
			// Posted so it runs after layout, when getHeight returns the measured bar height; the
			// status bar height is then added so the bar extends under a translucent status bar.
			headerLayout.post(new Runnable() {
				@Override
				public void run() {
					RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams)headerLayout.getLayoutParams();
					headerLayoutParams.height = headerLayout.getHeight() + NumberFormatter.getStatusBarHeight(context);
					((RelativeLayout)headerLayout).setLayoutParams(headerLayoutParams);
				}
			});
		}
		rightView = findViewById(R.id.special_right);
		backButton = (ImageView)findViewById(R.id.special_left);
		titleView = (TextView)findViewById(R.id.title);
		backButton.setOnClickListener(this);
		
		headerView = inflater5.inflate(R.layout.include_special_head, null);
		
		if(discoverType != null)
		{
			headerPic = (ScaleImageView)headerView.findViewById(R.id.header_pic);
			headerPic.setImageResource(discoverType.getUrl());
			TextView headerTitle = (TextView)headerView.findViewById(R.id.header_title);
			headerTitle.setText(discoverType.getTitle());
			TextView headerContent = (TextView)headerView.findViewById(R.id.header_content);
			headerContent.setText(discoverType.getContent());
			titleView.setText(discoverType.getTitle());
			// The chosen id is passed to SpecialArticleAdapter, so this switch has to finish
			// before initList constructs the adapter.
			switch(discoverType.getTitle())
			{
				case "体验生活" : categoryId = "61770272";break;
				case "居家生活" : categoryId = "1108875";break;
				case "潮生活" : categoryId = "61222552";break;
				case "DIY生活" : categoryId = "59314420";break;
				default:break;
			}
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removing the listener first makes the measurement happen only once, on the
					// first layout pass.
					rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					headerImageHeight = headerPic.getHeight();
					// headerImageHeight divides the scroll offset in the fade calculation, so a
					// zero height falls back to 400 to keep the divisor positive.
					if(headerImageHeight <= 0)
						headerImageHeight = 400;
				}
			});
		}
	}
	protected void initHandler() {
		findViewById(R.id.id_btn_create).setOnClickListener(this);
	}
	
	/**
	 * Sets up the inflater, colours and header first, because the list needs headerView in place
	 * before the adapter is attached.
	 */
	protected void initList() {
		inflater5 = LayoutInflater.from(context);	
		backgroundColor = getResources().getColor(R.color.color_bg_yellow);	
		showUpdateDialog();	
		initHandler();
		loadingView = (WaitingView)findViewById(R.id.loading_view);
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.common_pullrefrsh_listview);
	    // BOTH lets the user pull down to reload from the first page and pull up to append the
	    // next page.
	    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	    listView = pullToRefreshListView.getRefreshableView();
	    pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A second pull-down while a refresh is running only releases the indicator; the
				// flag is cleared at the end of the article task.
				if(!refreshing){
					refreshing = true;
					randomPicIndex = (int)(Math.random() * 8);
					loadHeaderInfo();
					loadArticles();
				} else {
					pullToRefreshListView.onRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadingMore is false here, so the fetch sends lastArticleId and the response is
				// appended to the list.
				if(!loadingMore){
					loadingMore = true;
					loadArticles();
				} else {
					pullToRefreshListView.onRefreshComplete();
				}
			}
		});
	    adapter = new SpecialArticleAdapter(this, articles, categoryId);
	    
		// The header must be added before setAdapter, so it becomes position 0 and all article
		// rows shift down by one.
		listView.addHeaderView(headerView);
	    listView.setAdapter(adapter);
	    listView.setDivider(null);
	    pullToRefreshListView.setVerticalScrollBarEnabled(true);
	    listView.setOnItemClickListener(this);
	    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Stored so computeScrollY, which has no parameters, knows which position is at
				// the top.
				firstVisible = firstVisibleItem;
				View c = view.getChildAt(0);
				if (c == null)
					return ;
				
				// Entries are reused per position, so later scroll events overwrite the sizes
				// measured earlier for that row.
				ItemOffset itemOffset = (ItemOffset)itemOffsets.get(firstVisibleItem);
				if (itemOffset == null)
					itemOffset = new ItemOffset();
				
				itemOffset.height = c.getHeight();
				itemOffset.top = c.getTop();
				itemOffsets.put(firstVisibleItem, itemOffset);
				
				// fade the title bar in as the header scrolls away
				float alpha = computeScrollY() / (headerImageHeight * 1.0f);
				backgroundView.setAlpha(alpha);
				titleView.setAlpha(alpha);
				int colorAlpha = (int) (255 * alpha);
				if (backgroundView.getAlpha() >= 1.0f) {
					// The colour check avoids resetting the icon and text colour on every scroll
					// event when nothing changes.
					if (titleView.getCurrentTextColor() != titleColor) {
						backButton.setImageResource(R.drawable.btn_back);
						titleView.setTextColor(titleColor);
					}
				} else {
					if (titleView.getCurrentTextColor() != Color.WHITE) {
						backButton.setImageResource(R.drawable.ic_discover_thematic_nav_bar_back);
						titleView.setTextColor(Color.WHITE);
					}
				}
			}
			// Adds the recorded heights of every position above the first visible one, then
			// subtracts that row's top, which is zero or negative when it is partly scrolled off.
			// Example: heights 300 and 120 for positions 0 and 1, and position 2 with top -40,
			// give 300 + 120 + 40 = 460. Positions never recorded add nothing.
			private int computeScrollY() {
				int scrollY = 0;
				for (int i = 0; i < firstVisible; i++) {
					ItemOffset iioItemOffset = (ItemOffset)itemOffsets.get(i);
					if (iioItemOffset == null)
						continue;
					
					scrollY += iioItemOffset.height;
				}
				ItemOffset iioItemOffset = (ItemOffset)itemOffsets.get(firstVisible);
				if (iioItemOffset == null)
					iioItemOffset = new ItemOffset();
				
				return scrollY - iioItemOffset.top;
			}
			class ItemOffset {
				int height;
				int top;
				ItemOffset() { height = 0; top = 0; }
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Passes the current DiscoverType on, so the create screen knows which category it belongs to.
	 */
	private void openCreate() {
		ArticleCreateActivity.launch(this, discoverType);
	}
	
	/**
	 * Fetches the banner for the category; its result only decides whether to hide the loading
	 * view, and it releases the pull indicator as well.
	 */
	protected void loadHeaderInfo() {
		executeTask(new AsyncTask<Void, Void, Object>(){
			@Override
			protected Object doInBackground(Void... params) {
				return fetchHeaderInfo(params);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			// Returns null when there is no API instance or no DiscoverType, which onPostExecute
			// treats like an empty reply.
			protected String fetchHeaderInfo(Void... params) {
				ArticleApi articleApi = ArticleApi.getInstance(context);
				if(articleApi != null)
				{
					 if(discoverType != null)
					 {
						 String adsresult = articleApi.queryDiscoveryBanner(discoverType.getCategoryId());
						 return adsresult;
					 }
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				// An empty or null header response shows the empty state when no articles are
				// loaded. The pull indicator is released either way.
				if(TextUtils.isEmpty((String)result)){
					if(articles == null || articles.size() == 0){
						loadingView.showEmpty("");
					}
				} else {
					String content = (String)result;
					try{
						Result_Http_Entity articleHeaderEntity = GsonUtils.fromJson3(content, Result_Http_Entity.class);
						// Only a code of "200" hides the loading view; any other code leaves it as
						// it is, and the article task decides its final state.
						if( "200".equals(articleHeaderEntity.code))
						{
							loadingView.hide();
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Loads one page of up to pageSize articles. It runs on the same flags as the pull handlers,
	 * and its onPostExecute is the only place that clears them.
	 */
	protected void loadArticles() {
		executeTask(new AsyncTask<Void, Void, Object>(){
			@Override
			protected Object doInBackground(Void... params) {
				return fetchArticles(params);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			protected String fetchArticles(Void... params) {
				ArticleApi articleApi = ArticleApi.getInstance(context);
				if(articleApi != null)
				{
					 if(discoverType != null)
						 return articleApi.queryArticlesByCategory(discoverType.getCategoryId(), refreshing ? "0" : lastArticleId,pageSize);
					
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				// A null or empty reply shows the error toast and the empty state even if articles
				// are already on screen.
				if(TextUtils.isEmpty((String)result)){
					showStatusToastRes(R.string.net_error, ToastUtils.ToastStatus.ERROR);
					loadingView.showEmpty("");
				} else {
					String content = (String)result;
					try{
						JSONObject json = new JSONObject(content);
						Gson gson = new Gson();  
						Result_Http_Entity msgHttpResult = gson.fromJson(content, Result_Http_Entity.class);
						if(msgHttpResult.isSuccess()){
							if(articles == null){
								articles = new ArrayList<ArticleInfo>();
							}
							
							// The old list is cleared only after a successful response, so a
							// failed refresh keeps the articles already shown and their cursor.
							if(refreshing){
								articles.clear();
								adapter.notifyDataSetChanged();
								lastArticleId = "0";
							}
							
							// getString throws JSONException if "data" is missing; the catch below
							// swallows it, and the indicator and flags are still reset after the
							// try.
							String s = json.getString("data");
							// A "data" value of "{}" means no items: on refresh the empty state is
							// shown, while on a pull-up the current list stays as it is.
							if(s == null || s.equals("{}")){	// 数据为空
								if(refreshing){
									loadingView.showEmpty("");	// 刷新时，如果空，显示空
								}
							} else {
								ArrayList<ArticleInfo> dataList = (ArrayList<ArticleInfo>) gson.fromJson(json.optString("data"), new TypeToken<List<ArticleInfo>>(){}.getType());
								
								if(dataList != null && dataList.size() > 0){
									articles.addAll(dataList);
									// The last item's id becomes the cursor for the next pull-up.
									// An empty page leaves the cursor unchanged, so a further
									// pull-up asks for the same page again.
									lastArticleId = dataList.get(dataList.size()-1).getArticleId();
								}
								
								if(articles == null || articles.size() == 0){
									loadingView.showEmpty("");
								} else {
									adapter.notifyDataSetChanged();
									loadingView.hide();
								}
							}
							
						} else {
							if(articles == null || articles.size() == 0){
								loadingView.showEmpty("");
							}
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				pullToRefreshListView.onRefreshComplete();
				// Both flags are cleared together, whatever the outcome, so the next pull of
				// either kind is accepted.
				refreshing = false;
				loadingMore = false;
			}
		});
	}
	
	/**
	 * Also used by the retry button; it shows the loading view, marks a refresh so the list is
	 * replaced from the first page, and starts both tasks.
	 */
	protected void refresh() {
		loadingView.showLoading();
		loadingView.setBackground(Color.WHITE);
		refreshing = true;
		randomPicIndex = (int)(Math.random() * 20);
		loadHeaderInfo();
		loadArticles();
	}
	
	protected void bindRetry() {
		// A tap on retry in the waiting view runs a full refresh.
		loadingView.setOnRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}

}
