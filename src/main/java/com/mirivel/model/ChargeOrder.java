/*
 * Holds a phone top-up order: the chosen amount and operator as ints, and the price and phone
 * number as text.
 */
package com.mirivel.model;

import java.io.Serializable;

/**
 * A phone top-up order. The price stays null until the lookup for the number has answered.
 */
public final class ChargeOrder implements Serializable {

    private static final long serialVersionUID = 7381644217824137918L;

    /**
     * Both ints read 0 in a fresh order until their setters are called.
     */
    private int amount, operator;

    /**
     * The price is text and kept apart from the int amount, so nothing here checks that the two
     * agree.
     */
    private String price, phone_number;

    public final int getAmount() {
        return amount;
    }

    public final void setAmount(int value) {
        this.amount = value;
    }

    public final String getPrice() {
        return price;
    }

    public final void setPrice(String value) {
        this.price = value;
    }

    public final int getOperator() {
        return operator;
    }

    public final void setOperator(int value) {
        this.operator = value;
    }

    public final String getPhoneNumber() {
        return phone_number;
    }

    public final void setPhoneNumber(String value) {
        this.phone_number = value;
    }

}
