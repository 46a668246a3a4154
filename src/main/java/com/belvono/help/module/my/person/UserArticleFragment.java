/*
 * Loads a user's articles from the server in pages of ten and shows them in a pull-to-refresh list
 * hosted by a scrollable container. onViewCreated builds the list and adapter, then requests the
 * first page right away. Each pull-up from the end requests the next page. lastId is the paging
 * cursor that the request reads and the result handler advances. Responses are parsed with Gson in
 * onPostExecute and appended to articles, the list the adapter reads from.
 */
package com.belvono.help.module.my.person;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.R;
import com.belvono.help.beans.Result_Http_Entity2;
import com.belvono.help.beans.SearchInfo;
import com.belvono.help.module.my.person.adapter.SearchAdapter;
import com.belvono.help.module.tiezi.api.ServerApi;
import com.belvono.help.views.scrollable.ScrollableFragment;

import java.util.ArrayList;
import java.util.List;

public class UserArticleFragment extends ScrollableFragment {

    private PullToRefreshListView pullListView;
    private List<SearchInfo> articles;

    private boolean isRefresh;
    private SearchAdapter adapter;
    private String lastId;


    /**
     * Set only when the host activity is a UserDetailActivity; otherwise it stays null and
     * requests use a fixed user id.
     */
    private UserDetailActivity detailActivity;
    /**
     * Set by a pull-up and cleared when its result arrives; the first load from resetPaging does
     * not set it.
     */
    private boolean isLoading;
    private ListView refreshableListView;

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
        articles = new ArrayList<>();
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        adapter = new SearchAdapter(activity, articles);
        // Kept so getScrollableView can hand the inner ListView to the scrollable container.
        refreshableListView = pullListView.getRefreshableView();
        pullListView.setAdapter(adapter);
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

    /**
     * 重置分页
     */
    private void resetPaging() {
        // "0" is the cursor for the first page; after each non-empty page it becomes the id of
        // that page's last item.
        lastId ="0";
        loadArticles();
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Ignores pulls while a request is in flight, so the same cursor is not requested twice at
        // once.
        if (!isLoading) {
            isLoading = true;
            loadArticles();
        }
    }

    /**
     * 加载文章列表
     */
    private void loadArticles() {

        executeTask(new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                return queryArticles(params);
            }

            protected Object queryArticles(Void... params) {
                ServerApi api = ServerApi.getInstance(activity);
                // TODO: 使用假的值
                return api.queryArticleAndReward(detailActivity != null ? detailActivity.getDetailUserId() : "2110021714420344037", lastId, 10);

            }

            @Override
            protected void onPostExecute(Object result) {
                // Cleared before parsing, so an empty or failed response still lets the next pull
                // start a request.
                isLoading = false;
                super.onPostExecute(result);

                if (result != null) {
                    String data = (String) result;
                    try {
                        Result_Http_Entity2<List<SearchInfo>> res = new Gson().fromJson(data, new TypeToken<Result_Http_Entity2<List<SearchInfo>>>() {
                        }.getType());
                        List<SearchInfo> anwserList = res.getData();
                        // A missing or empty data list leaves articles and lastId unchanged, so
                        // the next pull sends the same cursor again.
                        if (anwserList != null && anwserList.size() > 0) {
                            if (isRefresh) {
                                articles.clear();
                                if (anwserList.size() >= 10) {
                                }
                            }
                            articles.addAll(res.getData());
                            adapter.notifyDataSetChanged();
                            // Example: if a page ends with an item whose id is "58", the next
                            // request asks for items after "58".
                            lastId = anwserList.get(anwserList.size() - 1).id;
                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                // Runs for every result, including null or unparsable ones, so the pull-up
                // indicator is always reset.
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
