/*
 * A LinearLayout that inflates layout_loading_button into itself; the one- and two-argument
 * constructors chain to the three-argument one, and the class adds no behaviour of its own.
 */
package com.belvono.help.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belvono.help.R;

public class LoadingButton extends LinearLayout {

  public LoadingButton(Context context) {
    this(context, null);
  }

  public LoadingButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LoadingButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle, -1);
  }

  private void init(Context context, AttributeSet attrs, int defStyle,
      int defStyleResources) {
    inflate(context, R.layout.layout_loading_button, this);

  }
}
