/*
 * Abstract list adapter that reads its List in place and can empty or swap it through clear and
 * setItems. getView reuses convertView when one is offered, otherwise creates a row with
 * createItemView, then binds the position. The nested ThrottledClickListener drops taps within a
 * second of the last accepted one.
 */
package com.belvono.help.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvono.help.JHDApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class ItemAdapter<T> extends BaseAdapter {
    protected List<T> items = new ArrayList<T>();
    protected ImageLoader imageLoader = JHDApp.getInstance().imageLoader;

    protected Context context;
    protected LayoutInflater inflater;

    public ItemAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (items == null) {
            this.items = new ArrayList<T>();
        } else {
            // Stores the caller's list by reference, so clear() also empties that caller's list.
            this.items = items;
        }
    }

    public void clear() {
        // Empties the list this adapter holds, not a copy, then redraws the rows.
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(List<T> ts) {
        if (ts == null) {
            items = new ArrayList<T>();
        } else {
            // After the swap, changes to the previously held list no longer reach this adapter.
            items = ts;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns Object, so callers must cast the result.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createItemView();
        }

        // Runs for new and recycled views alike, so bindItemView must overwrite every part of the
        // row.
        bindItemView(position, view);
        return view;
    }

    protected abstract void bindItemView(int position, View view);

    protected abstract View createItemView();

    // ignores clicks that follow the previous one within a second
    public abstract class ThrottledClickListener implements View.OnClickListener {
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Example: a tap 500 ms after the last accepted one is dropped, while one at 1500 ms
            // passes and becomes the new reference time.
            if (currentTime - lastClickTime > 1000) {
                lastClickTime = currentTime;
                onItemClick(v);
            }
        }

        public abstract void onItemClick(View v);
    }

}
