/*
 * Shows the user's tasks as cards with the creator's avatar and name, a picture, title, latest
 * status, reward and creation time. When a task's show flag is set, the card expands to a nested
 * TaskDetailAdapter timeline. Each clickable view keeps its row position in its tag, and the
 * listeners copy it into clickedPosition. showUserDetail, openApplyTask and openBangProfile then
 * use that position to pick the BangTask. The two open methods start activities for a result with
 * request code 10011, so context must be an Activity. openApplyTask also asks the owning fragment
 * to expand the tapped row.
 */
package com.belvono.help.module.my.task.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvono.help.R;
import com.belvono.help.beans.BangApply;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.BangTask;
import com.belvono.help.beans.BangTaskDescription;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.dialog.UserCardDialog;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.my.task.BaseTaskListFragment;
import com.belvono.help.module.my.task.MyTaskDetailActivity;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.HandyTextView;
import com.belvono.help.views.NestedListView;

import java.text.DecimalFormat;
import java.util.List;

public class TaskProgressAdapter extends ItemAdapter<BangTask> implements OnClickListener {

	/**
	 * Fragment that owns the list; openApplyTask calls it to expand the row that was opened.
	 */
	private BaseTaskListFragment callback;

	/**
	 * Index of the last tapped row. The click listeners write it before calling the handlers, and
	 * showUserDetail reads only this field, not the view's tag.
	 */
	private int clickedPosition;

	public TaskProgressAdapter(Context context, BaseTaskListFragment callback, List<BangTask> list) {
		super(context, list);
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void bindItemView(int position, View convertView) {
		BangInfo info = items.get(position).getBang_info();
		List<BangTaskDescription> childList = items.get(position).getChildList();
		BangTaskDescription record = items.get(position).getRecord();
		BangApply apply = items.get(position).getApply();  // 获取当前申请状态

		// Rows whose BangInfo is null are not bound at all.
		if(info != null) {
			ProgressHolder holder = (ProgressHolder) convertView.getTag();
			BaseUserInfo createUser = info.getCreate_user();
			if(createUser != null) {
				imageLoader.displayImage(createUser.getHead(), holder.avatar, BitmapUtils.avatar105DisplayOptions());
				if(createUser.getNick() != null)
					holder.nameText.setText(createUser.getNick());
			}
			// The picture is the first attached image if there is one, otherwise the creator's
			// avatar, or null when there is no creator.
			if(info.getImage() != null && info.getImage().size() > 0) {
				imageLoader.displayImage(info.getImage().get(0), holder.picture, BitmapUtils.itemIconDisplayOptions());
			}else {
				imageLoader.displayImage(createUser != null ? createUser.getHead() : null, holder.picture, BitmapUtils.itemIconDisplayOptions());
			}
			holder.titleText.setText(info.getTitle());
			if (record != null) {
				holder.latestStatus.setText(record.getType_describe());
			}else {
				holder.latestStatus.setText(" ");
			}


			if(info.getMoney() > 0) {
				holder.rewardMoneyLayout.setVisibility(View.VISIBLE);
				// The amount is divided by 100 and shown with two decimals; for example, 1250
				// gives "12.50". Html.fromHtml turns the font tag into styled text.
				String rewordMoneyStr = String.format("赏金<font >%s</font>元", new DecimalFormat( "######0.00").format(info.getMoney()/100.0));
				holder.rewardText.setText(Html.fromHtml(rewordMoneyStr));
				// A non-empty reward text is shown next to the money, with the joining text
				// between them.
				if(TextUtils.isEmpty(info.getReward())) {
					holder.rewardAndText.setVisibility(View.GONE);
					holder.rewardOtherLayout.setVisibility(View.GONE);
				}else {
					holder.rewardAndText.setVisibility(View.VISIBLE);
					holder.rewardOtherLayout.setVisibility(View.VISIBLE);
					holder.rewardOtherText.setText(info.getReward());
				}
			}else {
				// Without money, the other-reward layout is always shown, even when the reward
				// text is empty.
				holder.rewardOtherLayout.setVisibility(View.VISIBLE);
				holder.rewardMoneyLayout.setVisibility(View.GONE);
				holder.rewardAndText.setVisibility(View.GONE);
				holder.rewardOtherText.setText(info.getReward());
			}

			holder.timeText.setText(TimeUtils.formatTime(info.getCreate_time()));

			if (childList != null) {
				if (items.get(position).getShow()) {
					holder.childListLayout.setVisibility(View.VISIBLE);
					// A new TaskDetailAdapter is built on every bind, using the row's own apply
					// and the three-argument constructor, so its finished flag is false.
					holder.childListView.setAdapter(new TaskDetailAdapter(context, childList, apply));
					holder.detailButton.setBackgroundResource(R.drawable.task_details_bar);
					holder.detailOtherButton.setBackgroundResource(R.drawable.task_bottom_line);
				}else {
					holder.childListLayout.setVisibility(View.GONE);
					holder.detailButton.setBackgroundDrawable(null);
					holder.detailOtherButton.setBackgroundDrawable(null);
				}
			}else {
				holder.childListLayout.setVisibility(View.GONE);
				holder.detailButton.setBackgroundDrawable(null);
				holder.detailOtherButton.setBackgroundDrawable(null);
			}

			holder.latestStatus.setTextColor(context.getResources().getColor(R.color.color_font_main));
			holder.latestStatusHint.setTextColor(context.getResources().getColor(R.color.color_font_main));

			// Views are recycled, so every bind rewrites the position tags; otherwise a tap would
			// act on the row the view last showed.
			holder.rootLayout.setTag(position);
			holder.rootLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the card body or its content area opens the bang profile; tapping
					// the avatar or its cover opens the user card.
					clickedPosition = (Integer) v.getTag();
					TaskProgressAdapter.this.openBangProfile(v);	
				}
			});
			holder.contentLayout.setTag(position);
			holder.contentLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clickedPosition = (Integer) v.getTag();
					TaskProgressAdapter.this.openBangProfile(v);
				}
			});
			holder.avatarCover.setTag(position);
			holder.avatarCover.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clickedPosition = (Integer) v.getTag();
					showUserDetail(v);
				}
			});

			holder.avatar.setTag(position);
			holder.avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clickedPosition = (Integer) v.getTag();
					TaskProgressAdapter.this.showUserDetail(v);
				}
			});
			
			holder.detailButton.setTag(position);
			holder.detailButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the other listeners, the detail buttons leave clickedPosition to
					// openApplyTask, which reads the tag itself.
					openApplyTask(v);
				}
			});
			holder.detailOtherButton.setTag(position);
			holder.detailOtherButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openApplyTask(v);
				}
			});
			// The red dot is hidden on every bind.
			holder.redDot.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected View createItemView() {
		View view = inflater.inflate(R.layout.listitem_task_progress_for_chat, null);
		ProgressHolder holder = new ProgressHolder();

		holder.rootLayout = (RelativeLayout) view.findViewById(R.id.feed_item_layout_root);
		holder.contentLayout = (View) view.findViewById(R.id.feed_item_layout_content);
		holder.avatar = (CircleImageView) view.findViewById(R.id.feed_item_iv_avatar);
		holder.avatarCover = (CircleImageView) view.findViewById(R.id.feed_item_iv_avatar_cover);
		holder.nameText = (HandyTextView) view.findViewById(R.id.feed_item_htv_name);
		holder.timeText = (HandyTextView) view.findViewById(R.id.feed_tv_time);
		holder.picture = (ImageView) view.findViewById(R.id.feed_item_iv_pic);
		holder.arrow = (ImageView) view.findViewById(R.id.id_btn_detail_other_arrow);
		holder.titleText = (HandyTextView) view.findViewById(R.id.feed_item_htv_title);
		holder.contentText = (HandyTextView) view.findViewById(R.id.feed_item_htv_content);

		holder.rewardMoneyLayout = (View) view.findViewById(R.id.feed_tv_reword_money_layout);
		holder.rewardText = (HandyTextView) view.findViewById(R.id.feed_htv_reword);
		holder.rewardAndText = (HandyTextView) view.findViewById(R.id.feed_tv_reword_and_layout);
		holder.rewardOtherLayout = (View) view.findViewById(R.id.feed_tv_reword_other_layout);
		holder.rewardOtherText = (HandyTextView) view.findViewById(R.id.feed_htv_reword_other);

		holder.childListView = (NestedListView) view.findViewById(R.id.id_child_list);
		holder.detailButton = (View) view.findViewById(R.id.id_btn_detail);
		holder.detailOtherButton = (View) view.findViewById(R.id.id_btn_detail_other);
		holder.childListLayout = (View) view.findViewById(R.id.id_child_list_layout);
		holder.latestStatus = (HandyTextView) view.findViewById(R.id.id_latest_status);
		holder.latestStatusHint = (HandyTextView) view.findViewById(R.id.id_latest_status_hint);
		holder.redDot = (ImageView) view.findViewById(R.id.feed_item_iv_red_dot);
		view.setTag(holder);
		return view; 
	}

	class ProgressHolder {
		RelativeLayout rootLayout;
		View contentLayout;
		CircleImageView avatar;
		CircleImageView avatarCover;
		ImageView picture;
		ImageView redDot;
		ImageView arrow;

		HandyTextView nameText;
		HandyTextView timeText;
		HandyTextView titleText;
		HandyTextView rewardText;
		HandyTextView rewardAndText;
		HandyTextView latestStatus;
		HandyTextView latestStatusHint;
		HandyTextView rewardOtherText;
		HandyTextView contentText;
		View rewardMoneyLayout;
		View rewardOtherLayout;

		View detailButton;
		View detailOtherButton;
		View childListLayout;
		NestedListView childListView;

	}

	public void showUserDetail(View v) {
		// Uses clickedPosition, so a caller must set it before calling this method.
		BangInfo info = items.get(clickedPosition).getBang_info();
		if (info != null) {
			UserCardDialog dialog = new UserCardDialog(context, info.getCreate_user());
			dialog.show();
			// The dialog is made cancelable and given its animation style only after show has been
			// called.
			dialog.setCancelable(true);
			dialog.setAnimationStyle(R.style.dialogWindowAnim);
		}
	}

	public void openApplyTask(View v) {
		clickedPosition = (Integer) v.getTag();
		clickedPosition = (Integer) v.getTag();
		// Reads the tapped row from the tag, then sends its bang id as extra 1 and the whole
		// BangTask as extra 2; passing BangTask as an extra requires it to be Serializable or
		// Parcelable.
		BangInfo info = items.get(clickedPosition).getBang_info();
		Intent intent = new Intent(context, MyTaskDetailActivity.class);
		//帖子id
		intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", info.getBang_id());
		//任务信息
		intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", items.get(clickedPosition));
		((Activity) context).startActivityForResult(intent, 10011);
		// Runs after the activity is started, so the fragment expands the row that was just
		// opened.
		callback.expandItemSilently(clickedPosition);
	}
	
	/**
	 * Sends the whole BangInfo as extra 1, and uses the same request code as openApplyTask.
	 */
	public void openBangProfile(View v){
		clickedPosition = (Integer) v.getTag();
		BangInfo info = items.get(clickedPosition).getBang_info();
		Intent intent = new Intent(context, BangProfileActivity.class);
		intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", info);
		((Activity) context).startActivityForResult(intent,10011);
	}

}
