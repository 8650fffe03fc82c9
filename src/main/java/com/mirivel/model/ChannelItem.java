/*
 * Holds one recharge channel once its entry has been split, with the fee cap as an int and the
 * other parts as text.
 */
package com.mirivel.model;

/**
 * A recharge channel read from the tds array: "name|max|rate|cap|description".
 */
public final class ChannelItem {

    /**
     * Maximum amount and fee rate stay strings, so no numeric check is made on them here.
     */
    private String name, max_amount, fee_rate, description;

    /**
     * The only numeric field; it is 0 until setFeeCap is called, and unlike most models here the
     * class is not Serializable.
     */
    private int fee_cap;

    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final String getMaxAmount() {
        return max_amount;
    }

    public final void setMaxAmount(String value) {
        this.max_amount = value;
    }

    public final String getFeeRate() {
        return fee_rate;
    }

    public final void setFeeRate(String value) {
        this.fee_rate = value;
    }

    public final int getFeeCap() {
        return fee_cap;
    }

    public final void setFeeCap(int value) {
        this.fee_cap = value;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String value) {
        this.description = value;
    }

}
