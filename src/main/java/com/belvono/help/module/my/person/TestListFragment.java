/*
 * Shows a pull-to-refresh list inside a scrollable container and fills it with generated strings
 * after a fixed delay. The container gets the list through getScrollableView.
 */
package com.belvono.help.module.my.person;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvono.help.R;
import com.belvono.help.module.BaseFragment;
import com.belvono.help.views.scrollable.helper.ScrollableChild;

import java.util.ArrayList;
import java.util.List;

public class TestListFragment extends BaseFragment implements ScrollableChild{
    private PullToRefreshListView listView;
    private ArrayAdapter adapter;
    private View loadingView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final List items = new ArrayList();
        listView = (PullToRefreshListView) view.findViewById(R.id.common_pullrefrsh_listview);
        // Only the pull-up gesture at the end of the list is enabled, and no refresh listener is
        // attached.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        loadingView = (View) view.findViewById(R.id.loading_view);
        // The adapter starts empty, so the loading view shows until the delayed runnable adds
        // items.
        listView.setEmptyView(loadingView);
        adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        // After 3000 ms, "String0" to "String39" are appended on the main thread, and the adapter
        // is notified once per item.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i =0; i<40;i++) {
                    items.add("String"+i);
                    adapter.notifyDataSetChanged();
                }
            }
        },3000);
    }

    @Override
    public View getScrollableView() {
        // Returns the PullToRefreshListView wrapper itself, not its inner ListView.
        return listView;
    }
}
