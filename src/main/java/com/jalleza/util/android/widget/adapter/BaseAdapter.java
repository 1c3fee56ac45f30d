/*
 * Generic list adapter base. It holds the context, an inflater built from it and the item list,
 * and answers count, item and id from that list, leaving getView to subclasses.
 */
package com.jalleza.util.android.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * List adapter over a List of items; subclasses implement getView.
 *
 * @param <T> Every Item type in list
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    /** Current Context, for inflating views and reading resources */
    protected Context mContext;
    /** Inflater of mContext */
    protected LayoutInflater mInflater;
    /** DataSource List, may be null */
    protected List<T> list;

    /**
     * Keeps the caller's list itself rather than a copy, so changes to it appear after
     * notifyDataSetChanged.
     */
    public BaseAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        // Unlike getCount, this assumes a non-null list and a position within its size.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with items that move.
        return position;
    }
}
