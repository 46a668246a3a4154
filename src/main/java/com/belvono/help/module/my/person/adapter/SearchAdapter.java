/*
 * Shows search results that mix two kinds of entry, chosen by SearchInfo.type: 0 reads
 * articleInfoDTO and 1 reads rewardInfoDTO. A type 0 row shows time, tags, comment and praise
 * counts, title and first image. A type 1 row shows the reward label, time, title and first image,
 * and hides the container used for the type 0 extras. Row taps open the matching detail screen
 * with the whole DTO, and cover taps open the image browser on the entry's images. Only the DTO
 * for the row's type is dereferenced while binding and opening details.
 */
package com.belvono.help.module.my.person.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.beans.BangInfo;
import com.belvono.help.beans.SearchInfo;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.common.ImageBrowserActivity;
import com.belvono.help.module.tiezi.activity.BangProfileActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.NumberFormatter;
import com.belvono.help.utils.TimeUtils;
import com.belvono.help.views.TagTextView;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends GenericItemAdapter<SearchInfo> {

    public SearchAdapter(Context context, List<SearchInfo> items) {
        super(context, items);
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        View item = inflater.inflate(R.layout.listitem_user_detail_article, parent, false);
        item.setTag(new SearchViewHolder(item));
        return item;
    }

    @Override
    protected void bindItemView(int position, View itemView) {
        final SearchInfo info = items.get(position);
        // Both DTOs are fetched, but each branch dereferences only the one for its type, so the
        // other one may be null.
        ArticleInfo articleInfo = info.articleInfoDTO;
        BangInfo bangInfo = info.rewardInfoDTO;
        SearchViewHolder holder = (SearchViewHolder) itemView.getTag();
        //根据类型填充内容
        if(info.type == 0){
            // Type 0 makes the container visible again, since a row recycled from a type 1 entry
            // would have it hidden, and hides the reward label for the same reason.
            holder.linearContainer.setVisibility(View.VISIBLE);

            holder.timeView.setText(TimeUtils.formatTime(articleInfo.createdAt));
            holder.rewardLabel.setVisibility(View.GONE);
            holder.tagsView.setTags(articleInfo.getTags());
            holder.commentNumView.setText(NumberFormatter.formatCount(articleInfo.commentCount));
            holder.praiseNumView.setText(NumberFormatter.formatCount(articleInfo.getPraiseCount()));
            holder.descView.setText(articleInfo.getTitle());
            List<String> images = articleInfo.getImage();   //图片
            // The cover shows the first image when the list is non-empty and is hidden otherwise,
            // so a null list and an empty list look the same.
            if(images != null && images.size() > 0){
                holder.coverView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(
                        images.get(0),
                        holder.coverView,
                        BitmapUtils.itemIconDisplayOptions()
                );
            }else{
                holder.coverView.setVisibility(View.GONE);
            }
        }else if(info.type == 1){
            // For type 1 only the time, label, title and cover are set, and the container is
            // hidden below without refreshing its contents.
            holder.timeView.setText(TimeUtils.formatTime(bangInfo.createdAt));
            holder.rewardLabel.setVisibility(View.VISIBLE);
            holder.linearContainer.setVisibility(View.GONE);

            holder.descView.setText(bangInfo.getTitle());
            List<String> images = bangInfo.getImage();   //图片
            if(images != null && images.size() > 0){
                holder.coverView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(
                        images.get(0),
                        holder.coverView,
                        BitmapUtils.itemIconDisplayOptions()
                );
            }else{
                holder.coverView.setVisibility(View.GONE);
            }
        }else{
            // Any other type leaves the row as it was and attaches no new click listeners.
            return;
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(info);
            }
        });
        // The cover has its own listener, so a tap on it opens the image browser instead of the
        // detail screen.
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImages(info);
            }
        });
    }

    /**
     * Reads the DTO's images field directly; any type other than 0 reads the reward DTO. The list
     * is sent with start index 0 under the EXTRA_INFO2 key. The cast needs an ArrayList: a failed
     * cast or a null DTO throws inside the try, the catch only prints the stack trace, and the tap
     * then opens nothing.
     */
    private void openImages(SearchInfo info){
        try{
            ArrayList<String> imagesList;
            if(info.type == 0)
                imagesList  = (ArrayList<String>) info.articleInfoDTO.images;
            else
                imagesList  = (ArrayList<String>) info.rewardInfoDTO.images;
            Intent intent = new Intent(context, ImageBrowserActivity.class);
            intent.putStringArrayListExtra("com.way.jihuiduo.EXTRA_INFO1", imagesList);
            intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", 0);
            context.startActivity(intent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sends the DTO object itself under EXTRA_INFO1 with a plain startActivity; types other than 0
     * and 1 start nothing.
     */
    private void openDetail(SearchInfo info){
        if(info.type == 0){
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", info.articleInfoDTO);
            context.startActivity(intent);
        }else if(info.type == 1){
            Intent intent = new Intent(context, BangProfileActivity.class);
            intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", info.rewardInfoDTO);
            context.startActivity(intent);
        }
    }

    /**
     * Holds the row views found in the constructor; both result types share this layout.
     */
    protected class SearchViewHolder {
        private TextView rewardLabel;
        private TextView timeView;
        private FrameLayout mediaContainer;
        private TextView descView;
        private ImageView coverView;
        private TagTextView tagsView;
        private TextView commentNumView;
        private TextView praiseNumView;
        private LinearLayout linearContainer;

        public SearchViewHolder(View targetView) {
            rewardLabel = (TextView) targetView.findViewById(R.id.xuanshang_label);
            timeView = (TextView) targetView.findViewById(R.id.tv_time);
            mediaContainer = (FrameLayout) targetView.findViewById(R.id.fl_container);
            descView = (TextView)targetView.findViewById(R.id.tv_desc);
            coverView = (ImageView) targetView.findViewById(R.id.iv_cover);
            tagsView = (TagTextView) targetView.findViewById(R.id.ttv_tags);
            commentNumView = (TextView) targetView.findViewById(R.id.tv_comment_num);
            praiseNumView = (TextView) targetView.findViewById(R.id.tv_praise_num);
            linearContainer = (LinearLayout)targetView.findViewById(R.id.linearLayout);
        }
    }
}
