/*
 * Wraps the view_text_loading layout and exposes its text_desc TextView through setText. Non-null
 * text shows the label with that text, and null hides it with GONE.
 */
package com.belvono.help.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.help.R;

public class LoadingTextView extends LinearLayout {
  private TextView textView;
  String text=null;
  /**
   * Every message falls to the default case and is ignored.
   */
  Handler handler = new Handler(){
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      default:
        break;
      }
    };
  };
  Context context;
  public void setText(String text){
    this.text = text;
    if(this.text!=null){
      textView.setText(this.text);
      textView.setVisibility(View.VISIBLE);
    }else{
      textView.setVisibility(View.GONE);
    }
  }
  private void init(Context context){
    // With a null parent, the XML root's layout attributes are dropped, and addView gives it
    // default LinearLayout params.
    View view = LayoutInflater.from(context).inflate(R.layout.view_text_loading, null);
    textView = (TextView) view.findViewById(R.id.text_desc);
    addView(view);
  }
  public LoadingTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
    // Only this constructor stores the context; the one-argument constructor leaves it null.
    this.context = context;
  }

  public LoadingTextView(Context context) {
    super(context);
    init(context);
  }
}
