/*
 * Feeds an ExpandableListView with comments: each BangComment in the list is a group row, and its
 * child_comments are the reply rows beneath it. getGroupView draws the avatar, nick, content,
 * time, like state and expand arrow, and sends taps on the comment and like icons to the
 * OnCommentActionListener through one-second ThrottledClickListener wrappers. getChildView builds
 * a single styled line "creator 回复 target: content" whose two nicks open the user detail screen.
 * Both row kinds share the ViewHolder class and are recycled, so each bind resets text and
 * visibility. The clickedPosition field records the group position of the last tapped avatar,
 * comment icon or like icon.
 */
package com.belvono.help.module.article.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.beans.BangComment;
import com.belvono.help.beans.BaseUserInfo;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.LogUtils;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.EmoticonsTextView;
import com.belvono.help.views.HandyTextView;
import com.belvono.help.views.TextViewFixTouchConsume;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

/**
 * 评论列表适配器
 */
public class CommentAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Shared loader from the application instance, used only to fetch group-row avatars.
     */
    protected ImageLoader imageLoader;      //图片加载类
    /**
     * Receives comment and like taps from group rows; may be null, in which case a tap only
     * updates clickedPosition.
     */
    OnCommentActionListener actionListener;

    /**
     * 帮点评论实体
     */
    protected List<BangComment> comments = null;

    protected LayoutInflater inflater;

    protected Context context;

    /**
     * 初始化数据
     *
     * @param context
     * @param list
     */
    public CommentAdapter(Context context, List<BangComment> list, OnCommentActionListener actionListener) {
        // The list is kept by reference, so changes the caller makes to it appear after the list
        // is refreshed; a null list yields zero groups.
        imageLoader = JHDApp.getInstance().imageLoader;
        this.comments = list;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.actionListener = actionListener;
    }

    /**
     * The click listeners created in getGroupView read this field when tapped, so rows already on
     * screen also use a listener set later.
     */
    public void setActionListener(OnCommentActionListener actionListener){
        this.actionListener = actionListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object child = null;
        // A null list or an out-of-range group returns null instead of throwing, and so does a
        // missing or too short reply list.
        if (comments == null || comments.size() <= groupPosition) {
            return child;
        }

        List<BangComment> childItems = comments.get(groupPosition).getChild_comments();
        if (childItems != null && childItems.size() > childPosition) {
            child = childItems.get(childPosition);
        }
        return child;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, matching getGroupId, which hasStableIds reports as stable.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        // Mirrors getChild's range checks, so a bad group position or missing reply list counts as
        // zero children.
        if (comments == null || comments.size() <= groupPosition) {
            return count;
        }

        List<BangComment> childItems = comments.get(groupPosition).getChild_comments();
        return (childItems == null ? 0 : childItems.size());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child rows use their own layout and fill only the name, content, time and two divider
        // slots of the shared holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_articlecomment_child, null);
            holder.bottomDivider = convertView.findViewById(R.id.feedcomment_item_first_line);
            holder.bottomLine = convertView.findViewById(R.id.feedcomment_item_buttom_view);
            holder.nameView = (TextViewFixTouchConsume) convertView.findViewById(R.id.feedcomment_item_etv_name);
            holder.contentView = (EmoticonsTextView) convertView.findViewById(R.id.feedcomment_item_etv_content);
            holder.timeView = (HandyTextView) convertView.findViewById(R.id.feedcomment_item_htv_time);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // A null reply or one without a creator skips the styled text, leaving whatever the
        // recycled row showed.
        final BangComment comment = (BangComment) getChild(groupPosition, childPosition);
        if (comment != null && comment.getCreate_user() != null) {
            if (comment.getCreate_user().getHead() != null) {
            }
            String name = comment.getCreate_user().getNick();
            // name2 is the nick of the user being replied to, shown after the "回复" marker.
            final String name2 = comment.getDst_user().getNick();
            {
                // The reply body follows a ": " separator and ends with a space, and is appended
                // after both nicks.
                String commentContent = ": "+comment.getContent()+" ";
                final int color = context.getResources().getColor(R.color.color_font_blue_more);

                String time = TimeUtils.formatTime(comment.getCreate_time());
                int n2 = name.length();
                int n3 = (" 回复 ").length() + name2.length();
                int n4 = n2+n3+commentContent.length();
                int totalLength = n4+time.length();
                // Example: creator "abc", target "xy", content "hi" gives "abc 回复 xy: hi "; the
                // first nick covers 0 to 3 and the second starts at 3 plus the 4 characters of "
                // 回复 ", i.e. 7 to 9.
                SpannableString styledText =
                        new SpannableString(name+" 回复 "+name2+commentContent);
                // The creator nick gets both a colour span and a clickable span over the same
                // range 0 to name.length().
                styledText.setSpan(new ForegroundColorSpan(color), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                styledText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        LogUtils.logDebug("jsy name 1 click");
                        // Opens the profile of the reply's author.
                        UserDetailActivity.startWithBaseUser(CommentAdapter.this.context, (BaseUserInfo) comment.getCreate_user());
                        //设置点击后的颜色为透明，否则会一直出现高亮
                        ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Drops the underline and shadow a ClickableSpan draws by default and
                        // forces the same blue, so the nick looks like coloured text rather than a
                        // link.
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);        //去掉下划线
                        ds.clearShadowLayer();
                        ds.setColor(color);
                    }
                }, 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                // Offsets start after the creator nick plus the " 回复 " marker, covering exactly
                // the target nick (7 to 9 in the example above).
                styledText.setSpan(new ForegroundColorSpan(color), (" 回复 ").length()+name.length(), ((" 回复 ").length() + name
                        .length()+name2.length()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                styledText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        LogUtils.logDebug("jsy name 2 click");
                        // Opens the profile of the user being replied to.
                        UserDetailActivity.startWithBaseUser(CommentAdapter.this.context, (BaseUserInfo) comment.getDst_user());
                        //设置点击后的颜色为透明，否则会一直出现高亮
                        ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));

                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);        //去掉下划线
                        ds.clearShadowLayer();
                        ds.setColor(color);
                    }
                }, (" 回复 ").length()+name.length(), (" 回复 ").length()+name
                        .length()+name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                holder.nameView.setText(styledText);
                // Without a movement method, taps would not reach the clickable spans.
                holder.nameView.setMovementMethod(TextViewFixTouchConsume.ConsumingMovementMethod.getSharedInstance());
                // Setting a movement method makes a TextView focusable; turning that off again
                // keeps the text view from taking focus inside the list row.
                holder.nameView.setFocusable(false);
            }
        }

        // Only the first reply in a group keeps this divider.
        // Both are set on every bind, since child rows are recycled.
        holder.bottomDivider.setVisibility(childPosition != 0 ? View.GONE : View.VISIBLE);

        // Only the last reply shows the bottom line; with three replies, only childPosition 2
        // shows it.
        holder.bottomLine.setVisibility(childPosition != getChildrenCount(groupPosition) - 1 ? View.GONE : View.VISIBLE);

        //评论时间
        if (comment.getCreate_time() != -1) {
            // A create_time of -1 means no time is known, so formatting is skipped.
            holder.timeView.setText(TimeUtils.formatTime(comment.getCreate_time()));
        }
        holder.nameView.setTag(comment);
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Object obj = null;
        if (comments != null && comments.size() > groupPosition) {
            obj = comments.get(groupPosition);
        }
        return obj;
    }

    @Override
    public int getGroupCount() {
        if (comments == null)
        {
            return 0;
        }
        return comments.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are the group positions.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Group rows use a separate layout and fill every holder slot.
            convertView = inflater.inflate(R.layout.listitem_articlecomment_group, null);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.feedcomment_item_iv_avatar);
            holder.nameView = (EmoticonsTextView) convertView.findViewById(R.id.feedcomment_item_etv_name);
            holder.contentView = (EmoticonsTextView) convertView.findViewById(R.id.feedcomment_item_etv_content);
            holder.timeView = (HandyTextView) convertView.findViewById(R.id.feedcomment_item_htv_time);
            holder.bottomDivider = convertView.findViewById(R.id.id_help_comment_buttom);
            holder.topLine = convertView.findViewById(R.id.feedcomment_line1);
            holder.bottomLine = convertView.findViewById(R.id.feedcomment_line2);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.feedcomment_item_arrow);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.feedcomment_item_iv_comment);
            holder.likeView = (HandyTextView) convertView.findViewById(R.id.feedcomment_item_htv_like);
            holder.itemContainer = convertView.findViewById(R.id.feedcomment_item_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Groups are looked up by position; getGroup returns null for an out-of-range position.
        BangComment comment = (BangComment) getGroup(groupPosition);
        //头像
        if (comment != null && comment.getCreate_user() != null) {

            // The avatar and nick are set only when the comment has a creator.
            imageLoader.displayImage(comment.getCreate_user().getHead(), holder.avatarView,
                    BitmapUtils.avatar90DisplayOptions());

            holder.nameView.setText(comment.getCreate_user().getNick());
        }

        List<BangComment> childItems = comment.getChild_comments();
        if (childItems != null && childItems.size() > 0) {
            // The arrow appears only when the comment has at least one reply to expand.
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowView.setVisibility(View.GONE);
        }

        //若是最后一条评论,是展开的话，不显示最后一条分割线
        if (groupPosition+1 == getGroupCount()){
            // The bottom divider is hidden on every group except the last one with no replies,
            // where it is left untouched.
            if (getChildrenCount(groupPosition)>0){
                holder.bottomDivider.setVisibility(View.GONE);
            }
        }else{
            holder.bottomDivider.setVisibility(View.GONE);
        }

        //帮点内容
        if (comment.getContent() != null) {
            holder.contentView.setText(comment.getContent());
        }

        //评论时间
        if (comment.getCreate_time() != -1) {
            holder.timeView.setText(TimeUtils.formatTime(comment.getCreate_time()));
        }

        // onAvatarClick reads the group position back from this tag.
        holder.avatarView.setTag(groupPosition);
        // A comment written by the logged-in user, or one with no creator, gets a non-clickable
        // avatar; the check compares the current user's id with the creator's id.
        if(comment.getCreate_user() == null || LoginManager.getInstance().getCurrentUser().getId().equals(comment.getCreate_user().getId())){
            holder.avatarView.setClickable(false);
        }else{
            holder.avatarView.setOnClickListener(this);
        }

        //点赞
        if (comment.isPraise()) {
            // The filled or empty like icon reflects isPraise for this comment.
            holder.likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_details_likeed, 0, 0, 0);
        } else {
            holder.likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_details_like, 0, 0, 0);
        }

        // The like count is appended to an empty string to turn the number into text.
        holder.likeView.setText(comment.getPraiseCount()+"");
        holder.commentIcon.setTag(groupPosition);
        // The row view is captured so onCommentClick can receive the row that was tapped.
        final View itemView = convertView;
        // A new listener is created on every bind, so each fresh bind starts with its own
        // lastClickTime of 0.
        holder.commentIcon.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The tag holds the same groupPosition set above, and it is stored so the adapter
                // remembers the last tapped group.
                clickedPosition = (Integer) v.getTag();
                if (actionListener != null)
                {
                    actionListener.onCommentClick(groupPosition, itemView);
                }
            }
        });
        holder.likeView.setTag(groupPosition);
        holder.likeView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                clickedPosition = (Integer) v.getTag();
                if (actionListener != null)
                {
                    actionListener.onPraiseClick(groupPosition);
                }
            }
        });

        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list report clicks on reply rows.
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * One holder type serves both row kinds; child rows leave avatar, like, arrow, comment-icon,
     * container and top-line slots null.
     */
    class ViewHolder {

        CircleImageView avatarView;
        EmoticonsTextView nameView;
        EmoticonsTextView contentView;
        HandyTextView timeView;

        /**
         * 条目布局
         */
        View itemContainer;


        /**点赞*/
        HandyTextView likeView;

        /**
         * 底部分割线
         */
        View bottomDivider;
        View topLine;
        View bottomLine;
        ImageView arrowView;

        ImageView commentIcon;
    }

    @Override
    public void onClick(View v) {
        // The adapter registers itself only on avatar views, so the avatar id is the only case
        // handled.
        switch (v.getId()) {
            case R.id.feedcomment_item_iv_avatar:  //头像
                onAvatarClick(v);
                break;
            default:
                break;
        }
    }
    /**
     * Group position of the last tapped avatar, comment icon or like icon.
     */
    int clickedPosition;
    /**
     * 头像点击事件
     * @param v
     */
    public void onAvatarClick(View v) {
        // The position comes from the tag set in getGroupView, so it follows the row's most recent
        // bind.
        clickedPosition = (Integer) v.getTag();
        BangComment comment = (BangComment)getGroup(clickedPosition);
        // The avatar listener is attached only when a creator exists, so getCreate_user is set
        // here.
        UserDetailActivity.startWithUser(context,comment.getCreate_user());
    }

    /**
     * 对点击事件进行确认，他会在你在上一次点击后过去1s钟时，才触发下一次点击事件。
     * 如果点击太频繁将失去响应
     */
    public abstract class ThrottledClickListener implements View.OnClickListener {

        /**
         * Starts at 0, so the first click always passes.
         */
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long now = Calendar.getInstance().getTimeInMillis();
            // Example: clicks at 5000 ms and 5800 ms fire only the first; a click at 6100 ms fires
            // again; one at exactly 6000 ms would not, because the check is strictly greater than
            // 1000.
            if (now - lastClickTime > 1000) {
                lastClickTime = now;
                onThrottledClick(v);
            }
        }

        public abstract void onThrottledClick(View v);
    }
    
    /**
     * Implemented by the screen that owns the adapter; both methods receive the group position.
     */
    public interface OnCommentActionListener{
        void onCommentClick(int position, View convertView);
        void onPraiseClick(int position);
    }
}
