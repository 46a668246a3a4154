/*
 * Fills list rows for notify messages and opens or deletes the message at a zero-based position.
 * createItemView inflates a row and stores its views in an ItemHolder tag, and bindItemView reads
 * that tag to fill the row. The more arrow is shown for exactly the two cases that openItem can
 * open.
 */
package com.belvono.help.module.notice.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.belvono.help.R;
import com.belvono.help.data.db.table.NotifyMessageDB;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.im.v2.bean.NotifyMessage;
import com.belvono.help.module.notice.activity.FeedbackReplyActivity;
import com.belvono.help.module.tiezi.activity.AdvertisementActivity;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.utils.task.BackgroundTask;
import com.belvono.help.views.HandyTextView;

import java.util.List;

public class NoticeListAdapter extends ItemAdapter<NotifyMessage> implements View.OnClickListener {
	
	public NoticeListAdapter(Context context, List<NotifyMessage> items) {
		super(context, items);
	}

	/**
	 * Official-activity entries (targetType "4") show a fixed title with the message title below,
	 * red when activityType is "1"; others show their own title and, when createTime is set, that
	 * value parsed as a long and formatted. targetType, and activityType for type 4, are compared
	 * with equals, so they must be non-null.
	 */
	@Override
	protected void bindItemView(int position, View convertView) {
		NotifyMessage notice = items.get(position);
		if (notice == null) return;
		ItemHolder holder = (ItemHolder) convertView.getTag();
		if(notice.targetType.equals("4")){
			holder.titleView.setText(R.string.official_activity);
			holder.describeView.setVisibility(View.VISIBLE);
			holder.describeView.setText(notice.title);
			if(notice.activityType.equals("1")){
				holder.describeView.setTextColor(context.getResources().getColor(R.color.color_font_red));
			}else{
				holder.describeView.setTextColor(context.getResources().getColor(R.color.color_font_main));
			}
		}else{
			holder.titleView.setText(notice.title);
			if(!TextUtils.isEmpty(notice.createTime)){
				holder.describeView.setVisibility(View.VISIBLE);
				holder.describeView.setText(TimeUtils.formatTime(Long.parseLong(notice.createTime)));
			}else{
				holder.describeView.setVisibility(View.GONE);
			}
		}
		if("4".equals(notice.contentType)){
			holder.moreImage.setVisibility(View.VISIBLE);
		}else if("1".equals(notice.messageType)){
			holder.moreImage.setVisibility(View.VISIBLE);
		}else{
			holder.moreImage.setVisibility(View.GONE);
		}
		// Only the last row hides its divider, so rows are separated without a trailing line.
		if (position == getCount() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		holder.layoutRoot.setTag(position);
	}

	@Override
	protected View createItemView() {
		View convertView = inflater.inflate(R.layout.listitem_notice, null);
		ItemHolder holder = new ItemHolder();
		holder.layoutRoot = convertView.findViewById(R.id.feed_item_layout_root);
		holder.titleView = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_title);
		holder.describeView = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_describe);
		holder.redDot = (View) convertView.findViewById(R.id.feed_item_iv_red_dot);
		holder.divider = (View) convertView.findViewById(R.id.line);
		holder.moreImage = convertView.findViewById(R.id.ic_more_image);
		convertView.setTag(holder);
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		
	}

	class ItemHolder {
		View layoutRoot;
		HandyTextView titleView;
		HandyTextView describeView;
		View redDot;
		View divider;
		View moreImage;
	}
	
	/**
	 * Removes from memory first so the list updates at once, then deletes from NotifyMessageDB in
	 * a background task; the message is held in a final local because its list slot is already
	 * gone. Only positions past the end are ignored.
	 */
	public void removeItem(int position){
		if(position > items.size() - 1){
			return;
		}
		final NotifyMessage message = items.get(position);
		items.remove(position);
		notifyDataSetChanged();
	    new BackgroundTask(){
			@Override
			public void runResult() {
		       NotifyMessageDB.getInstance().deleteMessage(message);
			}    	
	    }.startTask();
	}
	
	/**
	 * contentType "4" is checked first and opens content as a URL in AdvertisementActivity;
	 * otherwise messageType "1" opens FeedbackReplyActivity with the whole message under "data",
	 * the key that screen reads. Any other message opens nothing.
	 */
	public void openItem(int position){
        if(position > items.size() - 1){
			return;
		}
	    NotifyMessage message = items.get(position);
	    if("4".equals(message.contentType)){
	    	Intent intent = new Intent(context,AdvertisementActivity.class);
	    	intent.putExtra("url",message.content);
	    	context.startActivity(intent);
	    }else if("1".equals(message.messageType)){
	    	Intent intent = new Intent(context,FeedbackReplyActivity.class);
	    	intent.putExtra("data",message);
	    	context.startActivity(intent);
	    }
	}
}
