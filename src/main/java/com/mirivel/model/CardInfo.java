/*
 * Holds a prepaid card order as a serializable value: the recipient's name, address and phone, and
 * the amount and fee.
 */
package com.mirivel.model;

import java.io.Serializable;

/**
 * A prepaid card order: where to send it and what it costs.
 */
public final class CardInfo implements Serializable {

    private static final long serialVersionUID = 8628415863885706215L;

    private String name, address, tel;

    /**
     * Both are floats and read 0 until set; they are stored apart and nothing here adds them, so a
     * total such as 100.0 plus 2.5 giving 102.5 is left to the caller.
     */
    private float amount, fee;

    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String value) {
        this.address = value;
    }

    public final String getTel() {
        return tel;
    }

    public final void setTel(String value) {
        this.tel = value;
    }

    public final float getAmount() {
        return amount;
    }

    public final void setAmount(float value) {
        this.amount = value;
    }

    public final float getFee() {
        return fee;
    }

    public final void setFee(float value) {
        this.fee = value;
    }

}
