package com.belvono.help.module.maintab;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.beans.ArticleInfo;
import com.belvono.help.module.ItemAdapter;
import com.belvono.help.module.article.activity.ArticleDetailActivity;
import com.belvono.help.module.common.ImageBrowserActivity;
import com.belvono.help.utils.BitmapUtils;
import com.belvono.help.utils.NumberFormatter;
import com.belvono.help.views.HandyTextView;
import com.belvono.help.views.TagTextView;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends ItemAdapter<ArticleInfo>
        implements View.OnClickListener {

    private Fragment fragment;
    protected ArticleInfo currentItem = null;
    int clickedPosition;
    int defaultIndex = 0;

    public ArticleListAdapter(Fragment fragment, Context context, List<ArticleInfo> list) {
        super(context, list);
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

    }

    class ViewHolder {
        View itemLayout;
        ImageView picView;

        TagTextView tagsView;
        HandyTextView describeView;
        RelativeLayout contentLayout;
        View lineView;
        TextView readCountView;
    }

    @Override
    protected void bindItemView(int position, View view) {
        ArticleInfo info = items.get(position);
        if (info == null) return;
        final ViewHolder holder = (ViewHolder) view.getTag();


        // Only the first image is shown. The picture is hidden when the list is null or empty.
        if (info.getImage() != null && info.getImage().size() > 0) {
            holder.picView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(info.getImage().get(0), (holder.picView), BitmapUtils.itemIconDisplayOptions());
        } else {
            holder.picView.setVisibility(View.GONE);
        }
        //文章的tag【】
        holder.tagsView.setTags(info.getTags());
        holder.describeView.setText(info.getTitle());

        //文章的阅读量
        holder.readCountView.setText(NumberFormatter.formatCount(info.readCount));

        // Only the first row shows the separator line.
        if (position == 0) {
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.GONE);
        }


        // The position goes into the tag on every bind because recycled views get bound to
        // different rows. The listeners are replaced each time as well.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onItemClick(View v) {
                // Both listeners share clickedPosition and set it from the tag just before use.
                // This way onItemClick and onImageClick read the row that was tapped, not the last
                // row bound.
                clickedPosition = (Integer) v.getTag();
                ArticleListAdapter.this.onItemClick(v);
            }
        });

        holder.picView.setTag(position);
        holder.picView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onItemClick(View v) {
                clickedPosition = (Integer) v.getTag();
                onImageClick(v);
            }
        });
    }


    @Override
    protected View createItemView() {
        View view = inflater.inflate(R.layout.listitem_home, null);

        ViewHolder holder = new ViewHolder();
        holder.itemLayout = view.findViewById(R.id.feed_item_layout_root);

        holder.picView = (ImageView) view.findViewById(R.id.feed_item_iv_pic1);

        holder.describeView = (HandyTextView) view.findViewById(R.id.feed_item_htv_describe);
        holder.lineView = view.findViewById(R.id.feed_item_line1);
        holder.contentLayout = (RelativeLayout) view.findViewById(R.id.feed_item_layout_content);

        holder.tagsView = (TagTextView)view.findViewById(R.id.ttv_tags);
        holder.readCountView = (TextView)view.findViewById(R.id.tv_read_count);

        // bindItemView reads the holder back from this tag.
        view.setTag(holder);
        return view;
    }

    public void onImageClick(View view) {
        ArticleInfo info = (ArticleInfo) getItem(clickedPosition);
        if (info != null) {
            Intent intent = new Intent(context, ImageBrowserActivity.class);
            // The image list is cast to ArrayList, so getImage must return one. The browser starts
            // at index 0.
            intent.putStringArrayListExtra("com.way.jihuiduo.EXTRA_INFO1", (ArrayList<String>) info.getImage());
            intent.putExtra("com.way.jihuiduo.EXTRA_INFO2", 0);
            context.startActivity(intent);
        }
    }

    public void onItemClick(View view) {
        ArticleInfo info = (ArticleInfo) getItem(clickedPosition);
        if (info != null) {

            Intent intent = new Intent(context, ArticleDetailActivity.class);
            // The count is raised on the list's own object before it is sent, so the row shows the
            // new count on return without a reload. The result comes back to the fragment under
            // request code 10012.
            info.readCount = info.readCount + 1;
            intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", info);
            fragment.startActivityForResult(intent, 10012);
        }
    }
}
