/*
 * Feeds a list with BangApply rows. getView inflates list_item_bang_program for each row that has
 * no recycled view, keeps its child views in an ApplyViewHolder stored as the row's tag, and fills
 * in the name, praise count and praise state, message, status text and avatar from the apply at
 * that position. Clicks on the praise icon, the praise count or the avatar go to the
 * OnApplyActionListener given at construction. updateApplies swaps in a new list and redraws, and
 * clearApplies empties it.
 */
package com.belvono.help.module.tiezi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BangApply;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ApplyListAdapter extends BaseAdapter{
	
	/**
	 * Callbacks for row actions. onPraiseChanged receives the state the clicked view is about to
	 * switch to, so true means the user is adding a praise.
	 */
	public interface OnApplyActionListener{
		void onPraiseChanged(BangApply apply, boolean is_praised);
		
		void onAvatarClick(BaseUserInfo user);
	}
	
	private class ApplyViewHolder{
		CircleImageView avatar;
		TextView nameView;
		ImageView praiseIcon;
		TextView praiseCountView;
		TextView statusView ;
		TextView contentView;
	}
	
	/**
	 * After the constructor or updateApplies this field holds the caller's own list, so later
	 * outside changes appear on the next redraw.
	 */
	List<BangApply> applies = new ArrayList<BangApply>();
	OnApplyActionListener listener;
	
	public ApplyListAdapter(final List<BangApply> application, OnApplyActionListener listener){
		this.applies.clear();
		this.applies = application;
		this.listener = listener;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return applies.get(position);
	}
	
	@Override
	public int getCount() {
		// clearApplies leaves this field null, so the count falls back to 0 and the list shows no
		// rows.
		return applies != null ? applies.size() : 0;
	}

	public void updateApplies(List<BangApply> applies2) {
		applies = applies2;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ApplyViewHolder holder = null;
		// A null convertView means there is no recycled row, so the child views are looked up once
		// and kept in a new holder. A recycled row reuses the holder from its tag.
		if( convertView == null ){
			holder = new ApplyViewHolder();
			convertView = LayoutInflater.from(JHDApp.getAppContext()).inflate(R.layout.list_item_bang_program, null);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.item_image);
			holder.nameView = (TextView)convertView.findViewById(R.id.item_name);
			holder.statusView = (TextView)convertView.findViewById(R.id.item_accept_status);
			holder.praiseIcon = (ImageView)convertView.findViewById(R.id.item_good_status);
			holder.praiseCountView = (TextView)convertView.findViewById(R.id.item_good_number);
			holder.contentView = (TextView)convertView.findViewById(R.id.item_content);
			convertView.setTag(holder);
		}else{
			holder = (ApplyViewHolder)convertView.getTag();
		}
		
		BangApply apply = applies.get(position);
		holder.nameView.setText( apply.getApply_user().getNick() == null ? "" : apply.getApply_user().getNick());
		holder.praiseCountView.setText(""+apply.getPraise());
		// A row counts as praised only when is_praise equals 1. Any other value shows both the
		// icon and the count as not praised.
		holder.praiseIcon.setSelected(apply.getIs_praise() == 1);
		holder.praiseCountView.setSelected(apply.getIs_praise() == 1);
		holder.contentView.setText(apply.getMessage() == null ? "" : apply.getMessage());
		holder.statusView.setText(apply.getApply_status_desc() == null ? "" : apply.getApply_status_desc());
		JHDApp.getInstance().imageLoader.displayImage(apply.getApply_user().getHead(), holder.avatar, BitmapUtils.itemIconDisplayOptions());
		
		// The apply is stored on the view, so a click reports the apply bound most recently to
		// this view, even after the view is recycled for another position.
		holder.praiseIcon.setTag(apply);
		holder.praiseIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens without a listener. Only the clicked view flips its selected
				// state; the other praise view keeps its old look until the row is bound again.
				if(listener != null){
					listener.onPraiseChanged((BangApply)v.getTag(), 
							v.isSelected() ? false : true);
					v.setSelected( v.isSelected() ? false : true);
				}
			}
		});
		
		holder.praiseCountView.setTag(apply);
		holder.praiseCountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onPraiseChanged((BangApply)v.getTag(), 
							v.isSelected() ? false : true);
					v.setSelected( v.isSelected() ? false : true);
				}
			}
		});
		
		// The avatar stores the position, not the apply, and turns it back into an apply through
		// getItem when it is clicked.
		holder.avatar.setTag(position);
		holder.avatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(listener != null){
            		BangApply apply = (BangApply)getItem((Integer)v.getTag());
            		listener.onAvatarClick(apply.getApply_user());
            	}
            }
        });
		
		return convertView;
	}

	public void clearApplies() {
		applies.clear();
		applies = null ;
	}

}
