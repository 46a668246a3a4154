/*
 * Binds each discover category to a list row: the row's ScaleImageView shows the category title
 * and a drawable picked by matching that title against five fixed strings. Binding also writes the
 * chosen drawable id and a matching description back into the DiscoverType item, so the item
 * carries them when it is later handed on from the list. createItemView attaches a ViewHolder as
 * the row's tag, and bindItemView reads that tag back.
 */
package com.belvono.help.module.maintab.discover;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.help.R;
import com.belvono.help.beans.DiscoverType;
import com.belvono.help.module.GenericItemAdapter;
import com.belvono.help.views.ScaleImageView;

import java.util.List;

public class DiscoverAdapter extends GenericItemAdapter<DiscoverType> {

    public DiscoverAdapter(Context context, @Nullable List<DiscoverType> data) {
        super(context, data);
    }

    @Override
    protected void bindItemView(int position, View convertView) {
        DiscoverType data = getItem(position);
        // The tag is the ViewHolder set in createItemView; a row view made anywhere else would
        // fail this cast.
        ViewHolder holder = (ViewHolder)convertView.getTag();
        holder.image.setText(data.getTitle());
        int imageId=getThemeImage(data.getTitle());
        holder.image.setImageResource(imageId);
        // The item itself is changed here, so its url and content are filled in only once its row
        // has been bound.
        data.setUrl(imageId);
        data.setContent(getThemeContent(data.getTitle()));
    }

    /**
     * Returns 0 when the title matches no case; a null title throws NullPointerException, because
     * a string switch hashes its value.
     */
    private int getThemeImage(String title) {
        int imageId = 0;
        switch (title) {
            case "问答生活":
                imageId = R.drawable.bg_discover_thematic_q_a_lile;
                break;
            case "体验生活":
                imageId= R.drawable.bg_discover_thematic_experiential_life;
                break;
            case "居家生活":
                imageId = R.drawable.bg_discover_thematic_home_life;
                break;
            case "潮生活":
                imageId = R.drawable.bg_discover_thematic_fashion_life;
                break;
            case "DIY生活":
                imageId = R.drawable.bg_discover_thematic_diy_lile;
                break;
        }
        return imageId ;
    }

    private String getThemeContent(String title) {
        // Only four titles have a description; the first title handled in getThemeImage and any
        // unknown title yield null.
        String content = null;
        switch (title) {
            case "体验生活":
                content = context.getString(R.string.experience_life);
                break;
            case "居家生活":
                content = context.getString(R.string.home_life);
                break;
            case "潮生活":
                content = context.getString(R.string.fasion_life);
                break;
            case "DIY生活":
                content = context.getString(R.string.diy_life);
                break;
        }
        return content;
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.listitem_discover, parent, false);
        convertView.setTag(new ViewHolder(convertView));
        return convertView;
    }

    private static class ViewHolder {
        ScaleImageView image;

        public ViewHolder(View rootView) {
            image = (ScaleImageView) rootView.findViewById(R.id.scaleImageView);
        }
    }
}
