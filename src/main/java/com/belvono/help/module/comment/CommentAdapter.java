/*
 * Binds top-level comments into list rows. Each row shows the author's avatar, nick and time, a
 * summary of the related post (creator nick, title, first image) and a nested list of replies. The
 * reply list gets a fresh ChildCommentAdapter on every bind, which receives the live comments list
 * and the row position so that reply clicks can be traced back to their parent. Tapping the post
 * summary opens BangProfileActivity with the post info. Comments only accumulate through
 * addComments; getComments creates the backing list lazily.
 */
package com.belvono.help.module.comment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.MessageComment;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.utils.ImageOptions;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.NestedListView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<MessageComment> comments;
	private Context context;
	/**
	 * Holds only the child adapter of the most recently bound row, because getView overwrites it
	 * each time.
	 */
	private ChildCommentAdapter childAdapter;
	/**
	 * Handed to each child adapter at bind time. Setting it after rows are bound affects only rows
	 * bound afterwards.
	 */
	private CommentClickListener childClickListener;

	public CommentAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Null or empty input is ignored without a refresh. Otherwise items are appended, never
	 * replaced, and duplicates are kept.
	 */
	public void addComments(List<MessageComment> newComments) {
		if (newComments == null || newComments.size() == 0) {
			return;
		}
		getComments().addAll(newComments);
		this.notifyDataSetChanged();
	}

	public void setChildClickListener(CommentClickListener listener) {
		this.childClickListener = listener;
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments == null ? null : comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentHolder holder = null;
		if (convertView == null) {
			holder = new CommentHolder();
			// Inflating with parent and attachToRoot false applies the parent's layout params
			// without adding the view twice.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_comment, parent, false);
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.comment_create_pic);
			holder.nickText = (TextView) convertView
					.findViewById(R.id.comment_create_nick);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.comment_create_time);
			holder.childList = (NestedListView) convertView
					.findViewById(R.id.item_child_list);
			holder.reportText = (TextView) convertView.findViewById(R.id.report);
			holder.createNickText = (TextView) convertView.findViewById(R.id.nick);
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			holder.bangImage = (ImageView) convertView.findViewById(R.id.head);
			holder.bangLayout = (LinearLayout) convertView.findViewById(R.id.tiezi);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		// Every holder field is set in both branches below, so a recycled row never keeps the
		// previous comment's nick, title or image.
		final MessageComment comment = comments.get(position);
		holder.timeText.setText(TimeUtils.formatTime(comment.getCreate_time()));
		if(comment.getUser() != null){
			holder.nickText.setText(comment.getUser().getNick());
		}else {
			holder.nickText.setText("");
		}
		// When there is no user, an empty URL is passed instead of skipping the call, so the
		// recycled avatar view is always re-bound.
		JHDApp.getInstance().imageLoader.displayImage(
				comment.getUser()==null?"":comment.getUser().getHead(), holder.avatar,
				ImageOptions.defaultOptions);
		
		if(comment.getBang_details_info() != null && comment.getBang_details_info().getBang_info() != null){
			if(comment.getBang_details_info().getBang_info().getCreate_user() != null){
				holder.createNickText.setText(comment.getBang_details_info().getBang_info().getCreate_user().getNick());//头部的名字
			}else {
				holder.createNickText.setText("");
			}
			holder.contentText.setText(comment.getBang_details_info().getBang_info().getTitle());//贴子内容
			// Only the first post image is shown. The view is hidden when the image list is null
			// or empty.
			if(comment.getBang_details_info().getBang_info().getImage() != null && comment.getBang_details_info().getBang_info().getImage().size() > 0){
				holder.bangImage.setVisibility(View.VISIBLE);
				JHDApp.getInstance().imageLoader.displayImage(comment.getBang_details_info().getBang_info().getImage().get(0), holder.bangImage, ImageOptions.defaultOptions);//贴子图片
			}else {
				holder.bangImage.setVisibility(View.GONE);
			}
		}else {
			holder.createNickText.setText("");
			holder.contentText.setText("");
			holder.bangImage.setVisibility(View.GONE);
		}
		
		
		// The parent position and the whole parent list are passed so that CommentClickListener
		// can locate the parent of a tapped reply.
		childAdapter = new ChildCommentAdapter(context, position, comments);//comments是父评论的集合
		if (childClickListener != null) {
			childAdapter.setOnCommentClickListener(childClickListener);
		}
		// The adapter is set before its data; setChildComments then calls notifyDataSetChanged to
		// fill the nested list.
		holder.childList.setAdapter(childAdapter);
		childAdapter.setChildComments(comment.getComments());
		
		holder.bangLayout.setOnClickListener(new View.OnClickListener() {//跳转到帮贴详情页
			
			@Override
			public void onClick(View v) {
				// Checked again at click time. A comment without post info makes the tap a no-op
				// rather than starting an activity with a null extra.
				if (comment.getBang_details_info() == null || comment.getBang_details_info().getBang_info() == null) {
					return;
				}
				Intent intent = new Intent(context, BangProfileActivity.class);
				// The receiving activity must read the post info under this same key string.
				intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", comment.getBang_details_info().getBang_info());
				context.startActivity(intent);
				
			}
		});
		return convertView;
	}

	/**
	 * Returns the live list, not a copy. Lazy creation lets addComments work before any list has
	 * been assigned.
	 */
	public List<MessageComment> getComments() {
		if (comments == null) {
			comments = new ArrayList<MessageComment>();
		}
		return comments;
	}

	public static class CommentHolder {
		CircleImageView avatar;
		TextView nickText;
		TextView timeText;
		TextView contentText;
		TextView createNickText;
		ImageView bangImage; 
		NestedListView childList;
		TextView reportText;
		LinearLayout bangLayout;
	}
	
	/**
	 * Implementations receive the live parent list. When a parent's reply list is non-null, the
	 * tapped reply is comments.get(parentPosition).getComments().get(position), because the child
	 * adapter keeps that same list.
	 */
	public interface CommentClickListener{
		/**
		 * 
		 * @param comments 父评论集合
		 * @param parentPosition 父评论位置
		 * @param position 子评论位置
		 */
		public void onChildCommentClick(List<MessageComment>comments, int parentPosition, int position);
	}

}
