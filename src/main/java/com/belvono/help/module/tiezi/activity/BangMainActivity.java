/*
 * Builds a home screen in which a shared header with a banner gallery sits above a three-page
 * ViewPager of list fragments. Each fragment reports its list scrolling through BangListCallback.
 * The activity then slides the header up, clamped to a fixed limit, and fades the top title bar
 * from transparent to opaque. The second and third pages load their data only on first visit.
 * Banner loading and the fragments' loading reports together decide whether the waiting view hides
 * or shows an error. Results from the create and profile screens are inserted into the first page.
 */
package com.belvono.help.module.tiezi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.help.R;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.Banner;
import com.belvono.help.beans.Result_Http_Entity;
import com.belvono.help.message.MessageCenter;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.login_register.LoginActivity;
import com.belvono.help.module.maintab.firstfragment.fragment.BangListCallback;
import com.belvono.help.module.maintab.firstfragment.adapter.HomePagerAdapter;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.module.tiezi.views.WaitingView;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.ImageUtils2;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.views.AutoScrollGalleyView;
import com.belvono.help.views.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BangMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, BangListCallback {
    /**
     * View.setTranslationY exists only from API 11, so older devices move the header by re-laying
     * it out instead.
     */
    public static final boolean isLegacySdk = Build.VERSION.SDK_INT >= 11 ? false : true;
    private View headerView;
    private Header header2;
    private ViewPager pager;
    private int headerScrollSize = 0; // The height offset of header when scroll down
    private int headerOffset = 0; // The offset of headerView from top of screen
    private HomePagerAdapter pagerAdapter;
    private WaitingView loadingView;
    private AutoScrollGalleyView bannerGallery;
    private ArrayList<String> bannerUrls;
    private ArrayList<Banner> banners;
    private String selectedBannerId = null;
    private Map<Integer, View> tabViews = new HashMap<Integer, View>();
    protected View rewordTab;
    protected View hotTab;
    protected View choiceTab;
    /**
     * Stays null until the first fragment reports through onLoadingChanged. loadBanners then
     * leaves the waiting view untouched.
     */
    private Boolean loadingState = null;
    private Boolean dataLoaded = null;
    /**
     * Shared by the tab clicks and onPageSelected, so each of these two pages reloads only once,
     * whichever path reaches it first.
     */
    private Boolean hotLoaded = false;
    private Boolean choiceLoaded = false;
    /**
     * Set on every page change and cleared by the next list scroll from the visible page.
     */
    private boolean pendingLayout = false;
    /**
     * Both values are filled by computeHeaderSizes. headerTranslation is the most negative offset
     * the header may slide to.
     */
    private int headerHeight;
    private int headerTranslation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A "kick" intent goes straight to the login redirect and skips all layout setup.
        // Otherwise the order matters: initHandler binds header2 and the pager before setupPager
        // and showUpdateDialog use them.
        if (getIntent().getBooleanExtra("kick", false)) {
            onNewIntent(getIntent());
        } else {
            setContentView(R.layout.fragment_first);
            computeHeaderSizes();
            initHandler();
            setupPager();
            initOptionalPart();
            loadingView.showLoading();
            loadBanners();
            showUpdateDialog();
        }
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    /**
     * Before KitKat the values are 200 and 218 dp; from KitKat they are 135 and 149. The
     * translation limit always exceeds the height, so the header can travel past the fade range.
     */
    private void computeHeaderSizes() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            headerHeight = CommonUtils.dpToPx(this, 200);
            headerTranslation = -CommonUtils.dpToPx(this, 218);
        } else {
            headerHeight = CommonUtils.dpToPx(this, 135);
            headerTranslation = -CommonUtils.dpToPx(this, 149);
        }
    }

    /**
     * Hides the base header and uses header2. On API 19 and above the bar overlays the banner, so
     * it starts with a hidden title and white icons. Older versions show the title with dark
     * icons. The write button uses request code 10010, which onActivityResult handles.
     */
    private void showUpdateDialog() {
        setHeaderVisibility(View.GONE);
        header2.setTitle("问答生活");
        if (Build.VERSION.SDK_INT >= 19) {
            header2.getTitleView().setVisibility(View.GONE);
            header2.setTitleColor(Color.WHITE);
            header2.setHeadWithTranslationStatus(true);
            header2.showLeftImage(R.drawable.btn_back_normal_w, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            header2.showRightImage(R.drawable.homepage_write_w, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityWithAnim(BangCreateActivity.class, 10010);
                }
            });
        } else {
            header2.getTitleView().setVisibility(View.VISIBLE);
            header2.showLeftImage(R.drawable.btn_back_normal, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            header2.showRightImage(R.drawable.homepage_write, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityWithAnim(BangCreateActivity.class, 10010);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses the incoming intent, so its extras reach LoginActivity.
        if (intent.getBooleanExtra("kick", false)) {
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void initHandler() {
        header2 = (Header) findViewById(R.id.bang_header);
        loadingView = (WaitingView) findViewById(R.id.loading_view);
        pager = (ViewPager) findViewById(R.id.pager);
        headerView = findViewById(R.id.header);
        bannerGallery = (AutoScrollGalleyView) findViewById(R.id.show_scroll_galley);
        bannerGallery.setDefultCover(R.drawable.bg_banner_loading1);
        rewordTab = findViewById(R.id.id_reword_view);
        // The map keys are the tab view ids that selectTab compares against.
        tabViews.put(R.id.id_reword_view, rewordTab);
        hotTab = findViewById(R.id.id_hot_view);
        tabViews.put(R.id.id_hot_view, hotTab);
        choiceTab = findViewById(R.id.id_choice_view);
        tabViews.put(R.id.id_choice_view, choiceTab);
        rewordTab.setSelected(true);
        rewordTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
                pager.setCurrentItem(0);
            }
        });
        hotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
                pager.setCurrentItem(1);
                if(!hotLoaded) {
                    pagerAdapter.getFragment(1).reloadData();
                    hotLoaded = true;
                }
            }
        });
        choiceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v.getId());
                pager.setCurrentItem(2);
                if(!choiceLoaded) {
                    pagerAdapter.getFragment(2).reloadData();
                    choiceLoaded = true;
                }
            }
        });
        loadingView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBanners();
            }
        });
    }

    /**
     * Casts context to FragmentActivity to reach the support fragment manager. The offscreen limit
     * comes from the adapter, so neighbouring pages stay alive.
     */
    private void setupPager() {
        pagerAdapter = new HomePagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), context, pager);
        pagerAdapter.setCallback(this);
        pager.setOffscreenPageLimit(pagerAdapter.getPageLimit());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
    }

    private void initOptionalPart() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight in step with swipes, and runs the same one-time reload as the
        // tab clicks.
        switch (position) {
            case 0:
                selectTab(R.id.id_reword_view);
                break;
            case 1:
                selectTab(R.id.id_hot_view);
                if(!hotLoaded) {
                    pagerAdapter.getFragment(1).reloadData();
                    hotLoaded = true;
                }
                break;
            case 2:
                selectTab(R.id.id_choice_view);
                if(!choiceLoaded) {
                    pagerAdapter.getFragment(2).reloadData();
                    choiceLoaded = true;
                }
                break;
            default:
                break;
        }
        pendingLayout = true;
        // valueAt(position) takes the fragment by index in the adapter's collection. The new page
        // is told where the header's visible bottom now is. For example, a height of 600 and a
        // translation of -200 give 400. Legacy devices use the manually tracked headerOffset
        // instead.
        BangListCallback faCallback = (BangListCallback) pagerAdapter.getFragments().valueAt(position);
        if (isLegacySdk) {
            faCallback.onScrolledTo(headerView.getHeight() + headerOffset);
        } else {
            faCallback.onScrolledTo((int) (headerView.getHeight() + headerView.getTranslationY()));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onScrolledTo(int offset) {
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount, int sourcePage) {
        // Events from pages that are not shown are ignored, so hidden lists cannot move the
        // header.
        if (pager.getCurrentItem() == sourcePage) {
            LogUtils.logDebug("jsy onScroll headerScrollSize" + headerScrollSize + "  reLocation" + pendingLayout);
            pendingLayout = false;
            int scrollY = -getScrollY2(view);
            // Clamps the header's upward travel. With headerTranslation at -400, a scroll of 100
            // gives -100, but a scroll of 500 gives -400.
            int headerTranslationDis = Math.max(scrollY, headerTranslation);
            LogUtils.logDebug("jsy  onScroll -getScrollY(view)" + scrollY + "  headerTranslationDis" + headerTranslation + "  headerHeight " + headerHeight + "  firstVisibleItem" + firstVisibleItem);
            if (isLegacySdk) {
                headerOffset = headerTranslationDis;
                // Posted so the layout happens on a later UI pass, placing the header at
                // headerOffset.
                headerView.post(new Runnable() {
                    @Override
                    public void run() {
                        headerView.layout(0, headerOffset, headerView.getWidth(), headerOffset + headerView.getHeight());
                    }
                });
            } else {
                headerView.setTranslationY(headerTranslationDis);
            }
            if (Build.VERSION.SDK_INT >= 19) {
                if (firstVisibleItem == 0) {// 第一項
                    header2.getTitleView().setTextColor(Color.argb(0, 255, 255, 255));
                    header2.getRightImage().setImageResource(R.drawable.homepage_write_w);
                    header2.getLeftBtn().setImageResource(R.drawable.btn_back_normal_w);
                    header2.setBackgroundColor(Color.argb(0, 255, 229, 0));
                } else if (firstVisibleItem == 1) {
                    int alpha = 0;
                    alpha = (int) (-headerTranslationDis * 255f / headerHeight);
                    if (headerTranslationDis > 0) {
                        alpha = 0;
                    } else if (-headerTranslationDis > headerHeight) {
                        alpha = 255;
                    }
                    header2.setBackgroundColor(Color.argb(alpha, 255, 229, 0));
                    if(-headerTranslationDis > headerHeight){
                        updateTitleStyle(-1);
                    } else if(-headerTranslationDis > 0) {
                        updateTitleStyle(alpha);
                    } else{
                        header2.getTitleView().setVisibility(View.GONE);
                    }
                } else {
                    updateTitleStyle(-1);
                    header2.setBackgroundColor(Color.argb(255, 255, 229, 0));
                }
            }
        }
    }

    /**
     * A negative alpha means the fully opaque style: theme title colour and dark icons. Otherwise
     * the white title fades in with that alpha and white icons are used.
     */
    private void updateTitleStyle(int alpha) {
        if(alpha < 0){
            header2.getTitleView().setTextColor(getResources().getColor(R.color.color_font_title));
            header2.getTitleView().setVisibility(View.VISIBLE);
            header2.getRightImage().setImageResource(R.drawable.homepage_write);
            header2.getLeftBtn().setImageResource(R.drawable.btn_back_normal);
        }else {
            header2.getTitleView().setTextColor(Color.argb(alpha, 255, 255, 255));
            header2.getTitleView().setVisibility(View.VISIBLE);
            header2.getRightImage().setImageResource(R.drawable.homepage_write_w);
            header2.getLeftBtn().setImageResource(R.drawable.btn_back_normal_w);
        }
    }

    /**
     * Estimates how far the list has scrolled, assuming every row below the first two matches the
     * height of the first visible child. Row 0 adds headerScrollSize, the offset reported by
     * onHeaderScrolled. Row 1 uses only the child's top. For later rows, row 4 with a child height
     * of 100, a top of -30 and a headerHeight of 400 gives 200 + 30 + 400 = 630. With no children
     * it returns 0.
     */
    public int getScrollY2(AbsListView view) {
        int h = 0;
        int top = 0;
        View child = view.getChildAt(0);
        if (child != null) {
            top = child.getTop();
            int firstVisiblePosition = view.getFirstVisiblePosition();
            LogUtils.logDebug("jsy getScrollY headerScrollSize " + headerScrollSize + " top " + top + " firstVisiblePosition " + firstVisiblePosition);
            if (firstVisiblePosition == 0) {
                h = -top + headerScrollSize;
            } else if (firstVisiblePosition == 1) {
                h = -top;
            } else {
                h = (firstVisiblePosition - 2) * child.getHeight() + -top + headerHeight;
            }
        }
        return h;
    }

    @Override
    public void onHeaderScrolled(boolean headerVisible, int scrollOffset, int sourcePage) {
        if (pager.getCurrentItem() == sourcePage) {
            LogUtils.logDebug("jsy onHeaderScroll headerScrollSize" + scrollOffset);
            // Stored for getScrollY2. The header then moves up by exactly this amount.
            headerScrollSize = scrollOffset;
            if (isLegacySdk) {
                headerView.post(new Runnable() {
                    @Override
                    public void run() {
                        headerView.layout(0, -headerScrollSize, headerView.getWidth(), -headerScrollSize + headerView.getHeight());
                    }
                });
            } else {
                headerView.setTranslationY(-headerScrollSize);
            }
            if (Build.VERSION.SDK_INT >= 19) {
                // The title shows only while the header row is scrolled, that is, when the offset
                // is positive.
                if (scrollOffset <= 0) {
                    header2.getTitleView().setVisibility(View.GONE);
                } else {
                    header2.getTitleView().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void loadBanners() {
        executeTask(new AsyncTask<Void, Void, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                ServerApi serverApi = ServerApi.getInstance(context);
                if (serverApi != null) {
                    return serverApi.getBannerList(2);
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                String strResult = (String) result;
                // A null or unparsable response throws inside this try. The catch then skips the
                // rest, leaving dataLoaded and the waiting view unchanged.
                try {
                    JSONObject jbo = new JSONObject(strResult);
                    Gson gson = new Gson();
                    Result_Http_Entity entity = gson.fromJson(strResult, Result_Http_Entity.class);
                    if (entity.isSuccess()) {
                        if (banners == null) {
                            banners = new ArrayList<Banner>();
                        } else {
                            banners.clear();
                        }
                        // The parsed "data" array replaces the list reference outright, so the
                        // earlier create-or-clear step does not carry over into it.
                        banners = gson.fromJson(jbo.optString("data"),
                                new TypeToken<List<Banner>>() {
                                }.getType());
                        if (banners != null && banners.size() > 0) {
                            if (bannerUrls == null) {
                                bannerUrls = new ArrayList<String>();
                            } else {
                                bannerUrls.clear();
                            }
                            // Banners with a null picture URL are left out, so bannerUrls can be
                            // shorter than banners.
                            for (Banner b : banners) {
                                if (b.getPictureUrl() != null) {
                                    bannerUrls.add(b.getPictureUrl());
                                }
                            }
                            if (bannerUrls.size() > 0) {
                                bannerGallery.setCoverShow(false);
                                bannerGallery.setImageUrls(bannerUrls);
                                // Auto-scrolling starts only with at least two images.
                                if (bannerUrls.size() > 1) {
                                    bannerGallery.startAutoScroll();
                                }
                                bannerGallery.setOnItemClickListener(BangMainActivity.this);
                            }
                        }
                    }
                    dataLoaded = true;
                    // Repeats the fragments' last reported state. If they have not reported yet,
                    // the waiting view is left as it is.
                    if (loadingState != null && loadingState) {
                        loadingView.hide();
                    } else if (loadingState != null && !loadingState) {
                        loadingView.showError("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads selectedBannerId, so it must run after onItemClick has set that field.
     */
    private void recordBannerClick() {
        ServerApi.getInstance(context).reportBannerStatistics(selectedBannerId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (bannerUrls != null && bannerUrls.size() > 0) {
            // Folds the gallery position into the URL list. For example, position 7 with 3 URLs
            // becomes 1.
            position = position % bannerUrls.size();
            Banner b = Banner.atImage(banners, position);
            selectedBannerId = String.valueOf(b.getBannerId());
            // Type 2 with a bang id opens the profile with request code 10011. Otherwise, a
            // non-empty URL opens the advertisement screen with the whole banner. Either way the
            // click is reported.
            if (b.getType() == 2 && b.getBangId() != null) {
                Intent intent = new Intent(context, BangProfileActivity.class);
                intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", b.getBangId());
                startActivityForResult(intent, 10011);
            } else if (!TextUtils.isEmpty(b.getUrl())) {
                Intent intent = new Intent(context, AdvertisementActivity.class);
                intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", b);
                startActivity(intent);
            }
            recordBannerClick();
        }
    }

    private void selectTab(int id) {
        for (Map.Entry<Integer, View> entry : tabViews.entrySet()) {
            // The Integer key is unboxed for the comparison. When id is a key, only that tab ends
            // up selected.
            if (entry.getKey() == id) {
                entry.getValue().setSelected(true);
            } else {
                entry.getValue().setSelected(false);
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

        // Kept so a later banner load can apply the same state. True hides the waiting view; false
        // shows the error state.
        loadingState = isLoading;
        if (loadingState) {
            loadingView.hide();
        } else {
            loadingView.showError("");
        }
    }

    @Override
    public void onRefreshStart() {
        loadBanners();
    }

    /**
     * Both request codes insert the returned BangInfo into the first page, and only when the
     * adapter has pages.
     */
    public void onBangInfoResult(BangInfo bangInfo, int requestCode) {
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            if(requestCode == 10010) { // 新发表的问题
                pagerAdapter.getFragment(0).insertOrUpdateBang(bangInfo);

            } else if(requestCode == 10011) {  //选中的要显示在第一个
                if (pager.getCurrentItem() < pagerAdapter.getCount()) {
                    pagerAdapter.getFragment(0).insertOrUpdateBang(bangInfo);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled. The BangInfo is read from the
        // EXTRA_INFO1 extra.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10010://申请的刷新
                    onBangInfoResult((BangInfo) data.getSerializableExtra("com.way.jihuiduo.EXTRA_INFO1"), requestCode);
                    setTitle(R.string.app_name);
                    break;
                case 10011://选中的刷新
                    onBangInfoResult((BangInfo) data.getSerializableExtra("com.way.jihuiduo.EXTRA_INFO1"), requestCode);
                    break;
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases loader 2, unregisters from MessageCenter and clears temporary images.
        getSupportLoaderManager().destroyLoader(2);
        MessageCenter.getInstance().removeListener(this);
        ImageUtils2.clearTempImages();
    }
}
