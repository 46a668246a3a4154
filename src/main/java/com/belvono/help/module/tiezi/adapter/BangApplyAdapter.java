/*
 * Lists the applications for one bang and lets the viewer open an applicant's profile, chat with
 * them, or accept one of them. createItemView inflates listitem_feed_apply and stores a
 * BangApplyViewHolder as the view's tag. bindItemView reads that holder back, fills in the avatar,
 * nick, message and time, and tags each clickable view with its position. Each click first writes
 * that position into the shared selectedPosition field, which onPassClick, onChatClick and
 * onAvatarClick then read through getItem, so those handlers depend on a click having set it. The
 * button states depend on passedApplyId, which the constructor or setPassedApplyId sets, and on
 * the bang's status.
 */
package com.belvono.help.module.tiezi.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvono.help.R;
import com.belvono.help.beans.BangApply;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.module.BaseActivity;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.im.v2.JHDChatActivity;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.module.tiezi.activity.BangApplyMeListActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.views.HandyTextView;

import java.util.List;

/**
 * 专门为接受处理帮的项目的申请的的人
 */
public class BangApplyAdapter extends ItemAdapter<BangApply> implements View.OnClickListener {

    /**
     * Holds the apply chosen in onPassClick in a field, so the dialog's confirm callback can still
     * reach it after the method has returned.
     */
    private BangApply selectedApply = null;
    /**
     * Position of the last clicked row. Each click listener writes it just before calling its
     * handler.
     */
    int selectedPosition;
    /**
     * Id of the apply shown as passed. While it is set, bindItemView enables no row's pass button.
     */
    private String passedApplyId = null;
    protected BangInfo bangInfo  = null;

    public BangApplyAdapter(Context context, List<BangApply> items, BangInfo bangInfo) {
        super(context, items);
        this.bangInfo = bangInfo;
        // Takes the id of the first apply, in list order, whose apply_status is 1 or more. For
        // example, statuses 0, 2, 1 give the id of the second apply. If no apply qualifies,
        // passedApplyId stays null.
        if (items != null && items.size() > 0) {
            for (BangApply apply : items) {
                if (apply.getApply_status() >= 1) {
                    this.passedApplyId = apply.getApply_id();
                    break;
                }
            }
        }
    }

    /**
     * Only stores the id. Rows that are already bound keep their look until they are bound again.
     */
    public void setPassedApplyId(String applyId) {
        this.passedApplyId = applyId;
    }
    
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void bindItemView(final int position, View itemView) {
        BangApply item = items.get(position);

        if (item != null) {
            // The holder is the one createItemView set as the view's tag.
            BangApplyViewHolder holder = (BangApplyViewHolder) itemView.getTag();

            if (item.getApply_user() != null) {
                BaseUserInfo us = item.getApply_user();
                imageLoader.displayImage(us.getHead(), holder.avatar, BitmapUtils.itemIconDisplayOptions());
                if (us.getNick() != null) {
                    holder.nameView.setText(us.getNick());
                }
            }

            // Puts a fixed reason label in front of the applicant's message.
            holder.contentView.setText("申请理由：" + item.getMessage());

            holder.timeView.setText(TimeUtils.formatTime(item.getCreate_time()));
            // Each view carries its position in its tag, and each listener copies that position
            // into selectedPosition before calling the matching handler.
            holder.rootLayout.setTag(position);
            holder.rootLayout.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onItemClick(View v) {
                    selectedPosition = (Integer) v.getTag();
                    // A row click goes to onItemClick, which does nothing here.
                    BangApplyAdapter.this.onItemClick(v);
                }
            });
            holder.avatar.setTag(position);
            holder.avatar.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onItemClick(View v) {
                    selectedPosition = (Integer) v.getTag();
                    onAvatarClick(v);
                }
            });
            holder.passButton.setTag(position);
            holder.passButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onItemClick(View v) {
                    selectedPosition = (Integer) v.getTag();
                    onPassClick(v);
                }
            });
            holder.chatButton.setTag(position);
            holder.chatButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onItemClick(View v) {
                    selectedPosition = (Integer) v.getTag();
                    onChatClick(v);
                }
            });

            // When a passed apply is known, that apply's row shows the passed label in red and
            // every other row shows the plain label in gray. Every pass button is disabled in both
            // cases, while chat stays enabled.
            if (passedApplyId != null) {
            	if(passedApplyId.equals(item.getApply_id())){
            		holder.passButton.setText("已通过");
            		holder.passButton.setTextColor(context.getResources().getColor(R.color.color_font_red));
            		holder.passButton.setEnabled(false);
            		holder.chatButton.setEnabled(true);
            	}else{
            		holder.passButton.setText("通过");
            		holder.passButton.setTextColor(context.getResources().getColor(R.color.color_font_hint_gray));
            		holder.passButton.setEnabled(false);
            		holder.chatButton.setEnabled(true);
            	}               
            } else {
                // When no apply has been passed, chat is enabled whatever is_show holds. The pass
                // button's enabled state is left as the view already had it.
                if (item.getIs_show() == 1) {
                    holder.chatButton.setEnabled(true);
                } else {
                    holder.chatButton.setEnabled(true);
                }
            }

            // Bang status 4 overrides the settings above and greys out and disables both buttons.
            // Any other status re-enables chat in the normal gray.
            if (bangInfo.getBang_status() == 4) {
            	holder.passButton.setTextColor(context.getResources().getColor(R.color.color_font_hint_gray));
                holder.passButton.setEnabled(false);
                holder.chatButton.setTextColor(context.getResources().getColor(R.color.color_font_hint_gray));
                holder.chatButton.setEnabled(false);
            }else{
				holder.chatButton.setTextColor(context.getResources().getColor(R.color.color_font_sub_gray));
				holder.chatButton.setEnabled(true);
            }
        }
    }

    @Override
    protected View createItemView() {
        View convertView = inflater.inflate(R.layout.listitem_feed_apply, null);
        BangApplyViewHolder holder = new BangApplyViewHolder();
        holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.feed_item_layout_root);
        holder.avatar = (ImageView) convertView.findViewById(R.id.feed_item_iv_avatar);
        holder.avatarCover = (ImageView) convertView.findViewById(R.id.feed_item_iv_avatar_cover);
        holder.nameView = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_name);
        holder.timeView = (HandyTextView) convertView.findViewById(R.id.feed_tv_time);
        holder.contentView = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_content);
        holder.passButton = (Button) convertView.findViewById(R.id.id_btn_through);
        holder.chatButton = (Button) convertView.findViewById(R.id.id_btn_chat);
        convertView.setTag(holder);
        return convertView;
    }

    public void onPassClick(View v) {
        // Reads the row that the pass button's listener recorded in selectedPosition.
        selectedApply = (BangApply) getItem(selectedPosition);
        if (selectedApply != null) {
            ((BaseActivity) context).showTwoButtonDialog(null, "只能通过一个人，你确定通过" + selectedApply.getApply_user().getNick() + "的揭榜？", "再想", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, "是的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming passes the selected apply's create_user, not its apply_user, to
                    // acceptApply.
                    dialog.dismiss();
                    ((BangApplyMeListActivity) context).acceptApply(selectedApply.getCreate_user());
                }
            });
        }
    }

    public void onChatClick(View v) {
        BangApply item = (BangApply) getItem(selectedPosition);
        if (item != null) {
            BaseUserInfo info = item.getApply_user();
            // Opens a chat with the applicant, using the accountId, nick and avatar fields of the
            // apply user.
            JHDChatActivity.start4(context, info.accountId, info.nick, info.avatar, 1);
        }
    }

    public void onAvatarClick(View v) {
        BangApply item = (BangApply) getItem(selectedPosition);
        if (item != null) {
            UserDetailActivity.startWithBaseUser(context, item.getApply_user());
        }

    }

    public void onItemClick(View v) {

    }

    /**
     * Child views of one listitem_feed_apply row, looked up once in createItemView.
     */
    class BangApplyViewHolder {
        RelativeLayout rootLayout;
        ImageView avatar;
        ImageView avatarCover;
        HandyTextView nameView;
        HandyTextView timeView;
        HandyTextView contentView;
        Button passButton;
        Button chatButton;

    }

}
