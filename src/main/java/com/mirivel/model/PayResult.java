/*
 * Holds the reply to a prepaid card payment: the inherited code and message plus a trade number.
 */
package com.mirivel.model;

/**
 * The reply to a prepaid card payment.
 */
public final class PayResult extends ApiResponse {

    private static final long serialVersionUID = 4382726328939407594L;

    private String trade_no;

    public final String getTradeNo() {
        return trade_no;
    }

    public final void setTradeNo(String value) {
        this.trade_no = value;
    }

}
