/*
 * Shows labels as a grid of toggle buttons that allows at most two selections at once. Each button
 * carries its label's tagId as its view tag. A tap adds or removes that id in selectedTags and
 * adjusts selectedCount, and getSelectedTags exposes the chosen ids. Because getView restores each
 * button's selected state from selectedTags, a selection survives view recycling.
 */
package com.belvono.help.module.article.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.belvono.help.R;
import com.belvono.help.beans.LabelTag;
import com.belvono.help.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签 适配器
 */
public class LabelAdapter extends BaseAdapter implements View.OnClickListener {

    boolean flag = false;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Held by reference; a null list yields an empty grid.
     */
    private List<LabelTag> labels;

    public LabelAdapter(Context context, List<LabelTag> ll){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.labels = ll;
    }

    @Override
    public int getCount() {
        if (labels == null){
            return 0;
        }
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the tagIds of the selected labels, in the order they were chosen.
     */
    private List<String> selectedTags = new ArrayList<String>();

    /**
     * Returns the live list, so later taps change what the caller already holds.
     */
    public List<String> getSelectedTags() {
        return selectedTags;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LabelHolder holder = null;
        if (convertView == null){
            holder = new LabelHolder();
            convertView = inflater.inflate(R.layout.griditem_label, parent, false);
            holder.tagButton = (Button)convertView.findViewById(R.id.feed_item_htv_lebal);
            convertView.setTag(holder);
        }
        else{
            holder = (LabelHolder) convertView.getTag();
        }
        // Positions outside the label list leave the recycled button as it was.
        if (position>=0 && position<labels.size()) {
            holder.tagButton.setText(labels.get(position).name);
            // The click listener reads the tagId back from this tag.
            holder.tagButton.setTag(labels.get(position).tagId);
            // Restores the selected look from selectedTags, since a recycled button may still show
            // another label's state.
            holder.tagButton.setSelected(selectedTags.contains(labels.get(position).tagId));
            holder.tagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 最多选中两个标签
                    if (v.isSelected()){
                        // Deselecting removes the id, and the count never drops below zero.
                        v.setSelected(false);
                        selectedTags.remove((String) v.getTag());
                        if (selectedCount > 0)
                        {
                            selectedCount--;
                        }
                    }
                    else if (selectedCount<2)
                    {
                        // Reached only while fewer than two are selected; with two already chosen,
                        // a tap on a third button changes nothing.
                        v.setSelected(true);
                        selectedTags.add((String)(v.getTag()));
                        selectedCount++;
                    }
                    LogUtils.logVerbose("setSelected:"+(v.isSelected()?"true":"false"));
                }
            });
        }
        return convertView;
    }

    /**
     * 记录下当前已经选中的个数
     */
    private int selectedCount = 0;
    @Override
    public void onClick(View v) {
    }

    private class LabelHolder{
        Button tagButton;
    }
}
