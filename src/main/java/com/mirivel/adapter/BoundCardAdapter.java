/*
 * Shows each card's bank, holder and number, plus a check image whose visibility depends on
 * showSelection and the card's own selected flag.
 */
package com.mirivel.adapter;

import android.content.Context;
import android.view.View;

import com.mirivel.R;
import com.mirivel.model.BankCard;

import java.util.ArrayList;

/**
 * Bank cards: bank name, holder and number. CreditCardAdapter also marks the selected card.
 */
public class BoundCardAdapter extends ListBaseAdapter<BankCard> {

	/**
	 * False by default, so the check stays hidden for every card; CreditCardAdapter sets it to
	 * true in its constructor.
	 */
	protected boolean showSelection;

	public BoundCardAdapter(Context context) {
		super(context);
	}

	public void setCards(ArrayList<BankCard> cards) {
		setData(cards);
	}

	@Override
	protected int rowLayout() {
		return R.layout.row_bank_card;
	}

	@Override
	protected void bindRow(View row, BankCard card, int position) {
		setText(row, R.id.tv_card_bank, card.getName());
		setText(row, R.id.tv_card_holder, card.getCardHolder());
		setText(row, R.id.tv_card_number, card.getCardNumber());
		row.findViewById(R.id.img_card_check).setVisibility(showSelection && card.isSelected() ? View.VISIBLE : View.INVISIBLE);
	}
}
