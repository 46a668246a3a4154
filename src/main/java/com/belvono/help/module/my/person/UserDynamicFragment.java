/*
 * Loads a user's activity feed in pages of ten and shows it in a pull-to-refresh list hosted by a
 * scrollable container. The first page loads as soon as the view is created. Each pull-up from the
 * end requests the page after lastId, the id of the last item received. isLoading blocks
 * overlapping pull-ups. onPostExecute is where dynamics, the adapter and the cursor change.
 * Responses whose data field is an empty object are handled before Gson parsing. The list uses a
 * custom inset divider.
 */
package com.belvono.help.module.my.person;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.R;
import com.belvono.help.beans.DynamicBean;
import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.module.my.person.adapter.DynamicFeedAdapter;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.utils.GsonUtils;
import com.belvono.help.views.scrollable.ScrollableFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserDynamicFragment extends ScrollableFragment {


    private PullToRefreshListView pullListView;
    private ArrayList<DynamicBean> dynamics;
    private DynamicFeedAdapter adapter;
    private String lastId;

    private ListView refreshableListView;
    /**
     * Non-null only when the host is a UserDetailActivity; otherwise requests fall back to a fixed
     * user id.
     */
    private UserDetailActivity detailActivity;
    private boolean isLoading;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof UserDetailActivity) {
            this.detailActivity = (UserDetailActivity)activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_article_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pullListView = (PullToRefreshListView) view.findViewById(R.id.common_pullrefrsh_listview);

        dynamics = new java.util.ArrayList<>();
        adapter = new DynamicFeedAdapter(activity, dynamics,1);
        pullListView.setAdapter(adapter);
        // Only the pull-up gesture is enabled; the pull-down callback below does nothing.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshableListView = pullListView.getRefreshableView();
        // Replaces the ListView's default divider with the drawable named by dividerResId.
        refreshableListView.setDivider(createDivider());

        resetPaging();
        //刷新的监听器
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
    }



    private Drawable createDivider() {
        Drawable lineDrawable ;
        // API 21 added the getDrawable overload that takes a theme, here passed as null; older
        // versions fall back to the one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            lineDrawable = getResources().getDrawable(dividerResId(), null);

        } else {
            lineDrawable = getResources().getDrawable(dividerResId());
        }
        return lineDrawable;
    }
    private int dividerResId() {
        return R.drawable.line_padding_left_56dp_horizental;
    }



    /**
     * 重置分页
     */
    private void resetPaging() {
        // "0" requests the first page; later pages use the id of the last item loaded.
        lastId ="0";
        loadDynamics();
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Drops pull-ups while a request is running so the same cursor is not fetched twice at
        // once.
        if (!isLoading){
            isLoading= true;
            loadDynamics();
        }
    }

    /**
     * 加载动态列表
     */
    private void loadDynamics() {

        executeTask(new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                return queryDynamics(params);
            }

            protected Object queryDynamics(Void... params) {
                ServerApi api = ServerApi.getInstance(activity);
                // TODO: 使用假的值
                return api.queryDynamicPage(detailActivity != null ? detailActivity.getDetailUserId() : "2110021714420344037", lastId, 10);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                if (result != null) {
                    String data = (String) result;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // If data is present but is the empty object {}, the response counts as
                        // having no items: the indicator is stopped and parsing is skipped.
                        if (!jsonObject.isNull("data") && "{}".equals(jsonObject.getString("data"))) {
                            pullListView.onRefreshComplete();
                            return;
                        }
                        // GsonUtils.fromJson2 takes the TypeToken itself, so the generic list type
                        // inside the result wrapper is kept.
                        Result_Http_Entity2<List<DynamicBean>> res
                                = GsonUtils.fromJson2(data, new TypeToken<Result_Http_Entity2<List<DynamicBean>>>() {});
                        List<DynamicBean> dynamicBeanList = res.getData();
                        // An empty or missing list leaves dynamics and lastId untouched, so the
                        // next pull repeats the same cursor.
                        if (dynamicBeanList != null && dynamicBeanList.size() > 0) {
                            dynamics.addAll(res.getData());
                            adapter.notifyDataSetChanged();
                            // Example: a page ending with an item whose getId() is "120" makes the
                            // next request start after "120".
                            lastId = dynamicBeanList.get(dynamicBeanList.size() - 1).getId();
                        }


                    } catch (Exception e) {
                        // Parse or JSON errors are only logged, and the existing items stay on
                        // screen.
                        e.printStackTrace();
                    }
                }
                // Reached for null results and after caught errors as well, so a normal pass
                // always re-allows loading and resets the indicator.
                isLoading = false;
                pullListView.onRefreshComplete();

            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View getScrollableView() {
        return refreshableListView;
    }
}
