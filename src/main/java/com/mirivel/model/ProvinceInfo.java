package com.mirivel.model;

import java.io.Serializable;

/**
 * A province in the province picker. The id is also read as getProvinceCode and getCode (0 means
 * none chosen) and is the province code given to CityInfo; the name is also read as
 * getProvinceName.
 */
public final class ProvinceInfo implements Serializable {

    private static final long serialVersionUID = 6619949540734845166L;

    private int id;

    private String name;

    private boolean selected;

    public final int getId() {
        return id;
    }

    public final int getProvinceCode() {
        return id;
    }

    public final int getCode() {
        return id;
    }

    public final void setId(int value) {
        this.id = value;
    }

    public final String getName() {
        return name;
    }

    public final String getProvinceName() {
        return name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final boolean isSelected() {
        return selected;
    }

    /**
     * Selection only goes one way. Nothing here resets it to false.
     */
    public final void markSelected() {
        this.selected = true;
    }

}
