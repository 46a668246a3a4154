/*
 * Turns MasterInfo rows into list items. createItemView inflates a row and stores its child views
 * in a ViewHolder as the row's tag; bindItemView fills that holder for one position. Follow taps
 * are passed on through OnFollowListener with the row position. The host does the request and
 * calls notifyDataSetChanged, which rebinds the button through setFollowButtonState. Tapping the
 * avatar or the row of another user opens that user's detail screen.
 */
package com.belvono.help.module.article.master.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belvono.help.R;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.beans.LabelTag;
import com.belvono.help.beans.MasterInfo;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.views.HandyTextView;
import com.belvono.help.views.TagTextView;

import java.util.List;

public class MasterAdapter extends ItemAdapter<MasterInfo> implements View.OnClickListener {
    /**
     * Implemented by the host screen; it receives the index of the tapped row in the adapter's
     * item list.
     */
    public interface OnFollowListener {
        public void onFollowClick(int position);
    }

    /**
     * Caches one row's child views so binding skips findViewById.
     */
    class ViewHolder {
        View rootView;
        ImageView avatarView;
        HandyTextView nameView;
        HandyTextView describeView;
        TagTextView tagsView;
        HandyTextView fansView;
        HandyTextView praiseView;
        Button followButton;
    }

    public MasterAdapter(Context context, List<MasterInfo> listMaster, OnFollowListener onFollowListener) {
        super(context, listMaster);
        followListener = onFollowListener;
    }

    /**
     * May be null; follow taps are then ignored.
     */
    OnFollowListener followListener;

    protected BangInfo bangInfo = null;

    @Override
    protected void bindItemView(final int position, View convertView) {
        // A null row, or a row with a null creator, returns before any view is changed.
        MasterInfo infoMaster = items.get(position);
        if (infoMaster == null) {
            return;
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        final BaseUserInfo create_user = infoMaster.getCreate_user();
        if (create_user == null) {
            return;
        }
        // The avatar is loaded only when the head URL is non-empty.
        if (!TextUtils.isEmpty(create_user.getHead())) {
            imageLoader.displayImage(create_user.getHead(), holder.avatarView, BitmapUtils.itemIconDisplayOptions());
        }

        if (TextUtils.isEmpty(create_user.getDescription())) {
            holder.describeView.setVisibility(View.GONE);
        } else {
            holder.describeView.setVisibility(View.VISIBLE);
            holder.describeView.setText(create_user.getDescription());
        }
        if (create_user.getNick() != null) {
            holder.nameView.setText(create_user.getNick());
        }
        holder.avatarView.setTag(position);

        // Other users' profiles can be opened; the own entry is not clickable
        if (!LoginManager.getInstance().getUserId().equals(create_user.getId())) {
            // New listeners are set on every bind so each captures the creator id of the row now
            // bound, since views are reused.
            holder.avatarView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onItemClick(View v) {
                    openUserDetail(create_user.getId());
                }
            });
            holder.rootView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onItemClick(View v) {
                    openUserDetail(create_user.getId());
                }
            });
            holder.avatarView.setClickable(true);
            holder.rootView.setClickable(true);
        } else {
            holder.avatarView.setClickable(false);
            holder.rootView.setClickable(false);
        }
        // Appending "" turns the count into a String, so the resource-id overload of setText(int)
        // is not called.
        holder.fansView.setText(infoMaster.getFansCount() + "");
        holder.praiseView.setText(infoMaster.getPraiseCount() + "");

        // gettags() is expected to be non-null here; an empty list hides the tag view.
        if (infoMaster.gettags().size() > 0) {
            List<LabelTag> listLabel = infoMaster.gettags();
            holder.tagsView.setTags(listLabel);
            holder.tagsView.setVisibility(View.VISIBLE);
        } else {
            holder.tagsView.setVisibility(View.GONE);
        }

        // For the signed-in user's own row the button is disabled with the disabled background,
        // and no follow listener is set.
        if (create_user.getId().equals(LoginManager.getInstance().getCurrentUser().getId())) {
            holder.followButton.setEnabled(false);
            holder.followButton.setBackgroundResource(R.drawable.bg_relationship_disable);
        } else {
            holder.followButton.setEnabled(true);
            setFollowButtonState(holder.followButton, infoMaster.getRelation());
            holder.followButton.setTag(position);
            holder.followButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onItemClick(View v) {
                    if (followListener != null)
                        followListener.onFollowClick(position);
                }
            });
        }

    }

    @Override
    protected View createItemView() {
        // Inflated without a parent; the list view attaches it later.
        View convertView = inflater.inflate(R.layout.listitem_master, null);

        ViewHolder holder = new ViewHolder();
        holder.rootView = convertView.findViewById(R.id.feed_item_layout_root);
        holder.avatarView = (ImageView) convertView.findViewById(R.id.feed_item_layout_avatar);
        holder.nameView = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_name);
        holder.describeView = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_describe);
        holder.tagsView = (TagTextView) convertView.findViewById(R.id.ttv_tags);
        holder.fansView = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_fans);
        holder.praiseView = (HandyTextView) convertView.findViewById(R.id.feed_item_htv_praise);
        holder.followButton = (Button) convertView.findViewById(R.id.feed_btn_follow);

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Maps a relation code to the button. 1 or 3 gives the attention text on a yellow background,
     * 4 gives the mutual text on a ring, and any other value, such as 0 or 2, gives the
     * attentioned text on a ring. After a follow moves 1 to 2, the button shows attentioned.
     */
    public void setFollowButtonState(Button followButton, int relation) {
        if (relation == 1 || relation == 3) {
            followButton.setText(R.string.attention);
            followButton.setBackgroundResource(R.drawable.bg_relationship_yellow);
        } else if (relation == 4) {
            //相互关注
            followButton.setText(R.string.both_attentioned);
            followButton.setBackgroundResource(R.drawable.bg_relationship_ring);
        } else {
            followButton.setText(R.string.attentioned);
            followButton.setBackgroundResource(R.drawable.bg_relationship_ring);
        }
    }


    /**
     * Opens the detail screen for the given account id, using this adapter's context.
     */
    public void openUserDetail(String createdAccountId){
        UserDetailActivity.startWithUserId(context,createdAccountId);
    }

}
