/*
 * Inherits Umeng's share callback activity unchanged and adds no behaviour of its own.
 */
package com.belvono.help.wxapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
