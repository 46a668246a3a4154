/*
 * Feeds a two-level expandable list of comments: each top-level BangComment in the given list is a
 * group, and its child_comments list supplies that group's rows. Group rows show the author's
 * avatar, nick, content and time, with separator lines chosen by position. Child rows build one
 * styled string of the form author 回复 target: content time, in which both names open that user's
 * detail screen. getChild, getGroup and getChildrenCount bounds-check and return null or zero
 * instead of throwing, and the two view methods read their data through them.
 */
package com.belvono.help.module.tiezi.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BangComment;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.EmoticonsTextView;
import com.belvono.help.views.HandyTextView;
import com.belvono.help.views.TextViewFixTouchConsume;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Also acts as the click listener for group avatars, dispatching on the view id.
 */
public class FeedCommentAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener {
	/**
	 * Holds the caller's list itself rather than a copy; a null list is treated as having no
	 * groups.
	 */
	protected List<BangComment> comments = null;
	protected LayoutInflater inflater;
	/**
	 * Taken once from the application singleton when the adapter is created.
	 */
	protected ImageLoader imageLoader = JHDApp.getInstance().imageLoader;
	/**
	 * Used for inflating, for resource colors, and as the launcher of UserDetailActivity from name
	 * and avatar clicks.
	 */
	protected Context context ;
	public FeedCommentAdapter(Context context, List<BangComment> categories) {
		comments = categories;
		inflater = LayoutInflater.from(context);
		this.context = context ;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Null when the group or child index is out of range or the group has no child list, e.g.
		// a group with 3 replies asked for childPosition 5 returns null.
		Object o = null;
		if (comments != null && comments.size() > groupPosition) {
			BangComment c = comments.get(groupPosition);
			List<BangComment> clist = c.getChild_comments();
			if (clist != null && clist.size() > childPosition) {
				o = clist.get(childPosition);
			}
		}
		return o;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are just positions within their group.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Zero for an out-of-range group or a null child list, so such a group shows no rows.
		int len = 0;
		if (comments != null && comments.size() > groupPosition) {
			BangComment c = comments.get(groupPosition);
			List<BangComment> clist = c.getChild_comments();
			if (clist != null) {
				len = clist.size();
			}
		}
		return len;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		// Inflates a new row only when there is none to recycle; otherwise it reuses the holder
		// stored in the row's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_feedcomment_child,
					null);
			holder = new CommentViewHolder();

			holder.edgeView = convertView.findViewById(R.id.feedcomment_item_first_line);

			holder.lineView2 = convertView
					.findViewById(R.id.feedcomment_item_buttom_view);

			holder.nameText = (EmoticonsTextView) convertView
					.findViewById(R.id.feedcomment_item_etv_name);
			holder.contentText = (EmoticonsTextView) convertView
					.findViewById(R.id.feedcomment_item_etv_content);
			holder.timeText = (HandyTextView) convertView
					.findViewById(R.id.feedcomment_item_htv_time);

			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		// Null when the positions fall outside the data.
		final BangComment c = (BangComment) getChild(groupPosition,
				childPosition);
		// The span text is built only when the comment and its author exist.
		if (c != null && c.getCreate_user() != null) {
			if (c.getCreate_user().getHead() != null) {
			}

			final String old = "<font color='#646464'>%s</font> 回复 <font color='#646464'>%s:</font>";
				String hint = String.format(old, c.getCreate_user().getNick(),
						c.getDst_user().getNick()) + c.getContent();
				holder.nameText.setText(Html.fromHtml(hint) + " "+ TimeUtils.formatTime(c.getCreate_time()));
			    String userName1 = c.getCreate_user().getNick();
				String userName2 = "";
				userName2 += c.getDst_user().getNick();
				String content = ": " + c.getContent() +" ";
				String time =  TimeUtils.formatTime(c.getCreate_time());
				int colorBlue = context.getResources().getColor(R.color.color_font_blue_more);
				int colorGray = context.getResources().getColor(R.color.color_font_sub_gray);
				// Start and end of the trailing time inside the combined string. The separator "
				// 回复 " is four characters, so for author "Ann", target "Bo" and content ": hi "
				// the time starts at 4+3+2+5 = 14 and ends at 14 plus the time's length.
				int userName2Start = (" 回复 ").length()+userName1.length()
						+ userName2.length()+content.length() ;
				int UserName2End = (" 回复 ").length()+userName1.length()
						+ userName2.length()+content.length()+time.length() ;
				// 两个名字可点击，末尾时间为灰色小字
				SpannableString ss = new SpannableString(userName1+" 回复 "+userName2 + content + time);

				// The time is drawn gray and at 12, with the true flag giving the size in dip
				// rather than pixels.
				ss.setSpan(new ForegroundColorSpan(colorGray), userName2Start, UserName2End,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(12, true), userName2Start, UserName2End,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				ss.setSpan(new ForegroundColorSpan(colorGray), 0, userName1.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				// The author's name covers characters 0 up to the author's nick length; clicking
				// it opens the author's detail screen.
				ss.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						LogUtils.logDebug("jsy name 1 click");
						UserDetailActivity.startWithBaseUser(context,(BaseUserInfo) c.getCreate_user());
						((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent)); // 设置点击后的颜色为透明


					}

					@Override
					public void updateDrawState(@NonNull TextPaint ds) {
						super.updateDrawState(ds);
						ds.setUnderlineText(false);      //去除超链接的下划线
						ds.clearShadowLayer();
						ds.setColor(colorBlue);			//设置颜色
					}
				}, 0, userName1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				// The target name starts right after "author 回复 ", which is characters 7 to 9 in
				// the Ann and Bo example.
				ss.setSpan(new ForegroundColorSpan(colorGray), (" 回复 ").length() + userName1.length(),
						(" 回复 ").length() + userName1.length() + userName2.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				ss.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						LogUtils.logDebug("jsy name 2 click");
						UserDetailActivity.startWithBaseUser(context,(BaseUserInfo) c.getDst_user());
						((TextView) widget).setHighlightColor( context.getResources().getColor(android.R.color.transparent)); // 设置点击后的颜色为透明

					}

					@Override
					public void updateDrawState(@NonNull TextPaint ds) {
						super.updateDrawState(ds);
						ds.setUnderlineText(false); //去除超链接的下划线
						ds.clearShadowLayer();
						ds.setColor(colorBlue);       //设置颜色
					}
				}, (" 回复 ").length() + userName1.length(),
						(" 回复 ").length() + userName1.length() + userName2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				holder.nameText.setText(ss);
				// Clickable spans react to taps only when the TextView has a movement method, so
				// one is set for the two names to receive clicks.
				holder.nameText.setMovementMethod(TextViewFixTouchConsume.ConsumingMovementMethod
						.getSharedInstance());
				// Keeps the text view from taking focus, since a focusable child in a list row
				// stops the row itself from getting clicks.
				holder.nameText.setFocusable(false);
				holder.nameText.setText(ss);




		}

		// The top edge shows only above a group's first reply and the bottom line only below its
		// last, so consecutive replies form one block.
		if (childPosition == 0) {
			holder.edgeView.setVisibility(View.VISIBLE);
		} else {
			holder.edgeView.setVisibility(View.GONE);
		}

		if (childPosition == getChildrenCount(groupPosition) - 1) {
			holder.lineView2.setVisibility(View.VISIBLE);
		} else {
			holder.lineView2.setVisibility(View.GONE);
		}

		if (c.getContent() != null) {
			holder.contentText.setText(c.getContent());
		}
		// -1 marks a missing time; in that case the time view keeps its current text.
		if (c.getCreate_time() != -1) {
			holder.timeText.setText(TimeUtils.formatTime(c.getCreate_time()));
		}




		// Lets click handlers reach the comment this row shows.
		holder.nameText.setTag(c);

		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object o = null;
		if (comments != null && comments.size() > groupPosition) {
			o = comments.get(groupPosition);
		}
		return o;
	}

	@Override
	public int getGroupCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are positions, the same scheme as getChildId.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		// Group rows fill the avatar, arrow and both line views, which child rows leave unset.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.listitem_feedcomment_group,
					null);

			holder = new CommentViewHolder();


			holder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.feedcomment_item_iv_avatar);
			holder.nameText = (EmoticonsTextView) convertView
					.findViewById(R.id.feedcomment_item_etv_name);
			holder.contentText = (EmoticonsTextView) convertView
					.findViewById(R.id.feedcomment_item_etv_content);
			holder.timeText = (HandyTextView) convertView
					.findViewById(R.id.feedcomment_item_htv_time);
			holder.edgeView = convertView.findViewById(R.id.id_help_comment_buttom);
			holder.lineView1 = (View) convertView.findViewById(R.id.feedcomment_line1);
			holder.lineView2 = (View) convertView.findViewById(R.id.feedcomment_line2);

			holder.arrowView = (ImageView) convertView.findViewById(R.id.feedcomment_item_arrow);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		// The first group shows lineView1 and every other group shows lineView2, so one of the two
		// separators is visible per group.
		if (groupPosition == 0) {
			holder.lineView1.setVisibility(View.VISIBLE);
			holder.lineView2.setVisibility(View.GONE);
		} else {
			holder.lineView2.setVisibility(View.VISIBLE);
			holder.lineView1.setVisibility(View.GONE);
		}

		final BangComment c = (BangComment) getGroup(groupPosition);
		if (c != null && c.getCreate_user() != null) {
			imageLoader.displayImage(c.getCreate_user().getHead(), holder.avatarView,
			BitmapUtils.avatar90DisplayOptions());
			holder.nameText.setText(c.getCreate_user().getNick());
		}

       // The arrow appears only when the comment has at least one reply.
       if(c.getChild_comments() !=null && c.getChild_comments().size() > 0) {
		   holder.arrowView.setVisibility(View.VISIBLE);
       } else {
		   holder.arrowView.setVisibility(View.GONE);
       }

		// The bottom edge shows only under the last group, and only when it has no replies.
		if (groupPosition + 1 == getGroupCount()) {
			if (getChildrenCount(groupPosition) > 0) {
				holder.edgeView.setVisibility(View.GONE);
			} else {
				holder.edgeView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.edgeView.setVisibility(View.GONE);
		}

		if (c.getContent() != null) {
			holder.contentText.setText(c.getContent());
		}
		if (c.getCreate_time() != -1) {
			holder.timeText.setText(TimeUtils.formatTime(c.getCreate_time()));
		}

		// Stores the position so showUserDetail can map a tapped avatar back to its comment.
		holder.avatarView.setTag(Integer.valueOf(groupPosition));
		// The listener is attached only when the author is not the logged-in user; for the user's
		// own comments the avatar is made non-clickable.
		if (c.getCreate_user() != null
				&& !c.getCreate_user().getId().equals(LoginManager.getInstance().getUserId())) {
			holder.avatarView.setOnClickListener(this);
			holder.avatarView.setClickable(true);
		} else {
			holder.avatarView.setClickable(false);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Shared by both row types; child rows fill only nameText, contentText, timeText, edgeView and
	 * lineView2.
	 */
	class CommentViewHolder {
		CircleImageView avatarView;
		EmoticonsTextView nameText;
		EmoticonsTextView contentText;
		HandyTextView timeText;
		View lineView1;
		View lineView2;
		View edgeView;
		ImageView arrowView;
	}

	@Override
	public void onClick(View v) {
		// Only the avatar id is handled; clicks from other views are ignored.
		switch (v.getId()) {
		case R.id.feedcomment_item_iv_avatar:
			showUserDetail(v);
			break;
		default:

			break;
		}
	}

	/**
	 * Overwritten on each avatar tap and holds the last tapped group position.
	 */
	private int groupPosition;

	/**
	 * Reads back the Integer tag set in getGroupView; nothing is opened if the group lookup
	 * returns null.
	 */
	public void showUserDetail(View view) {
		groupPosition = (Integer) view.getTag();
		BangComment c = (BangComment) getGroup(groupPosition);
		if (c != null) {
			UserDetailActivity.startWithUser(context,c.getCreate_user());
		}
	}
}
