/*
 * Renders bang posts as feed rows and opens the screens each row links to. The public static
 * bindItem does all the binding, so any caller with a HelpViewHolder and an ImageLoader can fill a
 * row the same way. This adapter's bindItemView only fetches the holder that createItemView stored
 * as the row's tag and calls bindItem, with the context cast to Activity and isUserHelp set to
 * false. bindItem fills in the creator, up to three pictures, the title, status, reward, times,
 * content margins, counts and the top marker. It then wires click listeners to the static
 * openBangProfile, openCreatorProfile and openImageBrowser helpers.
 */
package com.belvono.help.module.tiezi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvono.help.R;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.common.ImageBrowserActivity;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.HandyTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HelpListAdapter extends  ItemAdapter<BangInfo> implements View.OnClickListener {
    boolean compact = false; 
    
	public HelpListAdapter(Context context, List<BangInfo> items) {
		super(context, items);
	}

	@Override
	public void onClick(View v) {

	}
	
	
	/**
	 * Fills one row from source; a null source leaves the holder untouched. activity supplies the
	 * resources, the screen width and the context for any screen that is started. position only
	 * affects line1, and isUserHelp decides the final state of line1 and bottomLine.
	 */
	public static void bindItem(Activity activity, BangInfo source, HelpViewHolder h, ImageLoader imageLoader, int position, boolean isUserHelp) {
	    final BangInfo item = source;
	    HelpViewHolder holder = h;
	    if (item != null) {
	        if (item.getCreate_user() != null) {
	            BaseUserInfo user = item.getCreate_user();
	            imageLoader.displayImage(user.getHead(), holder.avatar, BitmapUtils.avatar105DisplayOptions());
	            if (user.getNick() != null) {
	                holder.nameView.setText(user.getNick());
	            }
	        }

	        // Shows at most three pictures. The second and third slots and their covers are hidden
	        // first, because a recycled row may still show them from an earlier post. For example,
	        // two images show pic1 and pic2 while pic3 stays invisible but keeps its space. With
	        // no images, the whole picture area is set to GONE.
	        if (item.getImage() != null && item.getImage().size() > 0) {
	            holder.pictureLayout.setVisibility(View.VISIBLE);
	            imageLoader.displayImage(item.getImage().get(0), holder.pic1, BitmapUtils.itemIconDisplayOptions());
	            holder.pic2.setVisibility(View.INVISIBLE);
	            holder.pic2Cover.setVisibility(View.INVISIBLE);
	            holder.pic3.setVisibility(View.INVISIBLE);
	            holder.pic3Cover.setVisibility(View.INVISIBLE);
	            if (item.getImage().size() > 1) {
	                holder.pic2.setVisibility(View.VISIBLE);
	                holder.pic2Cover.setVisibility(View.VISIBLE);
	                imageLoader.displayImage(item.getImage().get(1), holder.pic2, BitmapUtils.itemIconDisplayOptions());
	            }
	            if (item.getImage().size() > 2) {
	                holder.pic3.setVisibility(View.VISIBLE);
	                holder.pic3Cover.setVisibility(View.VISIBLE);
	                imageLoader.displayImage(item.getImage().get(2), holder.pic3, BitmapUtils.itemIconDisplayOptions());
	            }
	        } else {
	            holder.pictureLayout.setVisibility(View.GONE);
	        }

	        // A null title shows a fixed error text instead.
	        if (item.getTitle() != null) {
	            holder.titleView.setText(item.getTitle());
	        } else {
	            holder.titleView.setText("无标题，错误帖子~~~");
	        }

	        // These values are color resource ids, which are resolved through the resources only
	        // after the switch. Any status not handled below keeps blue.
	        int color_blue = R.color.color_font_blue, color_yellow = R.color.color_bg_yellow_press;
	        int color_tint_end = R.color.color_font_tiezi_end;
	        int color = color_blue;
	        // Only status 2 shows the remaining time and its separator; statuses 1, 3 and 4 hide
	        // them. Any other value changes neither the icon, the status text nor the visibility
	        // of the time.
	        switch (item.getBang_status()) {
	        case 1:
	            holder.stateIcon.setBackgroundResource(R.drawable.help_state_doing);
	            color = color_blue;
	            holder.remainTimeView.setVisibility(View.GONE);
	            holder.remainCutLine.setVisibility(View.GONE);
	            holder.statusView.setText(activity.getResources().getString(R.string.tiezi_state_progress));
	            break;
	        case 2:
	            holder.stateIcon.setBackgroundResource(R.drawable.help_state_waitting);
	            color = color_yellow;
	            holder.remainTimeView.setVisibility(View.VISIBLE);
	            holder.remainCutLine.setVisibility(View.VISIBLE);
	            holder.statusView.setText(activity.getResources().getString(R.string.tiezi_state_offer));
	            break;
	        case 3:
	            holder.stateIcon.setBackgroundResource(R.drawable.help_state_ended);
	            color = color_tint_end;
	            holder.remainTimeView.setVisibility(View.GONE);
	            holder.remainCutLine.setVisibility(View.GONE);
	            // Status 3 sets two texts in a row; the later one is what the row shows.
	            holder.statusView.setText(activity.getResources().getString(R.string.tiezi_state_offer));
	            holder.statusView.setText(activity.getResources().getString(R.string.tiezi_state_over));
	            break;
	        case 4:
	            holder.stateIcon.setBackgroundResource(R.drawable.help_state_over);
	            color = color_tint_end;
	            holder.remainTimeView.setVisibility(View.GONE);
	            holder.remainCutLine.setVisibility(View.GONE);
	            holder.statusView.setText(activity.getResources().getString(R.string.tiezi_state_invisible));
	            break;
	        default:
	            break;
	        }
	        holder.statusView.setTextColor(activity.getResources().getColor(color));

	        // The money value is divided by 100 and shown with two decimals. For example, 1250
	        // becomes 12.5 and is formatted as 12.50, and 5 becomes 0.05. The amount sits inside a
	        // font tag and is rendered through Html.fromHtml. With money, rewardLayout shows the
	        // extra reward text only when that text is non-empty. Without money, the reward text
	        // itself goes into rewardView next to a gift icon.
	        if (item.getMoney() > 0) {
	            holder.rewardIcon.setBackgroundResource(R.drawable.ic_reword_cash);
	            DecimalFormat df = new DecimalFormat("######0.00");   
	            //保留两位小数
	            String text = String.format("赏金<font color='#ff4545'>%s</font>元", df.format((double)item.getMoney()/100));
	            holder.rewardView.setText(Html.fromHtml(text));
	            if (TextUtils.isEmpty(item.getReward())) {
	                holder.rewardLayout.setVisibility(View.INVISIBLE);
	            } else {
	                holder.rewardLayout.setVisibility(View.VISIBLE);
	                holder.rewardMoreView.setText(item.getReward());
	            }
	        } else {
	            holder.rewardLayout.setVisibility(View.INVISIBLE);
	            holder.rewardIcon.setBackgroundResource(R.drawable.ic_reword_gift);
	            holder.rewardView.setText(item.getReward());
	        }

	        holder.timeView.setText(TimeUtils.formatTime(item.getCreate_time()));
	        // end_time goes through CommonUtils.remainingTimeText and is rendered as HTML. It is
	        // set for every status, even when the view is hidden.
	        holder.remainTimeView.setText(Html.fromHtml(CommonUtils.remainingTimeText(item.getEnd_time(), false)));

	        // Measures the content as a single line with the view's own paint to choose its
	        // margins. Both margins start at 8dp. If the text is no wider than the screen minus
	        // 24dp and the post has no images, 7dp is added to each, giving 15dp above and below.
	        // For example, at 3 px per dp on a 1080 px screen the limit is 1080 - 72 = 1008 px.
	        if (item.getContent() != null) {
	            Rect bounds = new Rect();
	            TextPaint textPaint = holder.contentView.getPaint();
	            textPaint.getTextBounds(item.getContent(), 0, item.getContent().length(), bounds);
	            int textWidth = bounds.width();
	            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
	            final int SCREEN_WIDTH = wm.getDefaultDisplay().getWidth();

	            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) holder.contentView.getLayoutParams();
	            // Both margins are reset to 8dp on every bind, so the extra 7dp does not pile up
	            // when a recycled row is bound again.
	            llp.bottomMargin = llp.topMargin = CommonUtils.dpToPx(activity, 8);

	            if (textWidth <= SCREEN_WIDTH - CommonUtils.dpToPx(activity, 24) && (item.getImage() == null || item.getImage().size() <= 0)) {
	                llp.bottomMargin += CommonUtils.dpToPx(activity, 7);
	                llp.topMargin += CommonUtils.dpToPx(activity, 7);
	            }
	            holder.contentView.setText(item.getContent());
	        } else {
	            holder.contentView.setText("无内容，错误帖子~~~");
	        }
	        // commentCount is read as a field and wait_num through its getter; both are shown as
	        // plain numbers.
	        holder.commentCountView.setText("" + item.commentCount);
	        holder.applyCountView.setText(  ""+item.getWait_num());
	        // line1 depends on position here, but the isUserHelp branch further down sets it
	        // again, and that later value is what the row shows.
	        if (position > 0) {
	            holder.line1.setVisibility(View.VISIBLE);
	        } else {
	            holder.line1.setVisibility(View.GONE);
	        }

	        // Any positive top value shows the top marker.
	        if (item.getTop() > 0) {
	            holder.topIconLayout.setVisibility(View.VISIBLE);
	        } else {
	            holder.topIconLayout.setVisibility(View.GONE);
	        }
	        
	        // Each listener captures the bound item, so a click acts on the post bound most
	        // recently to this view.
	        holder.rootLayout.setTag(position);
	        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                openBangProfile(activity, item);
	            }
	        });
	        holder.avatarCover.setTag(position);
	        holder.avatarCover.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                openCreatorProfile(activity, item);
	            }
	        });
	        holder.avatar.setTag(position);
	        holder.avatar.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                openCreatorProfile(activity, item);
	            }
	        });
	        // The cover views take the clicks, not the pictures. Each cover opens the browser at
	        // its fixed index: 0, 1 or 2.
	        holder.pic1Cover.setTag(position);
	        holder.pic1Cover.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                openImageBrowser(activity, item, 0);
	            }
	        });
	        holder.pic2Cover.setTag(position);
	        holder.pic2Cover.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                openImageBrowser(activity, item, 1);
	            }
	        });
	        holder.pic3Cover.setTag(position);
	        holder.pic3Cover.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                openImageBrowser(activity, item, 2);
	            }
	        });

	        // bottomLine is hidden in both cases; the flag only decides whether line1 is shown.
	        if (isUserHelp) {
	            holder.bottomLine.setVisibility(View.GONE);
	            holder.line1.setVisibility(View.GONE);
	        } else {
	            holder.bottomLine.setVisibility(View.GONE);
	            holder.line1.setVisibility(View.VISIBLE);
	        }
	    }
	}

	@Override
	protected void bindItemView(final int position, View itemView) {
		// bindItem needs an Activity, so this adapter must be built with an Activity context;
		// otherwise the cast throws ClassCastException.
		BangInfo item = items.get(position);

		if (item != null) {
		    HelpViewHolder holder = (HelpViewHolder) itemView.getTag();
		    bindItem((Activity)context, item, holder, imageLoader, position, false);
		}

	}

	@Override
	protected View createItemView() {
		// The holder looks up every child view once per inflated row, and bindItemView reads it
		// back from the tag.
		View convertView = inflater.inflate(R.layout.listitem_feed_help, null);
		HelpViewHolder holder = new HelpViewHolder(convertView);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * A null item opens nothing; otherwise the post's creator is shown in UserDetailActivity.
	 */
	public static void openCreatorProfile(Activity activity, BangInfo item) {
	    if (item != null) {
	        UserDetailActivity.startWithBaseUser(activity, item.getCreate_user());
	    }
	}

	/**
	 * Passes the post's image list and the tapped index as extras under the EXTRA_INFO1 and
	 * EXTRA_INFO2 keys. The cast needs getImage to return an ArrayList at runtime; otherwise it
	 * throws ClassCastException.
	 */
	public static void openImageBrowser(Activity activity, BangInfo item, int index) {
	    if (item != null) {
	        Intent intent = new Intent(activity, ImageBrowserActivity.class);
	        intent.putStringArrayListExtra("com.way.jihuiduo.EXTRA_INFO1", (ArrayList<String>) item.getImage());
	        intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", index);
	        activity.startActivity(intent);
	    }
	}

	/**
	 * Puts the whole BangInfo in the intent and starts BangProfileActivity for a result with
	 * request code 10011, so the answer arrives in the calling activity's onActivityResult.
	 */
	public static void openBangProfile(Activity activity, BangInfo item) {
	    Intent intent = new Intent(activity, BangProfileActivity.class);
	    intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", item);
	    activity.startActivityForResult(intent, 10011);
	}
	
	
	/***
	 * 定制的帮订单的viewHolder
	 */
	public  static class HelpViewHolder {
	    
        RelativeLayout rootLayout;
        View line1;
        CircleImageView avatar;
        CircleImageView avatarCover;
        ImageView stateIcon;
        View pictureLayout;
        ImageView pic1;
        ImageView pic1Cover;
        ImageView pic2;
        ImageView pic2Cover;
        ImageView pic3;
        ImageView pic3Cover;
        ImageView rewardIcon;
        ImageView vipIcon;
        HandyTextView nameView;
        LinearLayout genderLayout;
        ImageView genderIcon;
        HandyTextView ageView;
        HandyTextView titleView;
        HandyTextView timeView;
        HandyTextView remainTimeView;
        HandyTextView statusView;
        HandyTextView applyCountView;
        HandyTextView commentCountView;
        HandyTextView contentView;
        HandyTextView rewardView;
        View contentLayout;
        View rewardLayout;
        HandyTextView rewardMoreView;
        View remainCutLine;
        View topIconLayout;
        View bottomLine;
        
        /**
         * Looks up each child by id once. If the inflated layout lacks a view, findViewById
         * returns null and that field stays null.
         */
        public HelpViewHolder(View convertView) {
            rootLayout = (RelativeLayout) convertView.findViewById(R.id.feed_item_layout_root);
            line1 = convertView.findViewById(R.id.feed_item_line1);
            avatar = (CircleImageView) convertView.findViewById(R.id.feed_item_iv_avatar);
            avatarCover = (CircleImageView) convertView.findViewById(R.id.feed_item_iv_avatar_cover);
            stateIcon = (ImageView) convertView.findViewById(R.id.feed_img_state);
            
            pictureLayout = convertView.findViewById(R.id.feed_item_ll_picture);
            pic1 = (ImageView) convertView.findViewById(R.id.feed_item_iv_pic1);
            pic1Cover = (ImageView) convertView.findViewById(R.id.feed_item_iv_pic1_cover1);
            pic2 = (ImageView) convertView.findViewById(R.id.feed_item_iv_pic2);
            pic2Cover = (ImageView) convertView.findViewById(R.id.feed_item_iv_pic2_cover2);
            pic3 = (ImageView) convertView.findViewById(R.id.feed_item_iv_pic3);
            pic3Cover = (ImageView) convertView.findViewById(R.id.feed_item_iv_pic3_cover3);
            
            rewardIcon = (ImageView) convertView.findViewById(R.id.feed_img_reword_icon);

            vipIcon = (ImageView) convertView.findViewById(R.id.feed_item_iv_icon_vip);
            nameView = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_name);
            genderLayout = (LinearLayout) convertView.findViewById(R.id.feed_item_layout_gender);
            genderIcon = (ImageView) convertView.findViewById(R.id.feed_item_iv_gender);
            ageView = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_age);
            titleView = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_title);
            timeView = (HandyTextView) convertView.findViewById(R.id.feed_tv_time);
            remainTimeView = (HandyTextView) convertView.findViewById(R.id.feed_htv_remain_time);
            statusView = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_stetus);
            applyCountView = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_apply);
            commentCountView = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_comment_count);
            contentView = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_content);
            rewardView = (HandyTextView) convertView.findViewById(R.id.feed_htv_reword);
            contentLayout = convertView.findViewById(R.id.feed_item_htv_content_layout);
            rewardLayout = convertView.findViewById(R.id.feed_ll_reword2);
            rewardMoreView = (HandyTextView) convertView.findViewById(R.id.feed_htv_reword_more);
            remainCutLine = convertView.findViewById(R.id.feed_htv_remain_cut_line);
            topIconLayout = convertView.findViewById(R.id.feed_item_layout_top_icon);
            bottomLine = convertView.findViewById(R.id.bottom_line);
        }
	}
	
}
