/*
 * Lists tasks in progress and binds the same row content as the over list: creator, icon, title,
 * reward, time and an optional child list. Each row also gets a latest-status line and a chat
 * button. createItemView stores a TaskProgressViewHolder in the row's tag, and bindItemView reads
 * it back. The status line is colored red when the fragment callback's notify messages contain the
 * bang's id, and gray otherwise. Tap handlers record the row position in selectedPosition before
 * the open* methods start profile, user-detail, task-detail or chat screens. openTaskDetail also
 * asks the callback to expand that item.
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
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.im.v2.JHDChatActivity;
import com.belvono.help.module.im.v2.bean.NotifyMessage;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.UserDetailActivity;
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

public class TaskProgressAdapter2 extends ItemAdapter<BangTask> implements
		OnClickListener {

	/**
	 * Position of the last tapped row, written by tap handlers and read by openUserDetail.
	 */
	private int selectedPosition;
	private BaseTaskListFragment callback;

	public TaskProgressAdapter2(Context context,
			BaseTaskListFragment callback, List<BangTask> items) {
		super(context, items);
		this.callback = callback;
	}

	@Override
	protected void bindItemView(final int position, View view) {
		BangInfo bang_info = items.get(position).getBang_info();
		List<BangTaskDescription> childList = items.get(position)
				.getChildList();
		BangTaskDescription record = items.get(position).getRecord();
		BangApply apply = items.get(position).getApply();
		callback.getNotifyMessages();

		// A task without BangInfo leaves its row unbound.
		if (bang_info == null) {
			return;
		}
		// Valid only for views created by createItemView, which set this tag.
		final TaskProgressViewHolder holder = (TaskProgressViewHolder) view
				.getTag();

		BaseUserInfo bui = bang_info.getCreate_user();
		if (bui != null) {
			imageLoader.displayImage(bui.getHead(), holder.avatar,
					BitmapUtils.avatar105DisplayOptions());
			if (bui.getNick() != null) {
				holder.name.setText(bui.getNick());
			}
		}
		// 设置帮图标
		List<String> head = bang_info.getImage();
		// Icon falls back from the bang's first image to the creator's non-empty head, and is
		// hidden if neither exists.
		if (head != null && head.size() > 0) {
			holder.pic.setVisibility(View.VISIBLE);
			imageLoader.displayImage(head.get(0), holder.pic,
					BitmapUtils.itemIconDisplayOptions());
		} else if (bui != null && !TextUtils.isEmpty(bui.getHead())) {
			holder.pic.setVisibility(View.VISIBLE);
			imageLoader.displayImage(bui.getHead(), holder.pic,
					BitmapUtils.itemIconDisplayOptions());
		} else {
			holder.pic.setVisibility(View.GONE);
		}

		holder.title.setText(bang_info.getTitle());

		//setup description 
		if (record != null) {
			String description = record.getType_describe();
			holder.latestStatus.setText(description);
		} else {
			// Cleared explicitly so a recycled row does not keep the status text of the task it
			// showed before.
			holder.latestStatus.setText("");		
		}
		int colorRes;
		

		if (bang_info.getMoney() > 0) {
			holder.rewardMoneyLayout.setVisibility(View.VISIBLE);

			// Money is divided by 100 and formatted to two decimals, so 1250 becomes 12.50 and 0
			// never reaches this branch.
			DecimalFormat df = new DecimalFormat("######0.00");
			StringBuilder sbMoneyHTML = new StringBuilder();
			sbMoneyHTML.append("赏金<font>%s</font>元");
			String str =String.format(sbMoneyHTML.toString(), df.format(bang_info.getMoney() / 100.0));
			holder.rewardMoney.setText(Html.fromHtml(str));
			
			if (TextUtils.isEmpty(bang_info.getReward())) {
				holder.rewardAnd.setVisibility(View.GONE);
				holder.rewardOtherLayout.setVisibility(View.GONE);
			} else {
				holder.rewardAnd.setVisibility(View.VISIBLE);
				holder.rewardOtherLayout.setVisibility(View.VISIBLE);
				holder.rewardOther.setText(bang_info.getReward());
			}
		} else {

			// With no money only the extra-reward layout shows, even if its text is empty.
			holder.rewardOtherLayout.setVisibility(View.VISIBLE);

			holder.rewardMoneyLayout.setVisibility(View.GONE);

			holder.rewardAnd.setVisibility(View.GONE);
			holder.rewardOther.setText(bang_info.getReward());
		}

		holder.time.setText(TimeUtils.formatTime(bang_info.getCreate_time()));
		//setup latest status
		boolean isFound = false;
		// Search stops at the first notify message whose rewardId equals this bang's id. An empty
		// message list leaves the row gray. getBang_id() must be non-null here.
		for(NotifyMessage entry : callback.getNotifyMessages()){
			if(bang_info.getBang_id().equals(entry.rewardId)){
				isFound = true;
				break;
			}
		}
		
		if(isFound){
			colorRes=R.color.color_font_red_for_task;
		}else{
			colorRes = R.color.color_font_sub_gray;
		}
		
		// The status text and its hint always share one color.
		holder.latestStatus.setTextColor(context.getResources().getColor(colorRes));
		holder.latestStatusHint.setTextColor(context.getResources().getColor(colorRes));

		// Opens the child list only when children exist and the show flag is set. Each bind builds
		// a new TaskDetailAdapter, and the two button backgrounds change with the list's state.
		if (childList != null && items.get(position).getShow()) {
			holder.childListLayout.setVisibility(View.VISIBLE);
			TaskDetailAdapter taskDetailAdapter = new TaskDetailAdapter(
					context, childList, apply);
			holder.childListView.setAdapter(taskDetailAdapter);
			holder.detailLayout.setBackgroundResource(R.drawable.task_details_bar);
			holder.chatLayout.setBackgroundResource(R.drawable.task_bottom_line);
		} else {
			holder.childListLayout.setVisibility(View.GONE);
			holder.detailLayout.setBackgroundDrawable(null);
			holder.chatLayout.setBackgroundDrawable(null);
		}

		holder.contentLayout.setTag(position);
		holder.contentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedPosition = (Integer) v.getTag();
				openBangProfile(v);
			}
		});

		holder.avatarCover.setTag(position);

		// Profile taps are wired only for other users' tasks. getId() of both users must be
		// non-null.
		if (bui != null && !bui.getId()
				.equals(LoginManager.getInstance().getCurrentUser().getId())) {
			setupClick(holder.name, position);
			setupClick(holder.avatar, position);
			setupClick(holder.avatarCover, position);
		} else {
			// Turns off taps for the user's own tasks, including listeners set on an earlier bind
			// of this recycled view.
			holder.avatarCover.setClickable(false);
			holder.avatar.setClickable(false);
			holder.name.setClickable(false);
		}

		holder.detailLayout.setTag(position);
		holder.detailLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The status is turned gray as soon as detail is opened, without waiting for the
				// list to rebind.
				openTaskDetail(v);
				holder.latestStatus.setTextColor(context.getResources().getColor(
						R.color.color_font_sub_gray));
				holder.latestStatusHint.setTextColor(context.getResources().getColor(
						R.color.color_font_sub_gray));
			}
		});
		holder.chatLayout.setTag(position);
		holder.chatLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openChat(v);

			}
		});

		holder.redDot.setVisibility(View.INVISIBLE);
	}

	/**
	 * Stores the position and copies it into selectedPosition on tap, which is the field
	 * openUserDetail reads.
	 */
	private void setupClick(View v, int position) {
		v.setTag(position);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedPosition = (Integer) v.getTag();
				openUserDetail(v);
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected View createItemView() {

		// Inflated without a parent, and the list attaches it when the row is shown.
		View view = inflater.inflate(R.layout.listitem_task_progress, null);

		TaskProgressViewHolder holder = new TaskProgressViewHolder();
		holder.rootLayout = (RelativeLayout) view
				.findViewById(R.id.feed_item_layout_root);
		holder.contentLayout = view.findViewById(R.id.feed_item_layout_content);
		holder.avatar = (CircleImageView) view
				.findViewById(R.id.feed_item_iv_avatar);
		holder.avatarCover = (CircleImageView) view
				.findViewById(R.id.feed_item_iv_avatar_cover);

		holder.name = (HandyTextView) view.findViewById(R.id.feed_item_htv_name);
		holder.time = (HandyTextView) view.findViewById(R.id.feed_tv_time);

		holder.pic = (ImageView) view.findViewById(R.id.feed_item_iv_pic);
		holder.title = (HandyTextView) view.findViewById(R.id.feed_item_htv_title);
		holder.content = (HandyTextView) view
				.findViewById(R.id.feed_item_htv_content);
		holder.rewardMoneyLayout = view.findViewById(R.id.feed_tv_reword_money_layout);
		holder.rewardMoney = (HandyTextView) view.findViewById(R.id.feed_htv_reword);
		holder.rewardAnd = (HandyTextView) view
				.findViewById(R.id.feed_tv_reword_and_layout);
		holder.rewardOtherLayout = view.findViewById(R.id.feed_tv_reword_other_layout);
		holder.rewardOther = (HandyTextView) view.findViewById(R.id.feed_htv_reword_other);
		holder.childListView = (NestedListView) view.findViewById(R.id.id_child_list);

		holder.detailLayout = (View) view.findViewById(R.id.id_btn_detail_layout);
		holder.chatLayout = (View) view.findViewById(R.id.id_btn_chat_layout);
		holder.childListLayout = (View) view.findViewById(R.id.id_child_list_layout);

		holder.latestStatus = (HandyTextView) view.findViewById(R.id.id_latest_status);
		holder.latestStatusHint = (HandyTextView) view.findViewById(R.id.id_latest_status_hint);

		holder.redDot = (ImageView) view.findViewById(R.id.feed_item_iv_red_dot);

		view.setTag(holder);
		return view;
	}

	class TaskProgressViewHolder {
		RelativeLayout rootLayout;
		View contentLayout;
		CircleImageView avatar; // 原头像
		CircleImageView avatarCover;
		ImageView pic;
		ImageView redDot;
		HandyTextView name;
		HandyTextView time;
		HandyTextView title;
		HandyTextView rewardMoney;
		HandyTextView rewardAnd;
		HandyTextView rewardOther;
		HandyTextView content;
		HandyTextView latestStatus;
		HandyTextView latestStatusHint;
		View rewardOtherLayout;
		View rewardMoneyLayout;
		View detailLayout;
		View chatLayout;
		View childListLayout;
		NestedListView childListView;
	}

	public void openUserDetail(View view) {
		// No current-user check here. It relies on bindItemView wiring these taps only for other
		// creators, and it passes the full BaseUserInfo.
		BangInfo bang_info = items.get(selectedPosition).getBang_info();
		if (bang_info != null) {
			UserDetailActivity.startWithBaseUser(context,
					bang_info.getCreate_user());
		}
	}

	public void openTaskDetail(View view) {
		// The cast to Activity requires the adapter to be built with an Activity context. Request
		// code 10011 is shared with openBangProfile.
		selectedPosition = (Integer) view.getTag();
		BangInfo bang_info = items.get(selectedPosition).getBang_info();
		Intent intent = new Intent(context, MyTaskDetailActivity.class);
		intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", bang_info.getBang_id());
		intent.putExtra("com.way.jihuiduo.EXTRA_INFO2",
				items.get(selectedPosition));
		((Activity) context).startActivityForResult(intent,
				10011);
		// Runs after the detail screen is started, with the position just read from the tag.
		callback.expandItemSilently(selectedPosition);
	}

	public void openChat(View view) {
		selectedPosition = (Integer) view.getTag();
		BangInfo bang_info = items.get(selectedPosition).getBang_info();
		BangApply apply = items.get(selectedPosition).getApply();
		// When the logged-in user created the bang, the chat opens with the applicant, so apply
		// and its apply user must be non-null. Otherwise the chat opens with the creator. The ""
		// prefix turns the id into a String.
		if (bang_info.getCreate_user().getId()
				.equals(LoginManager.getInstance().getCurrentUser().getId())) {

			JHDChatActivity.start4(context, "" + apply.getApply_user().getId(), apply
					.getApply_user().nick, apply.getApply_user().avatar,
					1);
		} else {

			JHDChatActivity.start4(context, "" + bang_info.getCreate_user().getId(),
					bang_info.getCreate_user().nick, bang_info.getCreate_user()
							.avatar, 1);
		}
	}

	public void openBangProfile(View view) {
		// The position comes from the tag again, so this works whether or not the caller already
		// set selectedPosition.
		selectedPosition = (Integer) view.getTag();
		BangInfo bang_info = items.get(selectedPosition).getBang_info();
		Intent intent = new Intent(context, BangProfileActivity.class);
		intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", bang_info);
		((Activity) context).startActivityForResult(intent,
				10011);
	}

}
