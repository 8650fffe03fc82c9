/*
 * Holds one person's travel details as mutable fields with plain accessors; the same type serves
 * both the passenger and contact roles, and bookFlight in ApiService takes a list of them plus one
 * contact.
 */
package com.mirivel.model;

import java.io.Serializable;

/**
 * A saved passenger or contact for air tickets. Passengers use id type and identity, contacts use
 * tel and email.
 */
public final class AirPerson implements Serializable {

    /**
     * Changing it breaks loading of earlier serialized instances.
     */
    private static final long serialVersionUID = 6612849962694689228L;

    /**
     * Numeric fields default to 0 until set, so an unset id type or passenger type reads as 0.
     */
    private int id, id_type, passenger_type;

    private String name, identity, tel, email;

    /**
     * selected is not transient, so the selection state is serialized along with the person.
     */
    private boolean selected;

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

    public final int getIdType() {
        return id_type;
    }

    public final void setIdType(int value) {
        this.id_type = value;
    }

    public final String getIdentity() {
        return identity;
    }

    public final void setIdentity(String value) {
        this.identity = value;
    }

    public final int getPassengerType() {
        return passenger_type;
    }

    public final void setPassengerType(int value) {
        this.passenger_type = value;
    }

    public final String getTel() {
        return tel;
    }

    public final void setTel(String value) {
        this.tel = value;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String value) {
        this.email = value;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean value) {
        this.selected = value;
    }

}
