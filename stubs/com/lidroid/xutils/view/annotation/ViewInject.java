// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any Maven registry): ViewInject.
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Field bound by {@link com.lidroid.xutils.ViewUtils#inject} to the view with this id. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int value();
}
