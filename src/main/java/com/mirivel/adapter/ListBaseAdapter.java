/*
 * Subclasses supply a row layout and a bindRow method. getView inflates that layout only when no
 * recycled row is given, then calls bindRow with the item at that position. getCount and getItem
 * treat a null list as empty, and getItem returns null for out-of-range positions.
 */
package com.mirivel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Common base of the list adapters: holds the items (null until set) and inflates rows. Callers
 * pass the same list again after appending to it, so every setter redraws.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

	protected final Context context;
	protected final LayoutInflater inflater;
	protected List<T> items;
	protected ListView listView;

	public ListBaseAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items == null || position < 0 || position >= items.size() ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because rows are reused, bindRow must set every view it touches in every case.
		View row = convertView != null ? convertView : inflater.inflate(rowLayout(), parent, false);
		bindRow(row, getItem(position), position);
		return row;
	}

	protected abstract int rowLayout();

	protected abstract void bindRow(View row, T item, int position);

	/**
	 * Null becomes an empty string and other values go through toString, so numbers can be passed
	 * in directly.
	 */
	protected static void setText(View row, int id, Object text) {
		((TextView) row.findViewById(id)).setText(text == null ? "" : text.toString());
	}
}
