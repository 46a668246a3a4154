/*
 * Full-screen pager over a chat's image messages. start() hands over the message list and the id
 * of the tapped message, and onCreate opens ImagePagerAdapter at that message. The adapter calls
 * back here for long presses, which open a save popup. onClick either finishes on the page view id
 * or, on the save button id, loads the current image and inserts it into the system gallery.
 * onDestroy detaches the adapter and empties the shared list only when the screen is really
 * finishing.
 */
package com.belvono.help.module.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.MessageInfo;
import com.belvono.help.beans.UiMessage;
import com.belvono.help.module.im.adapter.ImagePagerAdapter;
import com.belvono.help.module.im.adapter.MessageAdapter;
import com.belvono.help.popupwindow.SaveImagePopup;
import com.belvono.help.views.ScrollViewPager;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerImageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnLongClickListener {

	private ScrollViewPager pager;
	private ImagePagerAdapter adapter;
	/**
	 * A static field hands the list over, not the Intent. start() stores the caller's list itself,
	 * and onDestroy clears it once the screen finishes (a rotation rebuilds it from the same list).
	 */
	public static ArrayList<UiMessage> messages = new ArrayList<UiMessage>();
	private SaveImagePopup menu;

	public static void start(Context ctx, ArrayList<UiMessage> queue, String msgId) {
		messages = queue;
    	Intent intent = new Intent(ctx, ViewPagerImageActivity.class);
    	// Only the message id travels in the Intent; onCreate looks it up in the static list.
    	intent.putExtra("msgid", msgId);
		ctx.startActivity(intent);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		pager = (ScrollViewPager) findViewById(R.id.pager);
        adapter = new ImagePagerAdapter(this,this,this);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		String msgId = getIntent().getStringExtra("msgid");

		// The first match wins, and the pager starts at page 0 when no id matches. For ids [a, b,
		// c] and msgid "b", current becomes 1.
		int current = 0;
		for(int i=0; i< messages.size(); i++) {
			if(msgId.equals(messages.get(i).getMessageinfo().getMsg_id())) {
				current = i;
				break;
			}
		}
		// The list is set before setCurrentItem so the pager already has its pages; passing false
		// jumps there without a scroll animation.
		adapter.setMessages(messages);
		pager.setCurrentItem(current,false);
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		
	}
	
	@Override
	public boolean onLongClick(View v) {
		// A popup still on screen is dismissed before a new one replaces it, so only one is shown.
		// Returning true consumes the long press.
		if (menu != null && menu.isShowing()) {
			menu.dismiss();
		}
		menu = new SaveImagePopup(this, this);
		menu.showAtLocation(pager, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.item_pager_image:
		    finish();
			break;
		case R.id.save_to_phone:
            if (adapter != null && adapter.getMessages() != null) {
            	// The pager's current index selects the message, so the saved image is the one on
            	// screen.
            	MessageInfo info = adapter.getMessages().get(pager.getCurrentItem()).getMessageinfo();
                String url = null;
				try {
					// The attachment is read as a JSON array, and the "content" of its first
					// element is the remote URL. If parsing fails, url stays null.
					JSONArray array = new JSONArray(info.getAtt().toString());
					JSONObject object = array.getJSONObject(0);
                    url = object.optString("content");
				} catch (JSONException e) {
					e.printStackTrace();
				}
                // An image the user sent loads from its local file; any other image loads from the
                // attachment URL, matching the source the adapter displays.
                String path = MessageAdapter.isSend(info) ? "file:///" + info.getLocal_file_address() : url;
				JHDApp.getInstance().imageLoader.loadImage(path, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
								  Bitmap loadedImage) {
						// insertImage writes the bitmap into the media store with an empty title
						// and description, and the returned string is used in the scanner
						// broadcast.
						String uri = MediaStore.Images.Media.insertImage(
								getContentResolver(), loadedImage, "", "");
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						try {
							intent.setData(Uri.parse("file://" + uri));
							sendBroadcast(intent);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Because this sits in finally, the popup closes and the toast appears
							// even when building or sending the broadcast throws.
							if (menu != null && menu.isShowing()) {
								menu.dismiss();
							}
							Toast.makeText(ViewPagerImageActivity.this, R.string.save_to_phone_go_to_system_albums_view, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the adapter lets the pager remove its page views before the screen goes away.
		adapter = null;
		pager.setAdapter(null);
		// clear() empties the very list object the caller passed to start(), because that
		// reference was stored rather than copied.
		if (isFinishing()) {
			messages.clear();
			messages = null;
		}
	}
}
