/*
 * Builds a three-tab screen of task lists and selects the tab that the launching intent asks for.
 * initTabs reads the starting index from the intent extras and creates one fragment per tab,
 * passing true only to the starting tab's newInstance call. It then registers the tabs in order
 * and returns that index to the base class. onTabSelected looks the fragment up by the same index
 * and calls refreshIfEmpty on it.
 */
package com.belvono.help.module.my.task;

import android.os.Bundle;

import com.belvono.help.R;
import com.belvono.help.views.indicatorfragment.IndicatorFragmentActivity;

import java.util.List;

/**
 * 我的任务
 */
public class MyTaskActivity extends IndicatorFragmentActivity {

    /**
     * Each of these fragments is also stored in the TabInfo added in initTabs, and onTabSelected
     * reaches it through that list.
     */
    private BaseTaskListFragment tabProgressFragment,tabOfferFragment,tabOverFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_task);
    }

    @Override
    protected int initTabs(List<TabInfo> tabs) {
        int index=0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so a launch without this extra opens
            // the first tab.
            index = bundle.getInt("com.way.jihuiduo.EXTRA_INFO1");
        }
            // Only the starting tab's fragment gets true; for example index 1 gives false, true,
            // false.
            switch (index) {
                case 0:
                    tabProgressFragment = NewRewardTaskListFragment.newInstance(true);
                    tabOfferFragment = RewardTaskListFragment.newInstance(false);
                    tabOverFragment = TaskDescriptionListFragment.newInstance(false);
                    break;
                case 1:
                    tabProgressFragment = NewRewardTaskListFragment.newInstance(false);
                    tabOfferFragment = RewardTaskListFragment.newInstance(true);
                    tabOverFragment = TaskDescriptionListFragment.newInstance(false);
                    break;
                case 2:
                    tabProgressFragment = NewRewardTaskListFragment.newInstance(false);
                    tabOfferFragment = RewardTaskListFragment.newInstance(false);
                    tabOverFragment = TaskDescriptionListFragment.newInstance(true);
                    break;
                default:
                    // Any index outside 0 to 2 is reset to 0, so the returned value always names
                    // one of the three tabs added below.
                    index = 0;
                    tabProgressFragment = NewRewardTaskListFragment.newInstance(true);
                    tabOfferFragment = RewardTaskListFragment.newInstance(false);
                    tabOverFragment = TaskDescriptionListFragment.newInstance(false);
                    break;
            }
        // The ids 0, 1 and 2 follow the order of the list, which is the position onTabSelected
        // uses to look up a tab.
        tabs.add(new TabInfo(0, getString(R.string.tiezi_state_progress), false, tabProgressFragment));
        tabs.add(new TabInfo(1, getString(R.string.tiezi_state_offer), false, tabOfferFragment));
        tabs.add(new TabInfo(2, getString(R.string.tiezi_state_over), false, tabOverFragment));
        return index;
    }

    @Override
    protected void onTabSelected(int index) {
        // The cast holds because every tab added in initTabs carries a BaseTaskListFragment.
        BaseTaskListFragment fragment = (BaseTaskListFragment) tabInfos.get(index).getFragment();
        fragment.refreshIfEmpty();
    }

}
