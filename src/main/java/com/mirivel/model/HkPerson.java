/*
 * Holds a transfer payee as a serializable value: an int id, the name, card number, phone and ID
 * number as text, and a float amount.
 */
package com.mirivel.model;

import java.io.Serializable;

/**
 * A transfer payee. Only id, name, card number and tel are stored locally.
 */
public final class HkPerson implements Serializable {

    private static final long serialVersionUID = 467763751917762045L;

    /**
     * Reads 0 until setId is called.
     */
    private int id;

    private String name, card_number, tel, id_number;

    /**
     * A float, so an amount such as 0.1 is held only approximately; it reads 0 until setAmount is
     * called.
     */
    private float amount;

    public final int getId() {
        return id;
    }

    public final void setId(int value) {
        this.id = value;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final String getCardNumber() {
        return card_number;
    }

    public final void setCardNumber(String value) {
        this.card_number = value;
    }

    public final String getTel() {
        return tel;
    }

    public final void setTel(String value) {
        this.tel = value;
    }

    public final String getIdNumber() {
        return id_number;
    }

    public final void setIdNumber(String value) {
        this.id_number = value;
    }

    public final float getAmount() {
        return amount;
    }

    public final void setAmount(float value) {
        this.amount = value;
    }

}
