/*
 * Shows comments as list rows with the sender's avatar, nickname and time, the comment text, the
 * quoted text being replied to, and the commented item's cover and title. bindItemView builds each
 * row from the CommentBean, the current user from LoginManager and the viewMode field. viewMode
 * decides whether the reply button appears, which nickname starts the quote and whether the text
 * gets a prefix. The reply button is forwarded to the listener given to the constructor, the
 * avatar and nickname open the sender's profile, and the row opens the commented article or post.
 * viewMode is read on every bind, so setViewMode takes effect for rows bound after it is called.
 */
package com.belvono.help.module.my.person.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.beans.CommentBean;
import com.belvono.help.beans.InfoBean;
import com.belvono.help.beans.User;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.login_register.session.LoginManager;
import com.belvono.help.module.my.person.UserDetailActivity;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.views.CircleImageView;
import com.belvono.help.views.EmoticonsTextView;

import java.util.List;

public class CommentAdapter extends GenericItemAdapter<CommentBean> {

    /**
     * Receives reply-button taps; when it is null those taps do nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Defaults to 0. The value 1 selects one form of the row and every other value selects the
     * other.
     */
    private int viewMode;   //用于区分 我的/收到的评论 列表

    public CommentAdapter(Context context, List<CommentBean> items, AdapterView.OnItemClickListener itemClickListener) {
        super(context, items);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only rows bound after this call change; rows already on screen keep their look until they
     * are bound again.
     */
    public void setViewMode(int viewMode){
        this.viewMode = viewMode;
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        View item = inflater.inflate(R.layout.listitem_user_comment, parent, false);
        item.setTag(new CommentViewHolder(item));
        return item;
    }

    @Override
    protected void bindItemView(final int position, View itemView) {
        // The sender and the info are used without null checks, so every comment must carry both.
        final CommentBean comment = items.get(position);
        final User fromAccount = comment.getFromAccount();
        User destAccount = comment.getDestAccount();
        final InfoBean info = comment.getInfo();
        CommentViewHolder holder = (CommentViewHolder) itemView.getTag();

        // The reply button is hidden in view mode 1, or when the comment's sender has the same
        // accountId as the logged-in user. Otherwise it is made visible again, which also resets a
        // recycled row that had it hidden.
        if(viewMode == 1 || LoginManager.getInstance().getCurrentUser().accountId.equals(fromAccount.accountId)){ //"收到的评论/我的评论"中回复消息源自于自己，则不提供回复
            holder.replyButton.setVisibility(View.GONE);
        }else{
            holder.replyButton.setVisibility(View.VISIBLE);
        }

        imageLoader.displayImage(fromAccount.getHead(), holder.avatarView, BitmapUtils.avatar90DisplayOptions());
        holder.nickView.setText(fromAccount.getNick());
        holder.timeView.setText(TimeUtils.formatTime(comment.getCreatedAt()));
        // Both the main text and the quoted parent text are built by helpers that read viewMode.
        bindContent(destAccount, comment, holder.feedContentView);
        bindParentContent(comment, holder.commentContentView);

        // The cover uses the info image first, then the receiver's avatar, and is hidden only when
        // both are empty. For example, an info with no image and a receiver with an avatar shows
        // that avatar.
        String imagePath = info.getImage();   //图片
        if(TextUtils.isEmpty(imagePath) && destAccount != null)
            imagePath = destAccount.getHead();

        if(TextUtils.isEmpty(imagePath)){
            holder.coverView.setVisibility(View.GONE);
        }else{
            holder.coverView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(imagePath, holder.coverView, BitmapUtils.itemIconDisplayOptions());
        }
        holder.infoContentView.setText(info.getTitle());

        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets a null AdapterView, the button as the view, and the position
                // as both position and id, so it must not rely on the parent argument.
                if(CommentAdapter.this.itemClickListener != null)
                    CommentAdapter.this.itemClickListener.onItemClick(null, v, position, position);
            }
        });

        // This check compares getUserId() with the sender's getId(). When they differ, the avatar
        // and nickname open the sender's profile. When they match, both are set not clickable, so
        // taps on them do not open a profile.
        if(!LoginManager.getInstance().getUserId().equals(fromAccount.getId())){  //用户非发布者
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUser(comment, fromAccount);
                }
            });
            holder.nickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUser(comment, fromAccount);
                }
            });
            holder.avatarView.setClickable(true);
            holder.nickView.setClickable(true);
        }else{
            holder.avatarView.setClickable(false);
            holder.nickView.setClickable(false);
        }

        // The whole row container opens the commented target, which is looked up again by position
        // at tap time.
        holder.rootContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTarget(position);
            }
        });
    }

    /**
     * 打开评论对应InfoBean
     */
    private void openTarget(int position){
        // Only info types 55 and 52 lead anywhere, and any other type makes the tap do nothing.
        // Both pass the info id under the EXTRA_INFO2 key with different request codes. Both cast
        // the context to Activity, so the adapter must be built with an Activity.
        CommentBean comment = items.get(position);
        InfoBean info = comment.getInfo();

        if(info.getInfoType() == 55){      //文章
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", info.getInfoId());
            ((Activity) context).startActivityForResult(intent, 10012);
        }else if(info.getInfoType() == 52){   //帮帖
            Intent intent = new Intent(context, BangProfileActivity.class);
            intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", info.getInfoId());
            ((Activity) context).startActivityForResult(intent, 10011);
        }
    }

    private void openUser(CommentBean comment, User targetUser){
        String userId = targetUser.getId();
        //打开用户详细列表
        UserDetailActivity.startWithUser(context, targetUser);
    }

    /**
     * The quote is shown only for replies that carry parent content, and is hidden otherwise,
     * which also clears a row recycled from a reply. It reads "name : parent", where name is the
     * receiver's nickname in view mode 1 and the logged-in user's otherwise. Both spans cover
     * exactly the name, so for name "Ann" and parent "hi" the text is "Ann : hi" and characters 0
     * to 3 are coloured and tappable.
     */
    private void bindParentContent(final CommentBean comment, TextView contentView){
        if(comment.getParentContent() != null && comment.getCommentType() == 2){     //2-回复 1-评论
            String name;
            if(viewMode == 1){
                name = comment.getDestAccount().getNick();
            }else{
                name = LoginManager.getInstance().getCurrentUser().getNick();
            }
            String content = name + " : " + comment.getParentContent(); //name为当前用户或接收回复的用户
            SpannableStringBuilder builder = new SpannableStringBuilder(content);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.feed_user_name_color));
            // The clickable span opens the receiver's profile in either view mode, and its draw
            // state removes the underline that ClickableSpan draws by default.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    //去下划线
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    //打开用户详细列表
                    UserDetailActivity.startWithUser(context, comment.getDestAccount());
                }
            }, 0, name != null ? name.length() : 0, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // With a null name the spans cover no characters, while the concatenation above writes
            // the word null into the text.
            builder.setSpan(foregroundColorSpan, 0, name != null ? name.length() : 0,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            contentView.setText(builder);
            // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the name
            // would be coloured but would not respond.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setVisibility(View.VISIBLE);
        }else{
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Comment type 1 shows the raw content; any other type is treated as a reply and gets a prefix
     * coloured in the secondary gray. In view mode 1 the prefix is empty, so the gray span covers
     * zero characters and the content appears unchanged. In any other mode the prefix "回复了你 : "
     * comes before the content.
     */
    private void bindContent(User destAccount, CommentBean comment, TextView contentView){
        if(comment.getCommentType() == 1){
            contentView.setText(comment.getContent());
        }else{
            String name = "";
            if(viewMode == 1){
                name = "";
            }else{
                name = "回复了你 : ";
            }
            String content = name + comment.getContent();

            SpannableStringBuilder builder = new SpannableStringBuilder(content);

            ForegroundColorSpan grayForegroundSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_font_sub_gray));
            builder.setSpan(grayForegroundSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            contentView.setText(builder);
        }
    }

    /**
     * Looks up each row view once; the tag set in createItemView keeps this holder together with
     * its row.
     */
    protected class CommentViewHolder {
        private CircleImageView avatarView;
        private LinearLayout layoutContainer;
        private TextView nickView;
        private TextView timeView;
        private Button replyButton;
        private LinearLayout textContainer;
        private RelativeLayout rootContainer;
        private EmoticonsTextView feedContentView;
        private EmoticonsTextView commentContentView;
        private ImageView coverView;
        private TextView infoContentView;

        public CommentViewHolder(View targetView) {
            avatarView = (CircleImageView) targetView.findViewById(R.id.civ_avatar);
            layoutContainer = (LinearLayout) targetView.findViewById(R.id.linearLayout);
            nickView = (TextView) targetView.findViewById(R.id.tv_user_name);
            timeView = (TextView) targetView.findViewById(R.id.tv_time);
            replyButton = (Button) targetView.findViewById(R.id.btn_reply);
            textContainer = (LinearLayout) targetView.findViewById(R.id.ll_text_content_container);
            feedContentView = (EmoticonsTextView) targetView.findViewById(R.id.tv_feed_content);
            rootContainer = (RelativeLayout) targetView.findViewById(R.id.rl_container);
            commentContentView = (EmoticonsTextView) targetView.findViewById(R.id.tv_comment_content);
            coverView = (ImageView) targetView.findViewById(R.id.iv_cover);
            infoContentView = (TextView) targetView.findViewById(R.id.tv_info_content);
        }
    }
}
