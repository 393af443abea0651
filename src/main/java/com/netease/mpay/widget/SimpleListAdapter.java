/*
 * The adapter holds the caller's list itself and reads its size and items on every call, so the
 * view must be told whenever the list changes; item ids are just the positions.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.List;

/**
 * Shows a list of items in a list or grid view, one inflated itemLayout per item, filled by the
 * binder. The adapter sets itself on the view when made.
 */
public class SimpleListAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<T> items;
    private final int itemLayout;
    private final ItemViewBinder<T> binder;

    public SimpleListAdapter(Context context, AdapterView<ListAdapter> view, List<T> items, int itemLayout,
            ItemViewBinder<T> binder) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.itemLayout = itemLayout;
        this.binder = binder;
        // setAdapter runs inside the constructor, so the view may ask for items before it returns;
        // every field is set before this line.
        view.setAdapter(this);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is, so the binder must overwrite whatever the
        // previous item left in it.
        View view = convertView != null ? convertView : inflater.inflate(itemLayout, parent, false);
        binder.bindView(view, items.get(position), position);
        return view;
    }
}
