/*
 * Carries one utility bill as a serializable value: the city and charging unit as text, and a list
 * of BillItem2 lines.
 */
package com.mirivel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A utility bill: where it comes from and its lines. getBillItems and getBillList return the same
 * list.
 */
public final class BillInfo implements Serializable {

    private static final long serialVersionUID = 6168902547085277973L;

    private String city_name, charge_unit;

    /**
     * Null until setBillItems is called, so a caller must check for null before walking the list.
     */
    private ArrayList<BillItem2> bill_items;

    public final String getCityName() {
        return city_name;
    }

    public final void setCityName(String value) {
        this.city_name = value;
    }

    public final String getChargeUnit() {
        return charge_unit;
    }

    public final void setChargeUnit(String value) {
        this.charge_unit = value;
    }

    public final ArrayList<BillItem2> getBillItems() {
        return bill_items;
    }

    /**
     * Returns the same list object as getBillItems and not a copy, so a change made through either
     * getter is seen by both.
     */
    public final ArrayList<BillItem2> getBillList() {
        return bill_items;
    }

    public final void setBillItems(ArrayList<BillItem2> value) {
        this.bill_items = value;
    }

}
