/*
 * Empty subclass of the Umeng Weibo share callback activity; all of its behaviour comes from that
 * base class.
 */
package com.belvono.help;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
