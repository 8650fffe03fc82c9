/*
 * Accepts a mix of BankInfo, ProvinceInfo and CityInfo items and shows each one's name with a
 * check mark that is visible only when the item reports itself selected.
 */
package com.mirivel.adapter;

import android.content.Context;
import android.view.View;

import com.mirivel.R;
import com.mirivel.model.BankInfo;
import com.mirivel.model.CityInfo;
import com.mirivel.model.ProvinceInfo;

/**
 * Banks, provinces or cities for SelectBankActivity; the one chosen before is checked.
 */
public class BankListAdapter extends ListBaseAdapter<Object> {

	public BankListAdapter(Context context) {
		super(context);
	}

	@Override
	protected int rowLayout() {
		return R.layout.row_bank_item;
	}

	@Override
	protected void bindRow(View row, Object item, int position) {
		String name;
		boolean selected;
		if (item instanceof BankInfo) {
			name = ((BankInfo) item).getName();
			selected = ((BankInfo) item).isSelected();
		} else if (item instanceof ProvinceInfo) {
			name = ((ProvinceInfo) item).getName();
			selected = ((ProvinceInfo) item).isSelected();
		} else {
			name = ((CityInfo) item).getCity();
			selected = ((CityInfo) item).isSelected();
		}
		setText(row, R.id.tv_bank_item_name, name);
		row.findViewById(R.id.img_bank_item_check).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}
}
