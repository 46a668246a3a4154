package com.belvono.help.module.maintab;

import com.belvono.help.R;
import com.belvono.help.module.im.v2.ConversationListFragment;
import com.belvono.help.module.maintab.discover.DiscoverFragment;

public enum MainTab {
    HOME(0, R.string.home_page, R.drawable.btn_tab_home, HomeListFragment.class),
    DISCOVER(1, R.string.discover_page, R.drawable.btn_tab_discover, DiscoverFragment.class),
    PUBLISH(2, R.string.release, R.drawable.btn_tab_create, null),
    MESSAGE(3, R.string.message, R.drawable.btn_tab_message, ConversationListFragment.class),
    ME(4, R.string.mine, R.drawable.btn_tab_me, UserCenterFragment.class);

    MainTab(int idx, int nameRes, int iconRes, Class<?> clz) {
        index = idx;
        tabName = nameRes;
        resIcon = iconRes;
        clazz = clz;
    }

    public int index;
    public int resIcon;
    public int tabName;
    public Class clazz;
}
