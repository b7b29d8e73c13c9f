/*
 * Adapts a list of ListItem rows for a ListView, with each row choosing its layout and filling it.
 * The adapter keeps the list it is given, not a copy.
 */
package com.velsavan.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velsavan.core.ui.listview.ListItem;

import java.util.List;

/**
 * Shows debug rows; it reads the list it was given each time the list view asks.
 */
public class ZenListViewAdapter extends BaseAdapter {
    private final List<? extends ListItem> items;
    private final LayoutInflater inflater;

    public ZenListViewAdapter(List<? extends ListItem> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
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
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = items.get(position);
        // convertView is never reused; every call inflates the layout this row asks for, so rows
        // of different layouts cannot receive each other's views.
        View view = inflater.inflate(item.getLayoutId(), parent, false);
        item.bind(view);
        return view;
    }
}
