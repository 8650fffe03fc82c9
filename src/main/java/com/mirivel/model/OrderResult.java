package com.mirivel.model;

/**
 * The reply to an order request. isOrderCreated is isSuccess.
 */
public final class OrderResult extends ApiResponse {

    private static final long serialVersionUID = 4407209238414996695L;

    private String trade_no;

    public final String getTradeNo() {
        return trade_no;
    }

    public final void setTradeNo(String value) {
        this.trade_no = value;
    }

    public final boolean isOrderCreated() {
        return isSuccess();
    }

}
