/*
 * Holds one serializable row of withdrawal history. Order number, amount and time are strings,
 * alongside a numeric status and its display text.
 */
package com.mirivel.model;

import java.io.Serializable;

/**
 * One withdrawal in the history. Status 6 means it failed.
 */
public final class WithdrawalRecord implements Serializable {

    private static final long serialVersionUID = 8652116179454672983L;

    private String order_no, amount, time, status_msg;

    /**
     * Reads 0 until set. Only 6 has a stated meaning.
     */
    private int status;

    public final String getOrderNo() {
        return order_no;
    }

    public final void setOrderNo(String value) {
        this.order_no = value;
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

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int value) {
        this.status = value;
    }

    public final String getStatusMsg() {
        // Text shown for the status, kept apart from the numeric code, so the two can disagree if
        // only one is set.
        return status_msg;
    }

    public final void setStatusMsg(String value) {
        this.status_msg = value;
    }

}
