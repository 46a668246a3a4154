/*
 * Shows tasks as list rows: each row gets the creator's avatar and nick, an icon, a title, a text,
 * a reward line, a time and an optional nested list of child entries. createItemView inflates the
 * row and stores a TaskOverViewHolder as its tag, and bindItemView later reads that tag to fill
 * the row for one BangTask. Click listeners write the tapped row's position into selectedPosition,
 * and the open* methods read it to pick the task whose screen they start.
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

/**
 * Position of the row last tapped. The user-detail path sets it before calling openUserDetail,
 * which reads it instead of the view tag.
 */
public class TaskOverAdapter extends ItemAdapter<BangTask> implements OnClickListener {
	
	private int selectedPosition;

	private boolean showDetail;
	
	private BaseTaskListFragment callback;
	
	/**
	 * showDetail is only passed on to each TaskDetailAdapter built for a row's child list.
	 */
	public TaskOverAdapter(Context context ,BaseTaskListFragment callback ,List<BangTask> items ,boolean showDetail){
		super(context, items);
		this.showDetail = showDetail;
		this.callback = callback;
	}
	
	@Override
	protected void bindItemView(int position, View view) {
		// Nothing in the row is bound when the task has no BangInfo.
		final BangInfo bang_info = items.get(position).getBang_info();
		List<BangTaskDescription> childList = items.get(position).getChildList();
		BangApply apply = items.get(position).getApply();
		BangTaskDescription record = items.get(position).getRecord();
		if (bang_info == null) {
			return;
		}
		// The holder was attached by createItemView, so this cast holds only for views made by
		// this adapter.
		final TaskOverViewHolder holder = (TaskOverViewHolder)view.getTag();
		BaseUserInfo bui = bang_info.getCreate_user();
    	if(bui != null){
    		imageLoader.displayImage(bui.getHead(), holder.avatar,BitmapUtils.avatar105DisplayOptions());
    		if(bui.getNick() != null){
    			// A null nick leaves the name view's text unchanged.
    			holder.name.setText(bui.getNick());
    		}
    	}
    	//设置帮.图标
    	List<String> head =  bang_info.getImage();
    	// Icon choice: the bang's first image if it has any, otherwise the creator's head if it is
    	// non-empty, otherwise the icon is hidden.
    	if(head !=null && head.size()>0){
    		holder.pic.setVisibility(View.VISIBLE);
    		imageLoader.displayImage(head.get(0), holder.pic,BitmapUtils.itemIconDisplayOptions());
    	}else if(bui != null && !TextUtils.isEmpty(bui.getHead())){
    		holder.pic.setVisibility(View.VISIBLE);
    		imageLoader.displayImage(bui.getHead(), holder.pic,BitmapUtils.itemIconDisplayOptions());
    	}else{
    		holder.pic.setVisibility(View.GONE);
    	}
		holder.title.setText(bang_info.getTitle());
		// The record's type description, when present, is shown in place of the bang's own
		// content.
		if(record!=null){
			String description=record.getType_describe();
			holder.content.setText(description);
		}else{
			holder.content.setText(bang_info.getContent());
		}
		
		//赏金和附加奖励
		if (bang_info.getMoney() > 0) {
			
			holder.rewardMoneyLayout.setVisibility(View.VISIBLE);
			// The pattern keeps at least one integer digit and exactly two decimals. Money is
			// divided by 100 first, so a value of 1250 shows as 12.50 and a value of 5 shows as
			// 0.05.
			DecimalFormat df = new DecimalFormat("######0.00");
			StringBuilder sbMoneyHTML = new StringBuilder();
			sbMoneyHTML.append("赏金<font >%s</font>元");
			String strHTML = String.format(sbMoneyHTML.toString(), df.format(bang_info.getMoney() / 100.0));
			// Html.fromHtml turns the font tag into styled text instead of showing it literally.
			holder.rewardMoney.setText(Html.fromHtml(strHTML));
			
			
			if (TextUtils.isEmpty(bang_info.getReward())) { //没有其他的附加奖励
				holder.rewardAnd.setVisibility(View.GONE);
				holder.rewardOtherLayout.setVisibility(View.GONE);
			} else {
				holder.rewardAnd.setVisibility(View.VISIBLE);
				holder.rewardOtherLayout.setVisibility(View.VISIBLE);
				holder.rewardOther.setText(bang_info.getReward());
			}
		} else {
			
			
			// With no money the extra-reward text is shown even when it is empty, and the money
			// part and the joining word are hidden.
			holder.rewardOtherLayout.setVisibility(View.VISIBLE);
			
			holder.rewardMoneyLayout.setVisibility(View.GONE);
			
			holder.rewardAnd.setVisibility(View.GONE);
			holder.rewardOther.setText(bang_info.getReward());
		}
		
		holder.time.setText(TimeUtils.formatTime(bang_info.getCreate_time()));
		
		// The child list opens only when the task has children and its show flag is set. A fresh
		// TaskDetailAdapter is built on every bind, and the two buttons get bar and line
		// backgrounds. When the list is closed, those backgrounds are cleared.
		if(childList != null && items.get(position).getShow()){
			
			holder.childListLayout.setVisibility(View.VISIBLE);
			
			TaskDetailAdapter taskDetailAdapter = new TaskDetailAdapter(context ,childList ,apply ,showDetail);
			holder.childListView.setAdapter(taskDetailAdapter);
			holder.detailButton.setBackgroundResource(R.drawable.task_details_bar);
			holder.detailOtherButton.setBackgroundResource(R.drawable.task_bottom_line);
		}else{
			
			holder.childListLayout.setVisibility(View.GONE);		

            holder.detailButton.setBackgroundDrawable(null);
            holder.detailOtherButton.setBackgroundDrawable(null);
		}
		
		// Rows are recycled, so the position is stored as a tag on each bind and read back in the
		// listener.
		holder.contentLayout.setTag(position);
		holder.contentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedPosition = (Integer) v.getTag();
				openBangProfile(v);
			}
		});
		
		
		
		// Name and avatar open the creator's profile only when the creator is not the logged-in
		// user. Both getId() values must be non-null for this comparison.
		if(bui != null && !bui.getId().equals(LoginManager.getInstance().getCurrentUser().getId())){
			setupClick(holder.name,position);
			setupClick(holder.avatar,position);
			setupClick(holder.avatarCover,position);
		}else{
			// For the user's own tasks these views stop responding to taps, including listeners
			// left from an earlier bind.
			holder.avatarCover.setClickable(false);
			holder.avatar.setClickable(false);
			holder.name.setClickable(false);
		}
		holder.detailButton.setTag(position);
		holder.detailButton.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			openTaskDetail(v);
			
		}
	});
		// Both detail buttons lead to the same task-detail screen.
		holder.detailOtherButton.setTag(position);
		holder.detailOtherButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openTaskDetail(v);
			}
		});
		
		holder.redDot.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Tags the view with the row position and records it in selectedPosition on tap, because
	 * openUserDetail reads only that field.
	 */
	private void setupClick(View v ,int position){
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
		
		// The view is inflated with no parent here, and the list view attaches it later.
		View view = inflater.inflate(R.layout.listitem_task_over, null);
		
		TaskOverViewHolder holder = new TaskOverViewHolder();
		holder.rootLayout = (RelativeLayout) view.findViewById(R.id.feed_item_layout_root);
		holder.contentLayout = view.findViewById(R.id.feed_item_layout_content);
		holder.avatar = (CircleImageView) view.findViewById(R.id.feed_item_iv_avatar);
		holder.avatarCover = (CircleImageView) view.findViewById(R.id.feed_item_iv_avatar_cover);
		
		holder.name = (HandyTextView) view.findViewById(R.id.feed_item_htv_name);
		holder.time = (HandyTextView) view.findViewById(R.id.feed_tv_time);
		
		holder.pic = (ImageView) view.findViewById(R.id.feed_item_iv_pic);
		holder.title = (HandyTextView) view.findViewById(R.id.feed_item_htv_title);
		holder.content = (HandyTextView) view.findViewById(R.id.feed_item_htv_content);
		//提现金额和附加奖励
		holder.rewardMoneyLayout = view.findViewById(R.id.feed_tv_reword_money_layout);
		holder.rewardMoney = (HandyTextView) view.findViewById(R.id.feed_htv_reword);
		holder.rewardAnd = (HandyTextView) view.findViewById(R.id.feed_tv_reword_and_layout);
		holder.rewardOtherLayout = view.findViewById(R.id.feed_tv_reword_other_layout);
		holder.rewardOther = (HandyTextView) view.findViewById(R.id.feed_htv_reword_other);
		
		holder.detailOtherArrow = (ImageView) view.findViewById(R.id.id_btn_detail_other_arrow);
		holder.detailButton = (View) view.findViewById(R.id.id_btn_detail);
		
		holder.detailOtherButton = (View) view.findViewById(R.id.id_btn_detail_other);
		
		holder.childListView = (NestedListView) view.findViewById(R.id.id_child_list);
		holder.childListLayout = (View) view.findViewById(R.id.id_child_list_layout);
		holder.redDot = (ImageView) view.findViewById(R.id.feed_item_iv_red_dot);
		
		// bindItemView relies on this tag to find the row's views without repeated lookups.
		view.setTag(holder);
		return view;
	}
	
	class TaskOverViewHolder{
		RelativeLayout rootLayout ;
		View contentLayout;
		CircleImageView avatar;
		CircleImageView avatarCover;
		
		ImageView pic;
		ImageView detailOtherArrow;
		ImageView redDot;
		
		//content view
		HandyTextView name;
		HandyTextView time;
		
		HandyTextView title;
		HandyTextView rewardMoney;
		HandyTextView rewardAnd;
		HandyTextView rewardOther;
		HandyTextView content;
		
		//button view
		View detailButton;
		View detailOtherButton;
		View rewardOtherLayout;
		View rewardMoneyLayout;
		
		//detail list
		NestedListView childListView;
		View childListLayout;
	}
	
	public void openUserDetail(View view){
		// Uses selectedPosition, so it must be called after a tap handler has set it. It repeats
		// the current-user check and does nothing for the user's own tasks.
		BangInfo bang_info = items.get(selectedPosition).getBang_info();
	  	if(bang_info != null){
	  		if(bang_info.getCreate_user().getId().equals(LoginManager.getInstance().getCurrentUser().getId()))
	  			return;
	  		UserDetailActivity.startWithUserId(context,bang_info.getCreate_user().accountId);
	  	}
	}
	
	public void openBangProfile(View view){
		 // The whole BangInfo travels as an extra, and the cast requires the adapter's context to
		 // be an Activity.
		 selectedPosition = (Integer) view.getTag();
         BangInfo bang_info = items.get(selectedPosition).getBang_info();
         Intent intent = new Intent(context, BangProfileActivity.class);
         intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", bang_info);
         ((Activity) context).startActivityForResult(intent, 10011);
	}

	/**
	 * 打开帮详情页
	 * @param view
	 */
	public void openTaskDetail(View view) {
       // Sends the bang id, the full BangTask and a true flag under three extras. It shares
       // request code 10011 with the profile screen.
       selectedPosition = (Integer) view.getTag();
       BangInfo bang_info = items.get(selectedPosition).getBang_info();
       Intent intent = new Intent(context, MyTaskDetailActivity.class);
       intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", bang_info.getBang_id());
       intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", items.get(selectedPosition));
       intent.putExtra("com.way.jihuiduo.EXTRA_INFO3", true);
       ((Activity) context).startActivityForResult(intent, 10011);
	}

}
