/*
 * Fills each statement row with the bill's title, time and amount.
 */
package com.mirivel.adapter;

import android.content.Context;
import android.view.View;

import com.mirivel.R;
import com.mirivel.model.BillItem;

import java.util.ArrayList;

/**
 * Account statement rows (AccountFind2Activity).
 */
public class BillAdapter extends ListBaseAdapter<BillItem> {

	public BillAdapter(Context context) {
		super(context);
	}

	/**
	 * Replaces the shown list and redraws through setData.
	 */
	public void setBills(ArrayList<BillItem> bills) {
		setData(bills);
	}

	@Override
	protected int rowLayout() {
		return R.layout.row_bill;
	}

	@Override
	protected void bindRow(View row, BillItem bill, int position) {
		setText(row, R.id.tv_bill_title, bill.getTitle());
		setText(row, R.id.tv_bill_time, bill.getTime());
		setText(row, R.id.tv_bill_amount, bill.getAmount());
		// The status field is always cleared, so a recycled row never keeps text from an earlier
		// bill.
		setText(row, R.id.tv_bill_status, "");
	}
}
