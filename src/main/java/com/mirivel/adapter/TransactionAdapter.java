/*
 * Fills one transaction row per item: rowLayout names the row_transaction layout, and bindRow
 * copies the item's trade number, time, amount and status message into the row's four text views
 * as given, with no formatting.
 */
package com.mirivel.adapter;

import android.content.Context;
import android.view.View;

import com.mirivel.R;
import com.mirivel.model.TransactionItem;

/**
 * Card transactions (JiaoYiChaXunActivity).
 */
public class TransactionAdapter extends ListBaseAdapter<TransactionItem> {

	public TransactionAdapter(Context context) {
		super(context);
	}

	@Override
	protected int rowLayout() {
		return R.layout.row_transaction;
	}

	@Override
	protected void bindRow(View row, TransactionItem item, int position) {
		setText(row, R.id.tv_transaction_title, item.getTradeNo());
		setText(row, R.id.tv_transaction_time, item.getTime());
		setText(row, R.id.tv_transaction_amount, item.getAmount());
		setText(row, R.id.tv_transaction_status, item.getStatusMsg());
	}
}
