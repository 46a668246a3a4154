/*
 * Lists a user's articles, one row per ArticleInfo. Each row shows the formatted creation time,
 * the title, the comment and praise counts, and the first image as a cover. createItemView stores
 * a UserArticleViewHolder as the row tag, and bindItemView reads it back to fill the views. This
 * adapter adds no click listeners to its rows.
 */
package com.belvono.help.module.my.person.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.NumberFormatter;
import com.belvono.help.utils.TimeUtils;

import java.util.List;

public class UserArticleAdapter extends GenericItemAdapter<ArticleInfo> {

    public UserArticleAdapter(Context context, List<ArticleInfo> items) {
        super(context, items);
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        View item = inflater.inflate(R.layout.listitem_user_article, parent, false);
        item.setTag(new UserArticleViewHolder(item));
        return item;
    }

    @Override
    protected void bindItemView(final int position, View itemView) {
        UserArticleViewHolder holder = (UserArticleViewHolder) itemView.getTag();

        // Time, title and both counts are set on every bind, so a recycled row does not keep those
        // values from the item it held before.
        ArticleInfo item = items.get(position);
        holder.timeView.setText(TimeUtils.formatTime(item.getCreate_time()));
        holder.contentView.setText(item.getTitle());
        holder.commentNumView.setText(NumberFormatter.formatCount(item.getComment_num()));
        holder.praiseNumView.setText(NumberFormatter.formatCount(item.getPraiseCount()));
        List<String> images = item.getImage();   //图片
        // The cover shows the first image only when the list exists and is non-empty; a null or
        // empty list hides it.
        if(images != null && images.size() > 0){
            imageLoader.displayImage(
                    images.get(0),
                    holder.coverView,
                    BitmapUtils.itemIconDisplayOptions()
            );
            holder.coverView.setVisibility(View.VISIBLE);
        }else{
            holder.coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row views once for each inflated row.
     */
    protected class UserArticleViewHolder {
        private TextView timeView;
        private FrameLayout mediaContainer;
        private TextView contentView;
        private ImageView coverView;
        private TextView commentNumView;
        private TextView praiseNumView;

        public UserArticleViewHolder(View targetView) {
            timeView = (TextView) targetView.findViewById(R.id.tv_time);
            mediaContainer = (FrameLayout) targetView.findViewById(R.id.fl_container);
            contentView = (TextView) targetView.findViewById(R.id.tv_content);
            coverView = (ImageView) targetView.findViewById(R.id.iv_cover);
            commentNumView = (TextView) targetView.findViewById(R.id.tv_comment_num);
            praiseNumView = (TextView) targetView.findViewById(R.id.tv_praise_num);
        }
    }
}
