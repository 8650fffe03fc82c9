/*
 * Holds one transaction history row as four strings: the trade number, the amount, the time and a
 * status message.
 */
package com.mirivel.model;

import java.io.Serializable;

/**
 * One row of the transaction history.
 */
public final class TransactionItem implements Serializable {

    private static final long serialVersionUID = 4178787410512299431L;

    /**
     * All four start null and stay text; the amount is not parsed and the status is a message
     * rather than a code, so nothing here checks or converts them.
     */
    private String trade_no, amount, time, status_msg;

    public final String getTradeNo() {
        return trade_no;
    }

    public final void setTradeNo(String value) {
        this.trade_no = value;
    }

    public final String getAmount() {
        return amount;
    }

    public final void setAmount(String value) {
        this.amount = value;
    }

    public final String getTime() {
        return time;
    }

    public final void setTime(String value) {
        this.time = value;
    }

    public final String getStatusMsg() {
        return status_msg;
    }

    public final void setStatusMsg(String value) {
        this.status_msg = value;
    }

}
