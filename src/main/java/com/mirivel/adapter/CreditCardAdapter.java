package com.mirivel.adapter;

import android.content.Context;

/**
 * Saved credit cards for repayment; the card chosen before (BankCard.select()) is checked.
 */
public class CreditCardAdapter extends BoundCardAdapter {

	public CreditCardAdapter(Context context) {
		super(context);
		showSelection = true;
	}
}
