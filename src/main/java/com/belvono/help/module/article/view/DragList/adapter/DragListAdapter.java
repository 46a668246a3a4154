/*
 * Feeds rich-edit items to a draggable ListView, showing each row as text or an image, and keeps a
 * second list for reordering during a drag. backupData copies the shown list into tempData,
 * moveItem reorders only that copy, and restoreData writes it back into the list given to the
 * constructor, which is held by reference. The dragPosition, hideDragged, direction and offset
 * setters steer getView to blank the dragged row and slide its neighbours.
 */
package com.belvono.help.module.article.view.DragList.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.module.article.view.richeditview.model.RichEditItemData;
import com.belvono.help.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DragListAdapter extends BaseAdapter {
    /**
     * The list passed to the constructor; restoreData clears and refills it in place, so the
     * caller's list gets the new order.
     */
    private List<RichEditItemData> data;
    private Context context;
    /**
     * Slide distance in pixels for neighbour rows; the list view sets it to its measured row
     * spacing.
     */
    private int offset;
    /**
     * Adapter position of the row to blank; -1 (INVALID_POSITION) blanks none.
     */
    private int dragPosition = -1;
    /**
     * Starts true and moveItem sets it true, so while it holds getView inflates a fresh row
     * instead of reusing convertView, whose children could still be invisible from an earlier
     * drag.
     */
    private boolean dirty = true;
    /**
     * When false, the row at dragPosition is blanked; resetAdapter sets it true after a drop.
     */
    private boolean hideDragged = false;
    /**
     * Working copy reordered by moveItem during a drag; only restoreData makes its order visible
     * in data.
     */
    private ArrayList<RichEditItemData> tempData = new ArrayList<RichEditItemData>();
    private boolean tracking = true;
    /**
     * -1 means no neighbour animation, 1 slides rows below dragPosition up, 0 slides rows above it
     * down; the list view passes its moveState here.
     */
    private int direction = -1;
    private int overAlpha = -1;
    public DragListAdapter(Context context, ArrayList<RichEditItemData>  listData) {
        this.context = context;
        this.data = listData;
    }
    
    public void setHideDragged(boolean hideDragged) {
        this.hideDragged = hideDragged;
    }
    
    public void setDragPosition(int position) {
        dragPosition = position;
    }
    
    /**
     * Blanks an on-screen row by hiding its title, image and content children and clearing its
     * background, leaving an empty slot under the floating copy. The child index is the position
     * minus the first visible position, e.g. position 7 with 5 first visible is child 2; rows
     * above the visible range are skipped.
     */
    public void hideItemViews(ListView listView, int dragPosition) {
        int firstPosition = listView.getFirstVisiblePosition();
        int viewPosition = dragPosition - firstPosition;
        if (viewPosition >= 0) {
            View view = listView.getChildAt(viewPosition);
            if (!hideDragged) {
            	
            	TextView textView=(TextView) view.findViewById(R.id.drag_item_title_tv);
            	View linearLayout=view.findViewById(R.id.drag_item_layout);
            	View imageView = view.findViewById(R.id.drag_item_image);
            	View linearLayout2=view.findViewById(R.id.drag_item_content_layout);
            	
            	linearLayout.setBackgroundColor(Color.TRANSPARENT);
            	imageView.setVisibility(View.INVISIBLE);
            	linearLayout2.setVisibility(View.INVISIBLE);
            	textView.setVisibility(View.INVISIBLE);
            }
            view.invalidate();
        }
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (dirty || convertView == null) {
        	LayoutInflater inflater = LayoutInflater.from(context);
        	view = inflater.inflate(R.layout.listitem_drag_list, null);
        } else {
        	view = convertView;
        }
        RichEditItemData item=data.get(position);
        TextView textView=(TextView) view.findViewById(R.id.drag_item_title_tv);
        //判断文本还是图片
        ImageView drag_item_pic = (ImageView) view.findViewById(R.id.drag_item_pic);
        // Type 0 items show their content as text; any other type treats content as a local file
        // path and loads it into the image view.
        if(item.type == 0){
        	textView.setVisibility(View.VISIBLE);
        	drag_item_pic.setVisibility(View.GONE);
        	textView.setText(item.content);
        }else{
        	textView.setVisibility(View.GONE);
        	drag_item_pic.setVisibility(View.VISIBLE);
        	JHDApp.getInstance().imageLoader.displayImage("file://"+item.content, drag_item_pic, BitmapUtils.defaultDisplayOptions());
        }
        
        // Drag-time styling: blanks the dragged row the same way hideItemViews does, then by
        // direction slides rows on one side of dragPosition by offset.
        if (dirty) {
            if (position == dragPosition && !hideDragged) {
            	
            	View linearLayout=view.findViewById(R.id.drag_item_layout);
            	View imageView = view.findViewById(R.id.drag_item_image);
            	View linearLayout2=view.findViewById(R.id.drag_item_content_layout);
            	
            	linearLayout.setBackgroundColor(Color.TRANSPARENT);
            	imageView.setVisibility(View.INVISIBLE);
            	linearLayout2.setVisibility(View.INVISIBLE);
            	textView.setVisibility(View.INVISIBLE);
            }
            if (direction != -1) {
                // Example: with dragPosition 3 and direction 1, rows 4 and beyond start a slide up
                // by offset pixels.
                if (direction == 1) {
                    if (position > dragPosition) {
                        view.startAnimation(createTranslateAnimation(0, -offset));
                    }
                } else if (direction == 0) {
                    if (position < dragPosition) {
                        view.startAnimation(createTranslateAnimation(0, offset));
                    }
                }
            }
        }
        return view;
    }
    
	/**
	 * Moves the element at start to end in tempData only. Inserting before removing shifts
	 * indices, hence end + 1 and start + 1: moving 1 to 2 in [A,B,C,D] adds B at 3 giving
	 * [A,B,C,B,D], then removes index 1 giving [A,C,B,D]; moving 2 to 0 adds C at 0 giving
	 * [C,A,B,C,D], then removes index 3 giving [C,A,B,D].
	 */
	public void moveItem(int start, int end) {
        Object obj = getTempItem(start);
        if (start < end) {
            tempData.add(end + 1, (RichEditItemData) obj);
            tempData.remove(start);
        } else {
            tempData.add(end, (RichEditItemData) obj);
            tempData.remove(start + 1);
        }
        dirty = true;
    }
    
    public List<RichEditItemData> getData() {
        return data;
    }
    
    public Object getTempItem(int index) {
    	return tempData.get(index);
    }
    
    @Override
    public int getCount() {
        return data.size();
    }
    
    @Override
    public Object getItem(int position) {
        return data.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when rows are reordered.
        return position;
    }
    
    /**
     * Must run before moveItem, which indexes into tempData; startDrag calls it once a drag
     * begins.
     */
    public void backupData() {
        tempData.clear();
        for (RichEditItemData item : data) {
            tempData.add(item);
        }
    }
    
    /**
     * Data is cleared first, so if backupData never ran the list ends up empty.
     */
    public void restoreData() {
        data.clear();
        Iterator<RichEditItemData> iter = tempData.iterator();
        while (iter.hasNext()) {
        	data.add(iter.next());
        }
    }
    
    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }
    
    public void setDirection(int direction) {
        this.direction = direction;
    }
    
    public void setOffset(int offset) {
        this.offset = offset;
    }
    
    /**
     * Slides a view from its own place to an absolute offset of (toX, toY) pixels over 100 ms;
     * fill-after holds it there. The second setInterpolator call replaces the first, so
     * AccelerateInterpolator is the one used.
     */
    private Animation createTranslateAnimation(int toX, int toY) {
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, toY);
        an.setInterpolator(new AccelerateDecelerateInterpolator());
        an.setFillAfter(true);
        an.setDuration(100);
        an.setInterpolator(new AccelerateInterpolator());
        return an;
    }
}
