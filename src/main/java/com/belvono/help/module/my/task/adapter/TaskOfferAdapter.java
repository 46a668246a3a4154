package com.belvono.help.module.my.task.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.BangTask;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.im.v2.bean.NotifyMessage;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.module.my.task.BaseTaskListFragment;
import com.belvono.help.module.tiezi.activity.BangApplyMeListActivity;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.HandyTextView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Lists the current user's own posts, with counts, a reward summary and a red dot for unread apply
 * notifications.
 */
public class TaskOfferAdapter extends ItemAdapter<BangTask> implements OnClickListener {

	private BaseTaskListFragment callback;

	private int clickedPosition;

	public TaskOfferAdapter(Context context, BaseTaskListFragment callback, List<BangTask> list) {
		super(context, list);
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void bindItemView(int position, View convertView) {
		BangInfo info = items.get(position).getBang_info();

		if(info != null) {
			final OfferHolder holder = (OfferHolder) convertView.getTag();
			BaseUserInfo createUser = info.getCreate_user();
			if(createUser != null) {
				imageLoader.displayImage(createUser.getHead(), holder.avatar, BitmapUtils.avatar105DisplayOptions());
				if(createUser.getNick() != null)
					holder.nameText.setText(createUser.getNick());
			}
			// Picture fallback order: the first post image, then the creator's avatar if it is
			// non-empty, and otherwise the picture is hidden.
			if(info.getImage() != null && info.getImage().size() > 0) {
				holder.picture.setVisibility(View.VISIBLE);
				imageLoader.displayImage(info.getImage().get(0), holder.picture, BitmapUtils.itemIconDisplayOptions());
			}else if(createUser != null && !TextUtils.isEmpty(createUser.getHead())){ 
				holder.picture.setVisibility(View.VISIBLE);
				imageLoader.displayImage(createUser.getHead(), holder.picture, BitmapUtils.itemIconDisplayOptions());

			}else{
				holder.picture.setVisibility(View.GONE);
			}
			holder.titleText.setText(info.getTitle());
			holder.contentText.setText(info.getContent());
			if(info.getMoney() > 0) {
				holder.rewardText.setVisibility(View.VISIBLE);
				// The money is in hundredths. For example, 1250 is shown as "12.50".
				String rewordMoneyStr = String.format("赏金<font >%s</font>元", new DecimalFormat( "######0.00").format(info.getMoney()/100.0));
				holder.rewardText.setText(Html.fromHtml(rewordMoneyStr));
				if(TextUtils.isEmpty(info.getReward())) {
					holder.rewardAndText.setVisibility(View.GONE);
					holder.rewardOtherText.setVisibility(View.GONE);
				}else {
					holder.rewardAndText.setVisibility(View.VISIBLE);
					holder.rewardOtherText.setVisibility(View.VISIBLE);
					holder.rewardOtherText.setText(info.getReward());
				}
			}else {
				holder.rewardOtherText.setVisibility(View.VISIBLE);
				holder.rewardText.setVisibility(View.GONE);
				holder.rewardAndText.setVisibility(View.GONE);
				holder.rewardOtherText.setText(info.getReward());
			}
			// Joining with "" turns the count into text instead of passing a number to setText,
			// where an int would be taken as a resource id.
			holder.commentCountText.setText(info.getComment_num() + "");
			holder.applyText.setText(info.getWait_num() + "");

			// Red dot when a notification exists for this bang
			boolean hasNotify = false;
			if (callback.getNotifyMessages() != null)
				for (NotifyMessage notify : callback.getNotifyMessages()) {
					// A notification belongs to this row when its rewardId equals the bang id.
					// Both branches below set the drawable because row views are reused.
					if (info.getBang_id().equals(notify.rewardId)) {
						hasNotify = true;
						break;
					}
				}
			
			if (hasNotify) {
				holder.allApplyText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.round_for_red_dot), null);
			}else {
				holder.allApplyText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			


			holder.contentLayout.setTag(position);
			holder.contentLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clickedPosition = (Integer) v.getTag();
					TaskOfferAdapter.this.openBangProfile(v);
				}
			});
			
			// The user's own post shows no profile link on the avatar or name. setClickable(false)
			// blocks taps even if a listener from a reused row is still attached.
			if (createUser != null && !createUser.getId().equals(LoginManager.getInstance().getCurrentUser().getId())) {
				bindAvatarClick(holder.nameText, position);
				bindAvatarClick(holder.avatar, position);
			}else {
				holder.avatar.setClickable(false);
				holder.nameText.setClickable(false);
			}
		
			
			holder.allApplyText.setTag(position);
			holder.allApplyText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TaskOfferAdapter.this.openApplyList(v);
					
					// Drop this bang's notification and hide its red dot
					List<NotifyMessage> notifyMessages = callback.getNotifyMessages(); 
					if (notifyMessages != null && notifyMessages.size() > 0) {
						// Looks up the bang id by the tag's position at click time, not the one
						// captured at bind time.
						String clickedRewardId = items.get((Integer)v.getTag()).getBang_info().getBang_id();
						for (NotifyMessage notify : notifyMessages) {
							// Removes the entry from the fragment's own list, so later binds no
							// longer show the dot. The break is required because removing an
							// element while a for-each loop continues would throw
							// ConcurrentModificationException. Only the first match is removed, so
							// any duplicate would bring the dot back on the next bind.
							if (notify.rewardId.equals(clickedRewardId)) {
								notifyMessages.remove(notify);
								break;
							}
						}
					}
					
					
					// holder is final so that the dot can be cleared right away without rebinding
					// the row.
					holder.allApplyText.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
				}
				
			});
		}
	}
	
	private void bindAvatarClick(View view, int position) {
		view.setTag(position);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedPosition = (Integer) v.getTag();
				showUserDetail(v);
			}
		});
	}
	

	@Override
	protected View createItemView() {
		View view = inflater.inflate(R.layout.listitem_task_offer, null);
		OfferHolder holder = new OfferHolder();
		holder.rootLayout = (View) view.findViewById(R.id.feed_item_layout_root);
		holder.contentLayout = (View) view.findViewById(R.id.feed_item_layout_content);
		holder.avatar = (CircleImageView) view.findViewById(R.id.feed_item_iv_avatar);
		holder.nameText = (HandyTextView) view.findViewById(R.id.feed_item_htv_name);
		holder.timeText = (HandyTextView) view.findViewById(R.id.feed_tv_time);
		holder.picture = (ImageView) view.findViewById(R.id.feed_item_iv_pic);
		holder.titleText = (HandyTextView) view.findViewById(R.id.feed_item_htv_title);
		holder.contentText = (HandyTextView) view.findViewById(R.id.feed_item_htv_content);

		holder.rewardText = (HandyTextView) view.findViewById(R.id.feed_htv_reword);
		holder.rewardAndText = (HandyTextView) view.findViewById(R.id.feed_tv_reword_and_layout);
		holder.rewardOtherText = (HandyTextView) view.findViewById(R.id.feed_htv_reword_other);

		holder.applyText = (HandyTextView) view.findViewById(R.id.feed_item_htv_apply);
		holder.commentCountText = (HandyTextView) view.findViewById(R.id.feed_item_htv_comment_count);

		holder.allApplyText = (TextView) view.findViewById(R.id.id_btn_all_apply);


		view.setTag(holder);
		return view; 
	}

	class OfferHolder {
		View rootLayout;
		View contentLayout;
		CircleImageView avatar;
		ImageView picture;

		HandyTextView nameText;
		HandyTextView timeText;
		HandyTextView titleText;
		HandyTextView rewardText;
		HandyTextView rewardAndText;
		HandyTextView rewardOtherText;

		HandyTextView contentText;
		HandyTextView applyText;
		HandyTextView commentCountText;

		TextView allApplyText;
	}

	public void showUserDetail(View v) {
		BangInfo info = items.get(clickedPosition).getBang_info();
		if (info != null) {
			// Opens the creator's profile by accountId.
			UserDetailActivity.startWithUserId(context, info.getCreate_user().accountId);
		}
	}

	public void openApplyList(View v) {
		clickedPosition = (Integer) v.getTag();
		BangInfo info = items.get(clickedPosition).getBang_info();
		if (info != null) {
			BangApplyMeListActivity.launch(context, info.getBang_id());
		}
	}

	public void openBangProfile(View v){
		clickedPosition = (Integer) v.getTag();
		BangInfo info = items.get(clickedPosition).getBang_info();
		Intent intent = new Intent(context, BangProfileActivity.class);
		// The same request code, 10011, is used as in TaskProgressAdapter.
		intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", info);
		((Activity) context).startActivityForResult(intent, 10011);
	}
}
