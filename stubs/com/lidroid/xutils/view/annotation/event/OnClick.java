// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any Maven registry): OnClick.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Method m(View) called by a click on any of these view ids (bound by ViewUtils.inject). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int[] value();
}
