/*
 * Shows the replies under one top-level comment as list rows, and forwards a tapped row to a click
 * listener. CommentAdapter creates one instance per bound row and passes it the parent's index and
 * the whole parent list. setChildComments supplies the rows; until it is called the count is zero.
 * Each row renders the sender prefix in bold, in the main font colour and in a smaller size,
 * followed by the plain reply text.
 */
package com.belvono.help.module.comment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.beans.ChildMessageComment;
import com.belvono.help.beans.MessageComment;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.utils.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public class ChildCommentAdapter extends BaseAdapter {
	
	private Context context;
	private List<ChildMessageComment> childComments;
	private List<MessageComment> parentComments;
	/**
	 * Index of the parent comment in parentComments. It differs from the row position that getView
	 * receives, and both are reported on click.
	 */
	private int position;
	private CommentAdapter.CommentClickListener listener;
	
	public ChildCommentAdapter(Context context, int postion, List<MessageComment> parentComments) {
		this.context = context;
		this.position = postion;
		this.parentComments = parentComments;
	}
	
	public void setChildComments(List<ChildMessageComment> comments) {
		// A null list is replaced by an empty one, so getCount and getView never dereference null
		// after this call.
		this.childComments = comments != null ? comments : new ArrayList<ChildMessageComment>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return childComments == null ? 0 : childComments.size();
	}

	@Override
	public Object getItem(int position) {
		return childComments == null ? null : childComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChildCommentHolder holder = null;
		if(convertView == null){
			holder = new ChildCommentHolder();
			convertView =  LayoutInflater.from(context).inflate(R.layout.item_child_comment, null);
			holder.contentText = (TextView) convertView.findViewById(R.id.child_comment_content);
			holder.childLayout = (LinearLayout) convertView.findViewById(R.id.ly_child);
			convertView.setTag(holder);
		}else {
			holder = (ChildCommentHolder) convertView.getTag();
		}
		ChildMessageComment comment = childComments.get(position);
		StringBuffer sbContent = new StringBuffer();
		if(comment.getFrom_user() != null){
			// Needs a logged-in current user. Another sender gets "nick:" as the prefix; the
			// current user gets a string resource instead.
			if(comment.getFrom_user().getId() != LoginManager.getInstance().getCurrentUser().getId()){//不是我
				sbContent.append(comment.getFrom_user().getNick() + ":");
			}else {
				sbContent.append(context.getResources().getString(R.string.childcomment_from_mine));
			}
		}
		// The prefix length is taken before the content is appended, so the spans below cover only
		// the prefix. For example, "Tom:" plus "hello" gives spans over 0..4. With no sender the
		// length is 0 and the spans are empty.
		int length = TextUtils.isEmpty(sbContent) ? 0 : sbContent.length();
		if(!TextUtils.isEmpty(comment.getContent())){
			sbContent.append(comment.getContent());
		}
		// The cast needs TextFormatter.format to return a SpannableString; any other CharSequence
		// throws ClassCastException here.
		SpannableString spanna = (SpannableString) TextFormatter.format(context, sbContent);
		spanna.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spanna.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_font_main)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanna.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.text_verysmall)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.contentText.setText(spanna, TextView.BufferType.SPANNABLE);	
		// A new listener is attached on every bind because a recycled row now stands for a
		// different position.
		holder.childLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					// The outer parent index is qualified so it is not confused with the row
					// position parameter.
					listener.onChildCommentClick(parentComments, ChildCommentAdapter.this.position, position);
				}
			}
		});
		return convertView;
	}
	
	public static class ChildCommentHolder{
		TextView contentText;
		LinearLayout childLayout;
	}

	/**
	 * The listener is read at click time, so setting it after rows are bound still takes effect.
	 */
	public void setOnCommentClickListener(CommentAdapter.CommentClickListener listener) {
		this.listener = listener;
	}

}
