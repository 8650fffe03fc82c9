/*
 * Holds one statement row as three strings with getters and setters.
 */
package com.mirivel.model;

import java.io.Serializable;

/**
 * One row of the account statement.
 */
public final class BillItem implements Serializable {

    private static final long serialVersionUID = 6577432866272944785L;

    /**
     * All three start null until set; time and amount stay text and are not parsed here, so any
     * formatting or arithmetic is up to the caller.
     */
    private String time, title, amount;

    public final String getTime() {
        return time;
    }

    public final void setTime(String value) {
        this.time = value;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String value) {
        this.title = value;
    }

    public final String getAmount() {
        return amount;
    }

    public final void setAmount(String value) {
        this.amount = value;
    }

}
