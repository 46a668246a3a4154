/*
 * Lists the interaction messages shown under the notice header, drawing every row from a list
 * shared with its activity. getView recycles rows through a ViewHolder tag, and bindItem builds
 * each title and summary from the targetType and actionType codes. openTarget and deleteItem take
 * one-based positions, subtracting one for the header row, to open the related screen or to remove
 * the message from the list and the database.
 */
package com.belvono.help.module.notice.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.data.db.table.NotifyMessageDB;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.im.v2.bean.NotifyMessage;
import com.belvono.help.module.my.person.RelationshipActivity;
import com.belvono.help.module.tiezi.activity.BangApplyMeListActivity;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.task.BackgroundTask;

import java.util.List;

public class NoticeMessageAdapter extends BaseAdapter {

	List<NotifyMessage> messages = null;
	Activity activity = null;

	public NoticeMessageAdapter(Activity activity, List<NotifyMessage> messages) {
		this.activity = activity;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		LogUtils.logDebug("jsy getView");
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.listitem_notice, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.feed_item_htv_title);
			holder.describeView = (TextView) convertView.findViewById(R.id.feed_item_htv_describe);
			holder.lineView = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NotifyMessage message = messages.get(arg0);
		// Only the last row hides its divider.
		if (arg0 == getCount() - 1) {
			holder.lineView.setVisibility(View.GONE);
		} else {
			holder.lineView.setVisibility(View.VISIBLE);
		}
		bindItem(holder, message);
		return convertView;
	}

	/**
	 * targetType and actionType are parsed with Integer.valueOf, so both must be numeric strings.
	 * Types 1 and 6 open the reward profile and 2 and 7 the article, each under
	 * "com.way.jihuiduo.EXTRA_INFO2"; targetType 1 with actionType 4, and targetType 5, launch
	 * their screens directly and leave intent null, and any other type opens nothing.
	 */
	public void openTarget(int arg0) {
		// list positions are offset by one for the header view
		NotifyMessage message = messages.get(arg0 - 1);
		Intent intent = null;
		switch (Integer.valueOf(message.targetType)) {
		case 1: {// 帮
			if (Integer.valueOf(message.actionType) == 4) {
				BangApplyMeListActivity.launch(activity, message.rewardId);
			} else {
				intent = new Intent(activity, BangProfileActivity.class);
				intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", message.rewardId);
			}
			break;
		}
		case 2: {// 文章
			intent = new Intent(activity, ArticleDetailActivity.class);
			intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", message.articleId);
			break;
		}
		case 5:
			RelationshipActivity.launch(activity, 5);
			break;
		case 6: {
			intent = new Intent(activity, BangProfileActivity.class);
			intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", message.rewardId);
			break;
		}
		case 7: {
			intent = new Intent(activity, ArticleDetailActivity.class);
			intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", message.articleId);
			break;
		}
		default:
			break;
		}
		// Only targets that built an intent get here. Example: targetType 2 with actionType 128
		// opens ArticleDetailActivity for articleId with from_comment set.
		if (intent != null) {
			switch (Integer.valueOf(message.actionType)) {
			case 1: // 评论
			case 128: { // 回复
				intent.putExtra("from_comment", true);
				break;
			}
			default:
				break;
			}
			activity.startActivity(intent);
		}
	}
	
	
	/**
	 * position is one-based, so 1 removes messages[0]. Positions past the end are ignored and the
	 * method returns true in every case. The list is updated first, then the row is deleted from
	 * the database in a background task using the captured message.
	 */
	public boolean deleteItem(int position){
		if(position - 1> messages.size() - 1){
			return true;
		}
		final NotifyMessage message = messages.get(position - 1);
		messages.remove(position - 1);
		notifyDataSetChanged();
	    new BackgroundTask(){
			@Override
			public void runResult() {
		       NotifyMessageDB.getInstance().deleteMessage(message);
			}    	
	    }.startTask();
		return true;
	}

	/**
	 * actionType "2" shows only the follow text with the nick. Any other action takes its title
	 * from targetType and its summary from actionType; for example targetType "2" with actionType
	 * 32 gives articleTitle over the like-article text, while 16 or 32 with a targetType not
	 * listed gives an empty summary. Both codes must be non-null numeric strings.
	 */
	private void bindItem(ViewHolder holder, NotifyMessage message) {
		if (message.actionType.equals("2"))// 关注
		{
			String commentStr = activity.getResources().getString(R.string.push_message_follw, message.nick);
			holder.titleView.setText(commentStr);
			holder.describeView.setVisibility(View.GONE);
		} else {
			String msgSummary = "";
			// 标题展示
			switch (Integer.parseInt(message.targetType)) {
			case 1:
			case 6: {
				msgSummary = message.rewardTitle;
				break;
			}
			case 2:
			case 7: {
				msgSummary = message.articleTitle;
				break;
			}
			default: {
				msgSummary = "Unexcepted targetType.";
				break;
			}
			}
			holder.titleView.setText(msgSummary);

			holder.describeView.setVisibility(View.VISIBLE);

			switch (Integer.parseInt(message.actionType)) {
			case 1: { // 评论
				msgSummary = activity.getResources().getString(R.string.push_message_comment, message.nick, message.commentContent);
				break;
			}
			case 4: { // 申请了你的悬赏
				msgSummary = activity.getResources().getString(R.string.push_message_apply, message.nick);
				break;
			}
			case 16: {
				if ("2".equals(message.targetType)) {
					msgSummary = activity.getResources().getString(R.string.push_message_collect, message.nick);
				} else if ("1".equals(message.targetType)) {
					msgSummary = activity.getResources().getString(R.string.push_message_collect_bang, message.nick);
				} else {
					msgSummary = "";
				}
				break;
			}
			case 32: {
				if (message.targetType.equals("2")) {
					msgSummary = activity.getResources().getString(R.string.push_message_like_article, message.nick);
				} else if (message.targetType.equals("7")) {
					msgSummary = activity.getResources().getString(R.string.push_message_like_comment, message.nick);
				} else {
					msgSummary = "";
				}
				break;
			}
			case 128: {
				msgSummary = activity.getResources().getString(R.string.push_message_reply, message.nick, message.commentContent);
				break;
			}
			default: {
				msgSummary = "Unexcepted actionType.";
				break;
			}
			}
			holder.describeView.setText(msgSummary);
		}
	}

	public static class ViewHolder {
		public TextView titleView;
		public TextView describeView;
		public View lineView;
	}
}
