package com.belvono.help.views.scrollable;

import com.belvono.help.module.BaseFragment;
import com.belvono.help.views.scrollable.helper.ScrollableChild;

/**
 * A page of a ScrollableLayout: a fragment that names its scrolling view.
 */
public abstract class ScrollableFragment extends BaseFragment implements ScrollableChild {
}
