/*
 * Binds each item's text into a row and colours its background light blue when the item's toString
 * equals selectedItem, transparent otherwise.
 */
package com.mirivel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.mirivel.R;

import java.util.ArrayList;

/**
 * Province, city or company names for EbppActivity; the row equal to the selected name is
 * highlighted.
 */
public class AreaAdapter extends ListBaseAdapter<Object> {

	private String selectedItem;

	public AreaAdapter(Context context) {
		super(context);
	}

	public void setSelectedItem(String selectedItem) {
		this.selectedItem = selectedItem;
		// Redraws at once so the highlight moves to the new selection; a null selection highlights
		// no row.
		notifyDataSetChanged();
	}

	public void setItems(ArrayList<Object> items) {
		setData(items);
	}

	@Override
	protected int rowLayout() {
		return R.layout.row_area;
	}

	@Override
	protected void bindRow(View row, Object item, int position) {
		setText(row, R.id.tv_area_name, item);
		row.setBackgroundColor(item != null && item.toString().equals(selectedItem) ? Color.rgb(0xe6, 0xf0, 0xff) : Color.TRANSPARENT);
	}
}
