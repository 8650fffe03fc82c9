/*
 * Fills one withdrawal row per record: rowLayout names the row_withdrawal layout, and bindRow
 * copies the order number, time, amount and status message into the row's text views. The status
 * view's colour is the only value bindRow works out rather than copies.
 */
package com.mirivel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.model.WithdrawalRecord;

import java.util.ArrayList;

/**
 * Withdrawal history (HistoryWithdrawalActivity). A failed withdrawal (status 6) opens the
 * re-upload screen when tapped, so its status is shown in red.
 */
public class WithdrawalRecordAdapter extends ListBaseAdapter<WithdrawalRecord> {

	public WithdrawalRecordAdapter(Context context) {
		super(context);
	}

	/**
	 * Takes the ArrayList handed back by the withdrawal query and passes it straight to the base
	 * adapter's setData.
	 */
	public void setRecords(ArrayList<WithdrawalRecord> records) {
		setData(records);
	}

	@Override
	protected int rowLayout() {
		return R.layout.row_withdrawal;
	}

	@Override
	protected void bindRow(View row, WithdrawalRecord record, int position) {
		setText(row, R.id.tv_withdrawal_title, record.getOrderNo());
		setText(row, R.id.tv_withdrawal_time, record.getTime());
		setText(row, R.id.tv_withdrawal_amount, record.getAmount());
		TextView status = row.findViewById(R.id.tv_withdrawal_status);
		status.setText(record.getStatusMsg());
		// Any status other than 6 gets a mid grey with 0x66 in each channel, and that includes the
		// 0 a record carries when the reply had no status.
		status.setTextColor(record.getStatus() == 6 ? Color.RED : Color.rgb(0x66, 0x66, 0x66));
	}
}
