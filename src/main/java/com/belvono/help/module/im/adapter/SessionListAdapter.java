/*
 * ListView adapter for the conversation list. setSessions stores the list and refreshes the view.
 * getView recycles row views through ViewHolder and fills each row with an unread badge, a time,
 * the last message or a draft, and a title and avatar chosen by session type. Because rows are
 * reused, each call first resets the avatar background and dividers before the type branches turn
 * parts back on.
 */
package com.belvono.help.module.im.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.ConversationSession;
import com.belvono.help.utils.ImageOptions;
import com.belvono.help.utils.TextFormatter;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SessionListAdapter extends BaseAdapter {
	private List<ConversationSession> sessions;
	private Context context;

	/**
	 * 构造方法
	 * @param context 上下文
	 */
	public SessionListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 存储会话列表，刷新列表
	 * @param items 会话列表
	 */
	public void setSessions(List<ConversationSession> items) {
		// A null list becomes an empty one; a non-null list is kept as the same object and is not
		// copied.
		sessions =  (null == items) ? new ArrayList<ConversationSession>(0) : items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (null == sessions) ? 0 : sessions.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null before setSessions has been called; after that it indexes the list
		// directly.
		return (null == sessions) ? null : sessions.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is simply the row position.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_session_list_view, null);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.message_pic);
			holder.badge = (TextView) convertView.findViewById(R.id.message_badge);
			holder.title = (TextView) convertView.findViewById(R.id.message_title);
			holder.content = (TextView) convertView.findViewById(R.id.message_content);
			holder.time = (TextView) convertView.findViewById(R.id.message_time);
			holder.division = convertView.findViewById(R.id.division);
			holder.topDivision = convertView.findViewById(R.id.top_division);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Every row except the last makes its bottom line visible; the last row's line is not
		// changed here.
		if(position != sessions.size()-1){holder.line.setVisibility(View.VISIBLE);}
		// Recycled rows may carry state from an earlier session, so the avatar background and both
		// dividers are reset here. Only the type branches below turn the dividers back on.
		holder.avatar.setBackgroundDrawable(null);
		holder.division.setVisibility(View.GONE);
		holder.topDivision.setVisibility(View.GONE);
		ConversationSession session = sessions.get(position);

		//显示徽章
		if (session.getBadge() <= 0) {
			holder.badge.setVisibility(View.GONE);
		}else {
			holder.badge.setVisibility(View.VISIBLE);
			String text = "";
			// A badge of 150 shows "99+", 7 shows "7", and 0 or below hides the badge.
			if (session.getBadge() > 99) {
				text = "99+";
			} else {
				text = String.valueOf(session.getBadge());
			}
			holder.badge.setText(text);
		}

		//显示时间
        if (session.getTime() > 0) {
            holder.time.setText(TimeUtils.formatTime(session.getTime()));
        } else {
            holder.time.setText("");
        }


        //显示会话内容
        Spannable spanText = null;
		// A draft wins over the last message. An unsent "hi" is shown as "[草稿]hi"; with neither
		// text, the row is blank.
		if(!TextUtils.isEmpty(session.getUnSendMsg()) || !TextUtils.isEmpty(session.getContent())){
			spanText = TextFormatter.format(context,  TextUtils.isEmpty(session.getUnSendMsg()) ? session.getContent() : "[草稿]" + session.getUnSendMsg() );
			holder.content.setText(spanText, TextView.BufferType.SPANNABLE);
		}else{
			holder.content.setText("");
		}
		
		//显示头像、昵称
		switch (session.getType()) {
		// The fixed id "10000" gets its own title, avatar and top divider. Other users show their
		// nickname, falling back to the id, and load the avatar from their head URL, or from ""
		// when there is no user info.
		case 1 : //消息
			
			//帮小帮会话
			if ("10000".equals(session.getDst_user_id())) {
				holder.title.setText(context.getResources().getString(R.string.bang_xiao_bang));
			    holder.avatar.setImageResource(R.drawable.bangxiaobang);
			    holder.topDivision.setVisibility(View.VISIBLE);
			}else{//普通用户对话
				if(session.getUserInfo()!=null){
					holder.title.setText(TextUtils.isEmpty(session.getUserInfo().getNick()) ? session.getDst_user_id() : session.getUserInfo().getNick());					
				}else{
					holder.title.setText(session.getDst_user_id());
				}
				JHDApp.getInstance().imageLoader.displayImage(session.getUserInfo()==null?"":session.getUserInfo().getHead(), holder.avatar, ImageOptions.DEFAULT_OPTIONS);
			}
			break;
		case 1001 : //推送消息
			holder.title.setText(session.getTitle());
			holder.avatar.setImageResource(R.drawable.push);
			break;

		case 701 :// 显示分隔线后继续执行下一分支
			holder.division.setVisibility(View.VISIBLE);

		// Types 701 and 2001 share the title and comments avatar; only 701 also shows the divider.
		case 2001 :
			holder.title.setText(session.getTitle());
			holder.avatar.setImageResource(R.drawable.comments);
			break;
			
		// Other types set no title or avatar, so those views keep what the layout or the row's
		// earlier use left.
		default:
			break;
		}
		
        return convertView;
	}

	/**
	 * Holds a row's views so findViewById runs only once per inflated row; the holder is stored as
	 * the view's tag.
	 */
	public static class ViewHolder {
		CircleImageView avatar;
		TextView badge;
		TextView content;
		TextView title;
		TextView time;
		View division;
		View topDivision;
        View line;
	}
}
