package com.mirivel.model;

/**
 * The reply to a withdrawal or transfer order. getPrice and getAmount return the same amount.
 */
public final class TransferResult extends ApiResponse {

    private static final long serialVersionUID = 8747918367728851397L;

    private String trade_no, amount;

    public final String getTradeNo() {
        return trade_no;
    }

    public final void setTradeNo(String value) {
        this.trade_no = value;
    }

    public final String getAmount() {
        return amount;
    }

    public final String getPrice() {
        return amount;
    }

    public final void setAmount(String value) {
        this.amount = value;
    }

}
