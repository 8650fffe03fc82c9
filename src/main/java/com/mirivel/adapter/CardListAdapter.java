/*
 * Binds only the card number of each credit card into its row.
 */
package com.mirivel.adapter;

import android.content.Context;
import android.view.View;

import com.mirivel.R;
import com.mirivel.model.BankCard2;

/**
 * The user's credit cards under authentication (CreditcardAuthenticationActivity).
 */
public class CardListAdapter extends ListBaseAdapter<BankCard2> {

	public CardListAdapter(Context context) {
		super(context);
	}

	@Override
	protected int rowLayout() {
		return R.layout.row_card_list;
	}

	@Override
	protected void bindRow(View row, BankCard2 card, int position) {
		// Goes through setText, so a null card number shows as an empty field.
		setText(row, R.id.tv_credit_card_no, card.getCardNo());
	}
}
