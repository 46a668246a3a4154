/*
 * Shows saved article drafts as list rows, each with a title, a formatted creation time and an
 * optional cover picture. createItemView inflates a row and stores a DraftViewHolder as its tag.
 * bindItemView reads that tag back and fills the row from the ArticleInfo at the given position,
 * so every view passed to bindItemView must be one built by createItemView.
 */
package com.belvono.help.module.my.person.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.module.article.view.richeditview.model.RichEditItemData;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.TimeUtils;

import java.util.Iterator;
import java.util.List;

public class DraftsAdapter extends GenericItemAdapter<ArticleInfo>{

	public DraftsAdapter(Context context, List<ArticleInfo> list) {
		super(context, list);
	}
	@Override
	protected void bindItemView(int position, View view) {
		// The cast depends on createItemView having stored a DraftViewHolder as this view's tag.
		DraftViewHolder holder = (DraftViewHolder) view.getTag();
		ArticleInfo draft=getItem(position);
		holder.titleView.setText(draft.getTitle());
		holder.timeView.setText(TimeUtils.formatTime(draft.getCreate_time()));
		List<RichEditItemData> list= draft.getContentList();
		// The cover is hidden before the scan so that a reused row whose draft has no matching
		// item does not keep showing the previous draft's picture.
		holder.coverView.setVisibility(View.GONE);
		if(list!=null && list.size()>0){
			RichEditItemData data;
			Iterator<RichEditItemData> i=list.iterator();
			// 第一张图片作为封面
			while(i.hasNext()){
				data=i.next();
				if(data.type==1){
					holder.coverView.setVisibility(View.VISIBLE);
					String path =data.content;
					imageLoader.displayImage("file://" + path, holder.coverView, BitmapUtils.itemIconDisplayOptions());
					break;
				}
			}
		}
	}

	@Override
	protected View createItemView(ViewGroup parent) {
		View v = inflater.inflate(R.layout.listitem_user_drafts, parent,false);
		DraftViewHolder holder = new DraftViewHolder(v);
		v.setTag(holder);
		return v;
	}
	
	protected class DraftViewHolder{
		private FrameLayout container;
		private TextView titleView;
		private ImageView coverView;
		private TextView timeView;
		public DraftViewHolder(View rootView){
			container = (FrameLayout) rootView.findViewById(R.id.fl_container);
			titleView = (TextView) rootView.findViewById(R.id.tv_title);
			coverView = (ImageView) rootView.findViewById(R.id.iv_cover);
			timeView = (TextView) rootView.findViewById(R.id.tv_time);
		}
	}

}
