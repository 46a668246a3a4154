/*
 * Builds rows for an activity feed from DynamicBean items. Each row shows who acted, what they
 * did, when, and an optional quoted comment, text and cover. createItemView inflates the row
 * layout and stores a DynamicViewHolder as its tag. bindItemView reads that holder back and
 * switches on the bean's action type. Each case sets the text, visibility and avatar of the parts
 * it uses. The current user from LoginManager decides whether the row is worded as "我" or carries
 * the actor's nickname. After the switch, click listeners are attached that open the user's
 * profile or the linked post or article. renderComment and formatAction are helpers that build the
 * quoted comment and the action phrase.
 */
package com.belvono.help.module.my.person.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.beans.DynamicBean;
import com.belvono.help.beans.DynamicBean.InfoBean;
import com.belvono.help.beans.User;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.EmoticonsTextView;

import java.util.List;

public class DynamicFeedAdapter extends GenericItemAdapter<DynamicBean> {
	/**
	 * mode only changes rows whose actor is someone other than the current user. Rows by the
	 * current user set the action icon in the avatar slot whatever the mode, apart from publish
	 * rows whose info type is neither 55 nor 52.
	 */
	private int mode;// 为1时头像位置显示动作图标
	public DynamicFeedAdapter(Context context, List<DynamicBean> list,int m) {
		super(context, list);
		mode=m;
	}

	@Override
	protected void bindItemView(int position, View view) {
		// Before the switch, getId is called on the account, the dest account and the logged-in
		// current user for every action type. All three must therefore be non-null even for cases
		// that never show the dest account. The cases that read info also need getInfo to be
		// non-null.
		final DynamicBean bean = items.get(position);
		DynamicViewHolder holder = (DynamicViewHolder) view.getTag();
		final User account = bean.getAccount();
		InfoBean info = bean.getInfo();
		//时间
		holder.timeView.setText(bean.getCreatedAt()==0?"未知":TimeUtils.formatTime(bean.getCreatedAt()));
		String uid = account.getId();
		// Comparing the actor id with the current user id picks the wording in every case below. A
		// match hides the nickname and starts the phrase with "我". Otherwise the actor's nickname
		// is shown.
		String currUid = LoginManager.getInstance().getCurrentUser().getId();
		final User destAccount = bean.getDestAccount();
		String did = destAccount.getId();
		
		// Rows are reused, so each case sets visibility for the parts it touches. A part one case
		// leaves out keeps whatever state an earlier row gave it.
		switch (bean.getActionType()) {
		case 1://发表了评论
			if(uid.equals(currUid)){
				holder.nickView.setVisibility(View.GONE);
				holder.descView.setText("我发表了评论");
				holder.avatarView.setImageResource(R.drawable.abc_mq_wright_a_comment);
			}else{
				holder.nickView.setVisibility(View.VISIBLE);
				holder.nickView.setText(account.getNick());
				holder.descView.setText("发表了评论");
				if(mode == 1){
					holder.avatarView.setImageResource(R.drawable.abc_mq_wright_a_comment);
				}else{
					imageLoader.displayImage(account.getHead(), holder.avatarView,BitmapUtils.avatar90DisplayOptions());
				}
			}
			
			holder.nickView2.setVisibility(View.GONE);
			
			holder.textContainer.setVisibility(View.VISIBLE);
			holder.contentView.setVisibility(View.VISIBLE);
			// For comments the action content is always shown, even when it is empty, unlike the
			// like case, which hides blank content.
			holder.contentView.setText(bean.getActionContent());
			
			holder.actionContainer.setVisibility(View.VISIBLE);
			holder.commentView.setVisibility(View.GONE);
			// The cover image is shown only when the info has a non-empty image URL. Otherwise the
			// view is removed from the layout so no space is left for it.
			if (TextUtils.isEmpty(info.getImage())) {
				holder.coverView.setVisibility(View.GONE);
			}else {
				holder.coverView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(info.getImage(), holder.coverView, BitmapUtils.itemIconDisplayOptions());
			}

			holder.titleView.setText(info.getTitle());
			break;
		case 2://喜欢了文章、帖子或用户
			if(uid.equals(currUid)){
				holder.nickView.setVisibility(View.GONE);
				// formatAction joins the prefix, the verb and a noun for the info type. For
				// example, "我", "喜欢了" and type 55 give "我喜欢了文章".
				holder.descView.setText(formatAction("我","喜欢了",bean.getInfoType()));
				holder.avatarView.setImageResource(R.drawable.abc_mq_like);
			}else{
				holder.nickView.setVisibility(View.VISIBLE);
				holder.nickView.setText(account.getNick());
				holder.descView.setText(formatAction("","喜欢了",bean.getInfoType()));
				if(mode == 1){
					holder.avatarView.setImageResource(R.drawable.abc_mq_like);
				}else{
					imageLoader.displayImage(account.getHead(), holder.avatarView,BitmapUtils.avatar90DisplayOptions());
				}
			}
			holder.nickView2.setVisibility(View.GONE);
			holder.textContainer.setVisibility(View.VISIBLE);
			// Content made only of spaces counts as empty here because of the trim, so such a like
			// row shows no content line.
			if(bean.getActionContent() != null && !"".equals(bean.getActionContent().trim())){
				holder.contentView.setVisibility(View.VISIBLE);
				holder.contentView.setText(bean.getActionContent());
			}else{
				holder.contentView.setVisibility(View.GONE);
			}

			holder.actionContainer.setVisibility(View.VISIBLE);
			// The quoted comment is credited to the dest account, not the actor. renderComment
			// hides the view when the info has no comment content.
			renderComment(holder.commentView, bean, destAccount);

			if (TextUtils.isEmpty(info.getImage())) {
				holder.coverView.setVisibility(View.GONE);
			}else {
				holder.coverView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(info.getImage(), holder.coverView, BitmapUtils.itemIconDisplayOptions());
			}

			holder.titleView.setText(info.getTitle());
			break;
		case 3://收藏了文章、帖子等
			if(uid.equals(currUid)){
				holder.nickView.setVisibility(View.GONE);
				holder.descView.setText(formatAction("我","收藏了",bean.getInfoType()));
				holder.avatarView.setImageResource(R.drawable.abc_mq_collect);
			}else{
				holder.nickView.setVisibility(View.VISIBLE);
				holder.nickView.setText(account.getNick());
				if(mode == 1){
					holder.avatarView.setImageResource(R.drawable.abc_mq_collect);
				}else{
					imageLoader.displayImage(account.getHead(), holder.avatarView,BitmapUtils.avatar90DisplayOptions());
				}
				holder.descView.setText(formatAction("","收藏了",bean.getInfoType()));
			}

			holder.nickView2.setVisibility(View.GONE);

			holder.textContainer.setVisibility(View.VISIBLE);
			// Collect rows never show action content or a quoted comment; only the linked item's
			// title and cover are shown.
			holder.contentView.setVisibility(View.GONE);

			holder.actionContainer.setVisibility(View.VISIBLE);
			holder.commentView.setVisibility(View.GONE);

			if (TextUtils.isEmpty(info.getImage())) {
				holder.coverView.setVisibility(View.GONE);
			} else {
				holder.coverView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(info.getImage(), holder.coverView, BitmapUtils.itemIconDisplayOptions());
			}
			
			holder.titleView.setText(info.getTitle());
			break;
		case 4://关注了
			
			// Follow rows name the followed user in nickView2 and make it open that user's
			// profile. They pass type -1, so formatAction adds no noun after "关注了".
			if(uid.equals(currUid)){
				holder.nickView2.setVisibility(View.VISIBLE);
				holder.nickView.setVisibility(View.GONE);
				holder.descView.setText(formatAction("我", "关注了", -1));
				holder.nickView2.setText(destAccount.getNick());
				holder.avatarView.setImageResource(R.drawable.abc_mq_focus_on);
				holder.nickView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserDetailActivity.startWithUser(context, destAccount);
					}
				});
			}else{
				holder.nickView2.setVisibility(View.VISIBLE);
				if(mode == 1){
					holder.avatarView.setImageResource(R.drawable.abc_mq_focus_on);
				}else{
					imageLoader.displayImage(account.getHead(), holder.avatarView,BitmapUtils.avatar90DisplayOptions());
				}
				holder.nickView.setVisibility(View.VISIBLE);
				holder.nickView.setText( account.getNick());
				holder.descView.setText(formatAction("", "关注了", -1));
				// The current user's accountId field is checked against the dest id. When someone
				// else followed the current user, the target is shown as "我" instead of a
				// nickname.
				String dName=LoginManager.getInstance().getCurrentUser().accountId.equals(did)?"我":destAccount.getNick();
				holder.nickView2.setText(dName);
				holder.nickView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserDetailActivity.startWithUser(context, destAccount);
					}
				});
			}
			
			// A follow row has no text or linked item, so both containers and the content and
			// cover views are hidden and only the header line stays.
			holder.textContainer.setVisibility(View.GONE);
			holder.actionContainer.setVisibility(View.GONE);
			holder.contentView.setVisibility(View.GONE);
			holder.coverView.setVisibility(View.GONE);
			break;
		case 5://回复了评论
			if(uid.equals(currUid)){
				holder.nickView.setVisibility(View.GONE);
				holder.descView.setText(formatAction("我", "回复了",  bean.getInfoType()));
				holder.avatarView.setImageResource(R.drawable.abc_mq_wright_a_comment);
			}else{
				holder.nickView.setVisibility(View.VISIBLE);
				if(mode == 1){
					holder.avatarView.setImageResource(R.drawable.abc_mq_wright_a_comment);
				}else{
					imageLoader.displayImage(account.getHead(), holder.avatarView,BitmapUtils.avatar90DisplayOptions());
				}
				holder.nickView.setText( account.getNick());
				holder.descView.setText(formatAction("", "回复了", bean.getInfoType()));
			}
			
			holder.nickView2.setVisibility(View.GONE);
	
			holder.textContainer.setVisibility(View.VISIBLE);
			// The reply text is always shown. The quoted comment below is again credited to the
			// dest account through renderComment.
			holder.contentView.setText(bean.getActionContent());
			holder.contentView.setVisibility(View.VISIBLE);
			
			holder.actionContainer.setVisibility(View.VISIBLE);
			renderComment(holder.commentView, bean, destAccount);
			holder.titleView.setText(bean.getInfo().getTitle());
			
			if (TextUtils.isEmpty(info.getImage())) {
				holder.coverView.setVisibility(View.GONE);
			} else {
				holder.coverView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(info.getImage(), holder.coverView, BitmapUtils.itemIconDisplayOptions());
			}
			break;
		case 6://揭了榜
			if(uid.equals(currUid)){
				holder.nickView.setVisibility(View.GONE);
				holder.descView.setText(formatAction("我", "揭了榜", -1));
				holder.nickView2.setText(account.getNick());
				holder.avatarView.setImageResource(R.drawable.abc_mq_unveil_the_reward);
				holder.nickView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserDetailActivity.startWithUser(context, account);
					}
				});
			}else{
				holder.nickView.setVisibility(View.VISIBLE);
				if(mode == 1){
					holder.avatarView.setImageResource(R.drawable.abc_mq_unveil_the_reward);
				}else{
					imageLoader.displayImage(account.getHead(), holder.avatarView,BitmapUtils.avatar90DisplayOptions());
				}
				holder.nickView.setText(account.getNick());
				holder.descView.setText(formatAction("", "揭了榜", -1));
			}
			
			holder.nickView2.setVisibility(View.GONE);
	
			holder.textContainer.setVisibility(View.VISIBLE);
			// Only null or a zero-length string triggers the fallback text "揭榜理由不公开". Content made
			// only of spaces is shown as is, because no trim is applied here.
			if(bean.getActionContent() != null && !"".equals(bean.getActionContent())){
				holder.commentView.setText(bean.getActionContent());
				holder.contentView.setVisibility(View.VISIBLE);
				holder.contentView.setText(bean.getActionContent());
			}else{
				holder.contentView.setText("揭榜理由不公开");
				holder.contentView.setVisibility(View.VISIBLE);
			}
			
			holder.actionContainer.setVisibility(View.VISIBLE);
			holder.commentView.setVisibility(View.GONE);
			holder.titleView.setText(bean.getInfo().getTitle());
			// This visibility is replaced straight away by the image check below, which alone
			// decides whether the cover shows.
			holder.coverView.setVisibility(View.VISIBLE);
			
			if (TextUtils.isEmpty(info.getImage())) {
				holder.coverView.setVisibility(View.GONE);
			} else {
				holder.coverView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(info.getImage(), holder.coverView, BitmapUtils.itemIconDisplayOptions());
			}
			break;
		case 7://发布
			if(uid.equals(currUid)){
				holder.nickView.setVisibility(View.GONE);
				holder.descView.setText(formatAction("我", "发布", bean.getInfoType()));
				holder.nickView2.setText(account.getNick());
				holder.nickView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserDetailActivity.startWithUser(context, account);
					}
				});
				// The icon is chosen from the bean's info type. Type 55 gets the article icon and
				// type 52 the reward icon. Any other type leaves the avatar as set by earlier
				// code.
				if(bean.getInfoType() == 55){
					holder.avatarView.setImageResource(R.drawable.abc_mq_release_an_article);
				}else if(bean.getInfoType() == 52){
					holder.avatarView.setImageResource(R.drawable.abc_mq_release_an_reward);
				}
			}else{
				if(mode == 1){
					if(bean.getInfoType() == 55){
						holder.avatarView.setImageResource(R.drawable.abc_mq_release_an_article);
					}else if(bean.getInfoType() == 52){
						holder.avatarView.setImageResource(R.drawable.abc_mq_release_an_reward);
					}
				}else{
					imageLoader.displayImage(account.getHead(), holder.avatarView,BitmapUtils.avatar90DisplayOptions());
				}
				holder.nickView.setVisibility(View.VISIBLE);
				holder.nickView.setText( account.getNick());
				holder.descView.setText(formatAction("", "发布", bean.getInfoType()));
				holder.nickView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserDetailActivity.startWithUser(context, account);
					}
				});
			}
			
			// Whatever the branch above did with nickView2, publish rows end with it hidden. Only
			// the actor nickname and the phrase remain in the header.
			holder.nickView2.setVisibility(View.GONE);
			
			holder.textContainer.setVisibility(View.VISIBLE);
			holder.commentView.setText(bean.getActionContent());
			
			holder.actionContainer.setVisibility(View.VISIBLE);
			holder.commentView.setVisibility(View.GONE);
			holder.titleView.setText(bean.getInfo().getTitle());
			holder.contentView.setVisibility(View.GONE);
			if (TextUtils.isEmpty(info.getImage())) {
				holder.coverView.setVisibility(View.GONE);
			} else {
				holder.coverView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(info.getImage(), holder.coverView, BitmapUtils.itemIconDisplayOptions());
			}
			break;
		default:
			break;
		}
		
		// These listeners are set after the switch and replaced on every bind. On a reused row,
		// avatar and nickname taps therefore always open the account of the bean bound last.
		holder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserDetailActivity.startWithUser(context, account);
			}
		});
		
		holder.nickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserDetailActivity.startWithUser(context, account);
			}
		});
		
		// The target screen is picked from the info's own type, not the bean's info type. Types 52
		// and 54 open BangProfileActivity and 55 opens ArticleDetailActivity. Any other type, or a
		// missing info, does nothing.
		holder.actionContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoBean bean2 = bean.getInfo();
				if(bean2 != null){
					Class ctx=null;
					if(bean2.getInfoType()== 52 || bean2.getInfoType()== 54){
						ctx=BangProfileActivity.class;
					}else if(bean2.getInfoType()== 55){// 文章
						ctx=ArticleDetailActivity.class;
					}else{
						return;
					}
					Intent intent = new Intent(context, ctx);
					// The target activity reads the info id under this exact extra key, so both
					// sides must use the same string.
					intent.putExtra("com.way.jihuiduo.EXTRA_INFO2",bean2.getInfoId());
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Fills tv with "nick : comment" when the bean's info has comment content, and hides tv when
	 * that content is null. The nick part is colored and tappable and opens the given user's
	 * profile. An empty comment string still counts as present.
	 */
	private void renderComment(TextView tv,final DynamicBean bean,final User user) {
		if(bean.getInfo().getCommentContent() != null){
			String title = user.getNick();
			// For example, the nick "Ann" and the comment "hi" give "Ann : hi", and both spans
			// below cover characters 0 to 3.
			SpannableStringBuilder sb = new SpannableStringBuilder(title+" : "+bean.getInfo().getCommentContent());
			ForegroundColorSpan titleSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.feed_user_name_color));

			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					UserDetailActivity.startWithUser(context, user);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
					ds.setColor(context.getResources().getColor(R.color.feed_user_name_color));
				}
			};

			// Without a LinkMovementMethod the TextView does not pass taps to the ClickableSpan,
			// and the name would not open the profile.
			tv.setMovementMethod(new LinkMovementMethod());
			// With a null nick the span range is 0 to 0, so no text becomes clickable or colored.
			sb.setSpan(clickableSpan, 0, title != null?title.length():0, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			sb.setSpan(titleSpan, 0, title != null?title.length():0, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv.setText(sb);
			tv.setVisibility(View.VISIBLE);
		}else{
			tv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns nick, act and a noun for the info type joined with nothing between them. A type
	 * outside 51 to 55, such as the -1 passed by follow and reward rows, adds no noun. For
	 * example, "" with "发布" and type 52 gives "发布帖子".
	 */
	public String formatAction(String nick,String act,int type){
		String t="";
		switch(type)
		{
		case 52:
			t="帖子";
			break;
		case 53:
			t="评论";
			break;
		case 55:
			t="文章";
			break;
		case 51:
			t="用户";
			break;
		case 54:
			t="揭榜";
			break;
		}
		return String.format("%s%s%s", nick,act,t);
	}
	
	@Override
	protected View createItemView(ViewGroup parent) {
		View v = inflater.inflate(R.layout.listitem_user_detail_dynamic_all, parent,false);
		DynamicViewHolder holder = new DynamicViewHolder(v);
		v.setTag(holder);
		return v;
	}
	
	/**
	 * Built once per inflated row in createItemView and kept as the view's tag. Each bind then
	 * reuses these lookups instead of calling findViewById again. The field types must match the
	 * layout's views, or the casts fail at inflation time.
	 */
	static class DynamicViewHolder {
		public DynamicViewHolder (View root){
			avatarView = (CircleImageView) root.findViewById(R.id.civ_avatar);
			container = (LinearLayout) root.findViewById(R.id.linearLayout);
			nickView = (TextView) root.findViewById(R.id.tv_user_name);
			nickView2 = (TextView) root.findViewById(R.id.tv_user_name_2);
			descView = (TextView) root.findViewById(R.id.tv_feed_desc);
			timeView = (TextView) root.findViewById(R.id.tv_time);
			
			textContainer = (LinearLayout) root.findViewById(R.id.ll_text_content_container);
			contentView = (EmoticonsTextView) root.findViewById(R.id.tv_feed_content);
			
			actionContainer = (LinearLayout) root.findViewById(R.id.rl_container);
			commentView = (EmoticonsTextView) root.findViewById(R.id.tv_comment_content);
			feedContainer = (LinearLayout) root.findViewById(R.id.rl_feed_content);
			coverView = (ImageView) root.findViewById(R.id.iv_cover);
			titleView = (TextView) root.findViewById(R.id.tv_feed_title);
		}
		
		LinearLayout container;
		CircleImageView avatarView;
		TextView nickView;
		TextView nickView2;
		TextView descView;
		TextView timeView;
		
		LinearLayout textContainer;//文本内容容器
		EmoticonsTextView contentView;
		
		LinearLayout actionContainer;
		EmoticonsTextView commentView;
		LinearLayout feedContainer;
		ImageView coverView;
		TextView titleView;
	}
}
