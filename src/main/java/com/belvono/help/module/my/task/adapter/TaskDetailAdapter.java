/*
 * Draws a task's progress records as a vertical timeline, one row per BangTaskDescription, with
 * the first row highlighted as the current step and later rows drawn as grey dots. The first row's
 * colours, arrow and click action depend on getTaskState, which maps the apply's status and
 * whether the logged-in user is the applicant to one of three state codes. bindOpenAction checks
 * that state again at click time to choose which activity to open. bindItemView reads the holder
 * that createItemView stored in the view's tag, so it only works on views built by createItemView.
 */
package com.belvono.help.module.my.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.belvono.help.R;
import com.belvono.help.beans.BangApply;
import com.belvono.help.beans.BangTaskDescription;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.module.tiezi.activity.BangTaskActivity;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.views.HandyTextView;

import java.util.List;

public class TaskDetailAdapter extends ItemAdapter<BangTaskDescription> implements OnClickListener {

	private BangApply apply;
	/**
	 * When true, the first row uses the finished style, its arrow is hidden and no click action is
	 * bound; the three-argument constructor leaves it false.
	 */
	private boolean finished;

	public TaskDetailAdapter(Context context, List<BangTaskDescription> list, BangApply apply, boolean finished) {
		super(context, list);
		this.finished = finished;
		this.apply = apply;
	}
	
	public TaskDetailAdapter(Context context, List<BangTaskDescription> list, BangApply apply) {
		super(context, list);
		this.apply = apply;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * The apply feeds both getTaskState and the click handler, so notifyDataSetChanged rebinds the
	 * rows and the first row's style follows the new status.
	 */
	public void setApply(BangApply apply) {
		this.apply = apply;
		notifyDataSetChanged();
	}

	@Override
	protected void bindItemView(int position, View convertView) {
		BangTaskDescription info = items.get(position);

		if(info != null) {
			TaskDetailHolder holder = (TaskDetailHolder) convertView.getTag();
			holder.contentText.setText(info.getType_describe());
			holder.timeText.setText(TimeUtils.formatTime(info.getCreate_Time()));

			// The first row is the head of the timeline, so it has no connector line above its
			// dot.
			if(position == 0) {
				holder.arrow.setVisibility(View.VISIBLE);
				holder.topLine.setVisibility(View.GONE);
				
				if (finished) {
					holder.progressBar.setBackgroundResource(R.drawable.task_progressbar_finished);
					holder.contentText.setTextColor(context.getResources().getColor(R.color.color_font_title));
					holder.timeText.setTextColor(context.getResources().getColor(R.color.color_font_title));
					// INVISIBLE rather than GONE keeps the arrow's space, so the row layout keeps
					// its width.
					holder.arrow.setVisibility(View.INVISIBLE);
				}else {
					holder.arrow.setImageResource(R.drawable.ic_details_arrow_right_red);
					holder.contentText.setTextColor(context.getResources().getColor(R.color.color_font_red_for_task));
					holder.timeText.setTextColor(context.getResources().getColor(R.color.color_font_red_for_task));
					holder.progressBar.setBackgroundResource(R.drawable.task_progressbar_underway);
					// Example: with apply_status 2 and a viewer who is not the applicant, the
					// state is STATE_YI_BAO_ZHANG_BANG_ZHU, so the arrow shows, the selector
					// background applies and a tap opens BangTaskActivity.
					switch (getTaskState()) {
					case STATE_YI_BAO_ZHANG_BANG_ZHU:
						holder.arrow.setVisibility(View.VISIBLE);
						holder.rootLayout.setBackgroundResource(R.color.bglistitem_selector_user);
						bindOpenAction(holder.rootLayout);
						break;
					case STATE_CHAO_SHI_MEI_ZHANG:
						holder.arrow.setVisibility(View.VISIBLE);
						holder.rootLayout.setBackgroundResource(R.color.bglistitem_selector_user);
						bindOpenAction(holder.rootLayout);
						break;
					case STATE_YI_PING_JIA:
						holder.arrow.setVisibility(View.GONE);
						holder.rootLayout.setBackgroundResource(R.color.white);
						break;
					default:
						holder.arrow.setVisibility(View.GONE);
						holder.rootLayout.setBackgroundResource(R.color.white);
						break;
					}
				}

			}else {
				// Rows after the first are older steps: grey text, a plain dot, and a top line
				// joining them to the row above.
				holder.contentText.setTextColor(context.getResources().getColor(R.color.color_font_hint_gray));
				holder.timeText.setTextColor(context.getResources().getColor(R.color.color_font_hint_gray));
				holder.arrow.setVisibility(View.INVISIBLE);
				holder.topLine.setVisibility(View.VISIBLE);
				holder.progressBar.setBackgroundResource(R.drawable.round_for_dot);
			}

			// The last row drops its divider and bottom connector so the line ends at its dot;
			// with a single item, that row is both first and last, so no connector shows at all.
			if(position == items.size()-1) {
				holder.dividerLine.setVisibility(View.GONE);
				holder.bottomLine.setVisibility(View.GONE);
			}else {
				holder.dividerLine.setVisibility(View.VISIBLE);
				holder.bottomLine.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * These state codes are only compared with each other, in bindItemView and bindOpenAction.
	 */
	final static int STATE_YI_BAO_ZHANG_BANG_ZHU = 1002;
	final static int STATE_CHAO_SHI_MEI_ZHANG = 1003;

	final static int STATE_YI_PING_JIA = 1004;



	/**
	 * The listener reads apply and getTaskState when the tap happens rather than at bind time, so
	 * a later setApply changes where a tap leads.
	 */
	protected void bindOpenAction(View layout) {
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				int apply_status = apply.getApply_status();

				int taskState = getTaskState();

				// STATE_YI_BAO_ZHANG_BANG_ZHU sends the bang id and the status as extras 1 and 2;
				// STATE_CHAO_SHI_MEI_ZHANG sends only the bang id, under extra 2; any other state
				// leaves intent null and the tap does nothing.
				switch (taskState) {
				case STATE_YI_BAO_ZHANG_BANG_ZHU:
					intent = new Intent(context, BangTaskActivity.class);
					intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", apply.getBang_id());
					intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", apply_status);
					break;
				case STATE_CHAO_SHI_MEI_ZHANG:
					intent = new Intent(context, BangProfileActivity.class);
					intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", apply.getBang_id());
					break;
				default:
					break;
				}


				if(intent != null)
					context.startActivity(intent);
				
			}
		});
	}

	/**
	 * 状态类型
	 */
	protected int getTaskState() {
		// Requires a non-null apply, applicant and logged-in user, since each is dereferenced
		// directly.
		boolean isMyTask = apply.getApply_user().getId().equals(LoginManager.getInstance().getCurrentUser().getId());
		int apply_status = apply.getApply_status();
		// Statuses 1 and 7 give STATE_CHAO_SHI_MEI_ZHANG only to the applicant, and break to the
		// final return for anyone else. Status 2 gives the applicant STATE_YI_PING_JIA and others
		// STATE_YI_BAO_ZHANG_BANG_ZHU. Statuses 4 and 5 reverse that. Statuses 0, 3, 6, 10 and
		// unknown values give STATE_YI_PING_JIA.
		switch (apply_status) {
		case 0:
			return STATE_YI_PING_JIA;
		case 1:
			if(isMyTask)
				return STATE_CHAO_SHI_MEI_ZHANG;
			break;
		case 2:
			if(isMyTask)
				return  STATE_YI_PING_JIA;
			return STATE_YI_BAO_ZHANG_BANG_ZHU;
		case 3:
			return STATE_YI_PING_JIA;
		case 7:
			if(isMyTask)
				return STATE_CHAO_SHI_MEI_ZHANG;
			break;
		case 4:
			if(isMyTask)
				return STATE_YI_BAO_ZHANG_BANG_ZHU;
			return STATE_YI_PING_JIA;
		case 5:
			if(isMyTask)
				return STATE_YI_BAO_ZHANG_BANG_ZHU;
			return STATE_YI_PING_JIA;

		case 6:
			return STATE_YI_PING_JIA;
		case 10:
			return STATE_YI_PING_JIA;
		default:
			break;
		}

		return STATE_YI_PING_JIA;
	}

	@Override
	protected View createItemView() {
		View view = inflater.inflate(R.layout.listitem_task_detail, null);
		TaskDetailHolder holder = new TaskDetailHolder();
		holder.timeText = (HandyTextView) view.findViewById(R.id.feed_item_htv_time);
		holder.progressBar = (ImageView) view.findViewById(R.id.feed_item_iv_hint);
		holder.arrow = (ImageView) view.findViewById(R.id.my_task_arrow_image);
		holder.contentText = (HandyTextView) view.findViewById(R.id.feed_item_htv_content);
		holder.rootLayout = (View) view.findViewById(R.id.feed_item_root_layout);
		holder.bottomLine = view.findViewById(R.id.feedcomment_item_bottom_line);
		holder.topLine = view.findViewById(R.id.feed_item_vw_line1);
		holder.dividerLine = view.findViewById(R.id.feed_item_vw_line2);
		view.setTag(holder);
		return view;
	}

	/**
	 * Caches the row's child views so each bind avoids repeated findViewById calls.
	 */
	class TaskDetailHolder {
		View rootLayout;
		View dividerLine;
		HandyTextView timeText;
		ImageView arrow;
		HandyTextView contentText;
		ImageView progressBar;
		View bottomLine;
		View topLine;
	}

}
