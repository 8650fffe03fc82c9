package com.mirivel.model;

/**
 * The reply to a card balance query.
 */
public final class BalanceResult extends ApiResponse {

    private static final long serialVersionUID = 2910353501898313770L;

    private float balance;

    public final float getBalance() {
        return balance;
    }

    public final void setBalance(float value) {
        this.balance = value;
    }

}
