/*
 * Shows the home screen: a pull-to-refresh list of recommended articles under an auto-scrolling
 * banner gallery. Pulling down reloads the first article page and the banners, and pulling up asks
 * for the next page from a cursor. Each request runs as a background task, and its JSON is handled
 * on the main thread, merged into the articles list the adapter shares, and cached in preferences
 * so that a start with no network can replay the last responses. The refreshing and loadingMore
 * flags are shared by the pull listeners, the message handler and the article response handler,
 * which clears both. From KitKat on, a scroll listener fades the header in as the banner scrolls
 * away, and a header bell opens notices and shows a red dot while notifications are unread.
 */
package com.belvono.help.module.maintab;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.Banner;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.data.db.table.NotifyMessageDB;
import com.belvono.help.data.prefs.PreferenceHelper;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.message.MessageListener;
import com.belvono.help.message.Msg;
import com.belvono.help.module.BaseFragment;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.article.api.ArticleApi;
import com.belvono.help.module.notice.activity.NoticeParentListActivity;
import com.belvono.help.module.tiezi.activity.AdvertisementActivity;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.views.AutoScrollGalleyView;
import com.belvono.help.views.Header;
import com.sina.weibo.sdk.utils.NetworkHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class HomeListFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, MessageListener {

    protected View rootView;
    protected ArticleListAdapter adapter;
    protected LayoutInflater inflater;
    /**
     * Index of the first visible row from the last scroll callback; computeOffset adds up the
     * cached heights of the rows above it.
     */
    private int scrollY;
    /**
     * Pixel distance, banner height minus header height, at which the header becomes fully opaque.
     * It stays 0 until the first layout, and the alpha formula then divides by 1 instead.
     */
    private int scrollThreshold;
    private PullToRefreshListView pullRefreshListView;
    private Header header;
    private ListView listView;
    /**
     * The adapter holds this same list, so changes made here appear after notifyDataSetChanged
     * without handing the adapter new data.
     */
    private ArrayList<ArticleInfo> articles = new ArrayList<>();

    /**
     * 刷新的帖子id
     */
    private String pageCursor = "0";

    /**
     * 一页能展示的条目
     */
    private int pageSize = 20;

    /**
     * 上一次自动更新的时间
     */
    private long lastAutoRefreshTime = 0;

    private long lastLoadTime = 0;

    /**
     * 是否在刷新
     */
    private boolean refreshing = false;

    /**
     * 是否加载更多
     */
    private boolean loadingMore = false;


    /**
     * Added to the list as a header view, so it scrolls with the articles as list row 0.
     */
    private AutoScrollGalleyView bannerGallery;
    /**
     * Banners from the last successful banner response, read back when a gallery image is clicked.
     */
    private ArrayList<Banner> banners;
    /**
     * Picture URLs of those banners that have one, reused and cleared on each response; the
     * gallery shows these, and click positions are reduced modulo their count.
     */
    private ArrayList<String> bannerUrls;
    /**
     * Maps a list row position to that row's last measured height and top. A row gets an entry
     * only once it has been the first visible row, so rows never measured add nothing to the
     * computed offset.
     */
    private WeakHashMap<Integer, Object> cellCache = new WeakHashMap<>(0);
    /**
     * Shown by loadData and hidden once a non-null article response has been handled, whether or
     * not it parsed.
     */
    private WaitingView waitingView;

    /**
     * Keeps the inflater in a field, because inflateContent reads it from there rather than taking
     * it as a parameter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflateContent(container);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for app messages handled in onMessage; onDestroy undoes this registration.
        MessageCenter.getInstance().register(this);
    }

    /**
     * Builds the view and wires every listener, then ends by calling loadData, so the first
     * requests start as soon as the view is created.
     */
    private View inflateContent(ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_home_list, container, false);

        pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.common_pullrefrsh_listview);
        waitingView = (WaitingView) rootView.findViewById(R.id.loading_view);

        header = (Header) rootView.findViewById(R.id.headView);
        // Stores the header's own title color before the scroll effect switches it to white, so
        // that color can be restored once the header is opaque.
        titleColor = header.getTitleView().getCurrentTextColor();
        header.setHeadWithTranslationStatus(true);
        header.setTitle("首页");
        // On KitKat and later the header starts transparent over the banner, so the white bell is
        // used; the scroll effect swaps to the normal bell when the header turns opaque.
        header.showRightImage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? R.drawable.ic_homepage_notice_w : R.drawable.ic_homepage_notice, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /**
                 * 点击铃铛进入通知列表
                 */
                NoticeParentListActivity.start8(activity);
                // Marks all notification messages read on a background task while the notice list
                // opens, so the database work stays off the main thread.
                new BackgroundTask() {

                    @Override
                    public void runResult() {
                        NotifyMessageDB.getInstance().setMessageAllRead();
                    }
                }.startTask();
            }
        });
        // Loads the red dot state asynchronously, so the header may draw once without it.
        refreshRedDot();


        // BOTH enables pull-down refresh at the top and pull-up load-more at the bottom.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                /**
                 * 处理首页下拉事件
                 */
                if (!refreshing) {
                    // Set before loadArticles, so the query asks for cursor "0" and the response
                    // handler clears the list before adding the new page.
                    refreshing = true;
                    loadArticles();
                    loadBanners();
                } else {
                    // A refresh is already in flight, so this pull only closes the indicator; the
                    // earlier request's handler resets the flag.
                    pullRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!loadingMore) {
                    // refreshing stays false here, so the query continues from pageCursor and the
                    // new page is appended.
                    loadingMore = true;
                    loadArticles();
                } else {
                    pullRefreshListView.onRefreshComplete();
                }
            }
        });

        listView = pullRefreshListView.getRefreshableView();

        // The adapter gets a reference to the fragment as well as the shared articles list.
        adapter = new ArticleListAdapter(this, activity, articles);

        bannerGallery = new AutoScrollGalleyView(activity);
        bannerGallery.setDefultCover(R.drawable.bg_banner_loading1);
        // The gallery is added as a header before setAdapter is called on the list, the order
        // ListView requires on older platforms.
        listView.addHeaderView(bannerGallery);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setupHeaderScrollEffect();
        }

        listView.setAdapter(adapter);
        // From KitKat on, the header effect's list listener forwards to this one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            pullRefreshListView.setOnScrollListener(this);
        }

        setupPlaceholder();

        /** 加载 文章和Banner */
        loadData(true);

        return rootView;
    }

    int titleColor;


    /**
     * Fades the header from transparent to opaque yellow as the banner scrolls off, by estimating
     * how far the list has scrolled from cached row sizes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupHeaderScrollEffect() {

        bannerGallery.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed after the first layout pass, so the threshold is measured once; with a
                // 600px banner and a 150px header it becomes 450.
                bannerGallery.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                scrollThreshold = bannerGallery.getHeight() - header.getHeight();
            }
        });

        // Set on the inner ListView, so this listener also drives the fragment's own scroll-state
        // handling through the forwarding calls.
        pullRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This listener takes the list's only slot, so the fragment's own handling runs from here.
                HomeListFragment.this.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                HomeListFragment.this.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Recorded before computeOffset runs, which sums rows below this index.
                scrollY = firstVisibleItem;


                View child = view.getChildAt(0);
                if (child != null) {
                    // Reuses the row's existing entry when there is one, so only its size is
                    // refreshed.
                    CellPosition cellPosition = (CellPosition) cellCache.get(firstVisibleItem);
                    if (cellPosition == null) {
                        cellPosition = new CellPosition();
                    }
                    cellPosition.height = child.getHeight();
                    cellPosition.top = child.getTop();
                    cellCache.put(firstVisibleItem, cellPosition);

                    // Alpha is offset scaled to 0..255 over the threshold, computed in integer
                    // division before becoming a float; an offset of 225 with a threshold of 450
                    // gives 127. Above the banner the offset can be negative, which clamps to 0.
                    int offset = computeOffset();
                    float alpha = (offset * 255) / (scrollThreshold == 0 ? 1 : scrollThreshold);
                    if (alpha < 0) {
                        alpha = 0;
                    } else if (alpha > 255) {
                        alpha = 255;
                    }
                    // Uses the same yellow at every alpha, so only the opacity changes while the
                    // user scrolls.
                    int color = Color.argb((int) alpha, 255, 229, 0);
                    // The title fades in at the same rate as the background, as a 0..1 view alpha.
                    header.getTitleView().setAlpha(alpha / 255);
                    header.setBackgroundColor(color);
                    // Once scrolled past the threshold the header is opaque, so the original title
                    // color and the dark bell are used; below it both are white to show over the
                    // banner.
                    if (offset >= scrollThreshold) {
                        header.getTitleView().setTextColor(titleColor);
                        header.getRightImage().setImageResource(R.drawable.ic_homepage_notice);
                    } else {
                        header.getTitleView().setTextColor(Color.WHITE);
                        header.getRightImage().setImageResource(R.drawable.ic_homepage_notice_w);
                    }
                }
            }

            // Sums the heights of cached rows above the first visible row, then subtracts that
            // row's top, which is zero or negative once it is partly scrolled off. With rows 0 and
            // 1 at 600px and 200px and row 2 at top -50, the offset is 850.
            private int computeOffset() {
                int offset = 0;
                for (int i = 0; i < scrollY; i++) {
                    CellPosition pos = (CellPosition) cellCache.get(i);
                    if (pos != null) {
                        offset = offset + pos.height;
                    }
                }
                CellPosition cellPosition = (CellPosition) cellCache.get(scrollY);
                // An uncached row counts as top 0, so nothing is subtracted.
                if (cellPosition == null) {
                    cellPosition = new CellPosition();
                }
                offset = offset - cellPosition.top;
                return offset;

            }

            // Last measured height and top of one list row, keyed by position in cellCache.
            class CellPosition {
                int height = 0;
                int top = 0;
            }
        });
    }

    /**
     * Queries one article page on a background task and hands the JSON string to
     * handleArticlesResponse on the main thread.
     */
    private void loadArticles() {
        executeTask(new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                return queryArticles(params);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A refresh starts over from the first page. Otherwise the request continues
                // from the cursor, which is kept until a non-empty page arrives.
            }

            protected String queryArticles(Void... params) {
                ArticleApi api = ArticleApi.getInstance(activity);
                // A null result, including when no API instance is available, skips parsing, but
                // the handler still closes the pull indicator and clears both loading flags.
                return api != null ? api.queryRecommendArticles(refreshing ? "0" : pageCursor, pageSize) : null;
            }

            @Override
            protected void onPostExecute(Object jsonString) {
                handleArticlesResponse(jsonString);
            }
        });
    }

    /**
     * Handles both live responses and the cached string that loadData replays. Parsing runs only
     * when the envelope reports success; the raw "data" field is then parsed as the article list,
     * and any exception is printed and leaves the list unchanged.
     */
    private void handleArticlesResponse(Object jsonString) {
        if (jsonString != null) {
            String response = (String) jsonString;
            try {
                JSONObject responseJson = new JSONObject(response);
                Result_Http_Entity result_Http_Entity = GsonUtils.fromJson3(response, Result_Http_Entity.class);
                if (result_Http_Entity.isSuccess()) {
                    List<ArticleInfo> tempInfos = GsonUtils.fromJson2(responseJson.optString("data"), new TypeToken<List<ArticleInfo>>() {
                    });
                    // An empty page changes nothing: the list, the cursor and the cache all stay
                    // as they were.
                    if (tempInfos != null && tempInfos.size() > 0) {
                        int newArticleCount = 0;
                        if (articles == null) {
                            articles = new ArrayList<ArticleInfo>();
                        } else {
                            if (articles.size() > 0) {
                                // Finds the id of the first non-pinned article in the current
                                // list; pinned entries, those with top above 0, are skipped. If
                                // every current article is pinned it stays Long.MAX_VALUE, so
                                // nothing counts as new.
                                Long lastMaxIdInDB = Long.MAX_VALUE;

                                for (ArticleInfo articleInfo : articles) {
                                    if (articleInfo.getTop() <= 0) {
                                        lastMaxIdInDB = Long.valueOf(articleInfo.getArticleId());
                                        break;
                                    }
                                }

                                // Counts the leading non-pinned incoming articles whose id is
                                // larger than that one, stopping at the first that is not. With a
                                // current value of 100 and incoming ids 105, 103, 100, the count
                                // is 2. A non-numeric id throws before the list is cleared and is
                                // caught below.
                                for (ArticleInfo articleInfo : tempInfos) {
                                    if (articleInfo.getTop() > 0) {
                                        continue;
                                    }
                                    if (Long.valueOf(articleInfo.getArticleId()) > lastMaxIdInDB) {
                                        newArticleCount++;
                                    } else {
                                        break;
                                    }
                                }
                            }
                            // A refresh replaces the list; load-more keeps it and appends.
                            if (refreshing) {
                                articles.clear();
                            }
                        }

                        // Only a refresh that brought newer articles posts a type 16 message
                        // through the app's message center, carrying the head_hint text formatted
                        // with the count and false as a second value.
                        if (newArticleCount > 0 && refreshing) {
                            MessageCenter messageCenter = JHDApp.getInstance().getMessageManager();
                            Msg msg = messageCenter.obtainMessage();
                            msg.type = 16;
                            msg.obj1 = String.format(getResources().getString(R.string.head_hint), "" + newArticleCount);
                            msg.obj2 = false;

                            Message dataMessage = new Message();
                            dataMessage.obj = msg;

                            messageCenter.handleMessage(dataMessage);
                        }

                        articles.addAll(tempInfos);
                        // The cursor becomes the id of the last article in the list, so the next
                        // load-more continues after it.
                        pageCursor = articles.get(articles.size() - 1).getArticleId();

                        adapter.notifyDataSetChanged();
                        // Every non-empty page is cached, load-more pages included, so the cache
                        // holds the last page received rather than the whole list.
                        PreferenceHelper.putValue(activity, "CACHE_HOME_ARTICLE_DATA", response);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // In finally, so the loading view hides even when parsing fails.
                waitingView.hideLoading();
            }
        }
        // Reached for a null response as well, so the pull indicator closes and both flags reset
        // on every handled article response.
        pullRefreshListView.onRefreshComplete();
        this.refreshing = false;
        this.loadingMore = false;
    }

    /**
     * Same background-then-main-thread pattern as loadArticles, for the banner list.
     */
    private void loadBanners() {
        executeTask(new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                return queryBanners(params);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected String queryBanners(Void... params) {
                ServerApi api = ServerApi.getInstance(activity);
                return api != null ? api.getBannerList(1) : null;
            }

            @Override
            protected void onPostExecute(Object jsonString) {
                handleBannersResponse(jsonString);
            }
        });
    }

    /**
     * Parses the banner envelope; on success with at least one banner it rebuilds bannerUrls,
     * feeds the gallery and caches the response for offline replay.
     */
    private void handleBannersResponse(Object jsonString) {
        if (jsonString != null) {
            String response = (String) jsonString;
            try {
                Result_Http_Entity2<ArrayList<Banner>> resultBannerEntity = GsonUtils.fromJson2(response, new TypeToken<Result_Http_Entity2<ArrayList<Banner>>>() {
                });
                if (resultBannerEntity.isSuccess()) {
                    banners = resultBannerEntity.data;
                    if (banners != null && banners.size() > 0) {
                        if (bannerUrls == null) {
                            bannerUrls = new ArrayList<String>();
                        } else {
                            bannerUrls.clear();
                        }
                        for (Banner banner : banners) {
                            // Banners without a picture are left out, so gallery positions count
                            // only banners that have a picture.
                            if (banner.getPictureUrl() != null) {
                                bannerUrls.add(banner.getPictureUrl());
                            }
                        }

                        if (bannerUrls.size() > 0) {
                            bannerGallery.setCoverShow(false);
                            bannerGallery.setImageUrls(bannerUrls);
                            // Auto-scroll starts only with two or more images.
                            if (bannerUrls.size() > 1) {
                                bannerGallery.startAutoScroll();
                            }
                            // The fragment handles gallery clicks in onItemClick.
                            bannerGallery.setOnItemClickListener(this);
                        }
                        /** 缓存Banner数据 */
                        PreferenceHelper.putValue(activity, "CACHE_HOME_BANNER", jsonString);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Closes the pull indicator; the refreshing and loadingMore flags are reset only by the
        // article handler.
        pullRefreshListView.onRefreshComplete();
    }

    /**
     * With no network, replays the cached banner and article responses first so the screen is not
     * empty; the network requests are issued either way.
     */
    private void loadData(boolean isRefresh) {

        waitingView.showLoading();

        // Set before the cached replay, so a cached page replaces the list; handleArticlesResponse
        // resets the flag after it runs.
        this.refreshing = isRefresh;
        if (!NetworkHelper.isNetworkAvailable(activity)) {
            // A missing cache entry comes back as null, which both handlers skip apart from
            // closing the pull indicator.
            Object localBanner = PreferenceHelper.getValue(activity, "CACHE_HOME_BANNER", null);
            Object localData = PreferenceHelper.getValue(activity, "CACHE_HOME_ARTICLE_DATA", null);
            handleBannersResponse(localBanner);
            handleArticlesResponse(localData);
        }
        /** 获取文章列表数据 */
        loadArticles();
        /** 获取Banner列表数据 */
        loadBanners();
    }

    private void setupPlaceholder() {

    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Adds an article to the list or updates the one with the same id. A match updates its comment
     * count and redraws only if the count changed; no match inserts it at the top. A null info
     * does nothing.
     */
    public void addOrUpdateArticle(ArticleInfo info, int position) {
        if (info != null) {
            /** Load from the network or added on the current page new articles, you need to be added to the list.
             * 从网络加载的或者是当前页面新增加的文章，需要被添加到列表中。
             */
            if (articles != null && articles.size() > 0) {
                boolean isUpdate = false;
                for (int i = 0; i < articles.size(); i++) {
                    ArticleInfo articleInfo = articles.get(i);
                    if (TextUtils.equals(articleInfo.getArticleId(), info.getArticleId())) {
                        if (articleInfo.getComment_num() != info.getComment_num()) {
                            articleInfo.setComment_num(info.getComment_num());
                            isUpdate = true;
                        }
                        if (articleInfo.getComment_num() != info.getComment_num()) {
                            articleInfo.setComment_num(info.getComment_num());
                            isUpdate = true;
                        }

                        if (isUpdate) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                }
                // A new article goes first and the list jumps to the top so it is visible.
                articles.add(0, info);
                adapter.notifyDataSetChanged();
                listView.setSelection(0);
            } else if (articles == null) {
                articles = new ArrayList<ArticleInfo>();
                articles.add(info);
                adapter = new ArticleListAdapter(this, activity, articles);
                listView.setAdapter(adapter);
            } else {
                // The list is empty here, so the article is added without changing the scroll
                // position.
                articles.add(0, info);
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll stops while the fragment is not in the foreground; onResume restarts it.
        bannerGallery.stopAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        bannerGallery.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerGallery.resumeAutoScroll();
        // Rechecks unread state on return, for example after the notice list has marked messages
        // read.
        refreshRedDot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageCenter.getInstance().unregister(this);
    }

    @Override
    public void onMessage(Msg message) {
        // Type 3 reloads the first article page and the banners as a pull-down does, but without
        // checking the refreshing flag first; type 22 rechecks the red dot.
        switch (message.type) {
            case 3:
                refreshing = true;
                loadArticles();
                loadBanners();
                break;
            case 22: //显示红点
                refreshRedDot();
                break;
            default:
                break;
        }

    }

    /**
     * Checks three unread states in the notification database on a background task; any one unread
     * shows the red dot, and only all three read hides it.
     */
    void refreshRedDot() {
        executeTask(new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                return loadRedDotState(params);
            }


            protected Object loadRedDotState(Void... params) {
                if (!NotifyMessageDB.getInstance().isOfficialActiveAllRead()) {
                    return Boolean.valueOf(true);
                } else if (!NotifyMessageDB.getInstance().isOfficialNotifyAllRead()) {
                    return Boolean.valueOf(true);
                } else if (!NotifyMessageDB.getInstance().isMessageAllRead()) {
                    return Boolean.valueOf(true);
                }
                return Boolean.valueOf(false);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if ((Boolean) result) {
                    header.setRedDotVisible(true);
                } else {
                    header.setRedDotVisible(false);
                }
            }
        });
    }

    /**
     * When scrolling stops, redraws the list at most once every 10 seconds and restarts banner
     * auto-scroll; a drag by touch pauses it. Stopping 4 seconds after the last redraw skips the
     * redraw but still restarts auto-scroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        if (arg0 != null) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    long now = Calendar.getInstance().getTimeInMillis();
                    if (now - lastAutoRefreshTime > 10000) {
                        lastAutoRefreshTime = now;
                        listView.requestLayout();
                        adapter.notifyDataSetChanged();
                    }
                    bannerGallery.startAutoScroll();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    bannerGallery.stopAutoScroll();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

    }

    /**
     * Opens the target of a clicked banner and then reports the click to the server.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (bannerUrls != null && bannerUrls.size() > 0) {
            // The gallery position wraps around the image list, so it is reduced modulo its size.
            // With 3 images, position 7 maps to 1.
            position = position % bannerUrls.size();
            Banner banner = Banner.atImage(banners, position);
            // Type 1 opens the advertisement screen with the whole banner when it has a URL; type
            // 2 opens the bang profile and type 3 the article detail, both passing the banner's
            // bang id. Type 3 starts the detail for result code 10011; other types open nothing,
            // but the click is still reported.
            switch (banner.getType()) {
                case 1:
                    if (!TextUtils.isEmpty(banner.getUrl())) {
                        Intent advertisementIntent = new Intent(activity, AdvertisementActivity.class);
                        advertisementIntent.putExtra("com.way.jihuiduo.EXTRA_INFO1", banner);
                        startActivity(advertisementIntent);
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(banner.getBangId())) {
                        Intent bangProfileActivity = new Intent(activity, BangProfileActivity.class);
                        bangProfileActivity.putExtra("com.way.jihuiduo.EXTRA_INFO2", banner.getBangId());
                        startActivity(bangProfileActivity);
                    }
                    break;
                case 3:
                    if (!TextUtils.isEmpty(banner.getBangId())) {
                        Intent bangProfileActivity = new Intent(activity, ArticleDetailActivity.class);
                        bangProfileActivity.putExtra("com.way.jihuiduo.EXTRA_INFO2", banner.getBangId());
                        startActivityForResult(bangProfileActivity, 10011);
                    }
                    break;
            }
            /** 统计Banner的点击量 */
            ServerApi.getInstance(activity).reportBannerStatistics(String.valueOf(banner.getBannerId()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10012 with RESULT_OK redraws the list from the shared articles.
        if (requestCode == 10012 && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }
}
