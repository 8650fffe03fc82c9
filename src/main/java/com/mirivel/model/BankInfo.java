package com.mirivel.model;

import java.io.Serializable;

/**
 * A bank in the bank picker. The id is also read as getBankId and getCode (0 means none chosen),
 * and the name as getBankName.
 */
public final class BankInfo implements Serializable {

    private static final long serialVersionUID = 4431693745672109830L;

    private int id;

    private String name;

    private boolean selected;

    public final int getId() {
        return id;
    }

    public final int getBankId() {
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

    public final String getBankName() {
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
