/*
 * Abstract list adapter over a List that it reads in place, with row creation and data binding
 * split into the createItemView and bindItemView hooks. getView creates a view only when the
 * ListView offers none to reuse, falls back to createFallbackView when createItemView returns
 * null, then always binds the row. A nested click listener lets rows ignore rapid repeat taps.
 */
package com.belvono.help.module;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvono.help.JHDApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class GenericItemAdapter<T> extends BaseAdapter {
    protected List<T> items = new ArrayList<T>();
    protected ImageLoader imageLoader = JHDApp.getInstance().imageLoader;

    protected Context context;
    protected LayoutInflater inflater;

    public GenericItemAdapter(Context context, @Nullable List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (items == null) {
            this.items = new ArrayList<T>();
        } else {
            // Keeps the caller's list itself, so rows added to that list show after
            // notifyDataSetChanged.
            this.items = items;
        }
    }

    // ignores clicks that follow the previous one within a second
    public abstract class ThrottledClickListener implements View.OnClickListener {
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Example: lastClickTime starts at 0, so the first tap passes. A tap 800 ms later is
            // dropped, and one 1200 ms after the first passes. Each listener instance keeps its
            // own time.
            if (currentTime - lastClickTime > 1000) {
                lastClickTime = currentTime;
                onItemClick(v);
            }
        }

        public abstract void onItemClick(View v);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when rows before it are inserted
        // or removed.
        return position;
    }


    protected View createFallbackView(int position, ViewGroup parent) {
        // Returns null by default, so a subclass whose createItemView returns null must override
        // this.
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createItemView(parent);
            // subclasses that build views per position return null above
            if (view == null) {
                view = createFallbackView(position, parent);
            }
        }

        // Runs for new and recycled views alike, so bindItemView must overwrite every part of the
        // row.
        bindItemView(position, view);
        return view;
    }

    protected abstract View createItemView(@Nullable ViewGroup parent);

    protected abstract void bindItemView(int position, View view);

}
