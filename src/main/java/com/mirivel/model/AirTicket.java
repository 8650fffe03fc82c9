/*
 * Holds one flight offer as mutable fields, with fares in the nested Cabin and airport names in
 * the nested Airport; accessors do no checking or conversion. Prices, fees and taxes are kept as
 * text.
 */
package com.mirivel.model;

import java.io.Serializable;

/**
 * One flight offer. Times are "date time" text, split on the space by callers.
 */
public final class AirTicket implements Serializable {

    private static final long serialVersionUID = 6758229886806487442L;

    /**
     * Cabin and Airport fields are not transient, so both nested classes must stay Serializable or
     * serializing a ticket throws NotSerializableException.
     */
    private Cabin cabin;

    private Airport departure_airport, arrival_airport;

    /**
     * All strings; an unset field reads as null, so code that splits a time on the space must
     * handle null.
     */
    private String flight_number, plane_type, departure_time, arrival_time, airport_fee;

    public final Cabin getCabin() {
        return cabin;
    }

    public final void setCabin(Cabin value) {
        this.cabin = value;
    }

    public final Airport getDepartureAirport() {
        return departure_airport;
    }

    public final void setDepartureAirport(Airport value) {
        this.departure_airport = value;
    }

    public final Airport getArrivalAirport() {
        return arrival_airport;
    }

    public final void setArrivalAirport(Airport value) {
        this.arrival_airport = value;
    }

    public final String getFlightNumber() {
        return flight_number;
    }

    public final void setFlightNumber(String value) {
        this.flight_number = value;
    }

    public final String getPlaneType() {
        return plane_type;
    }

    public final void setPlaneType(String value) {
        this.plane_type = value;
    }

    public final String getDepartureTime() {
        return departure_time;
    }

    public final void setDepartureTime(String value) {
        this.departure_time = value;
    }

    public final String getArrivalTime() {
        return arrival_time;
    }

    public final void setArrivalTime(String value) {
        this.arrival_time = value;
    }

    public final String getAirportFee() {
        return airport_fee;
    }

    public final void setAirportFee(String value) {
        this.airport_fee = value;
    }

    /**
     * The fare of the chosen cabin.
     */
    public static final class Cabin implements Serializable {

        /**
         * Each nested class keeps its own serialization id; changing one breaks loading of tickets
         * serialized earlier.
         */
        private static final long serialVersionUID = 4127769015214873101L;

        /**
         * Ticket price and fuel tax are separate strings; nothing here adds them up.
         */
        private String ticket_price, fuel_tax;

        public final String getTicketPrice() {
            return ticket_price;
        }

        public final void setTicketPrice(String value) {
            this.ticket_price = value;
        }

        public final String getFuelTax() {
            return fuel_tax;
        }

        public final void setFuelTax(String value) {
            this.fuel_tax = value;
        }

    }

    /**
     * Holds only an airport's name, used for both departure and arrival.
     */
    public static final class Airport implements Serializable {

        private static final long serialVersionUID = -3021885362918427366L;

        private String name;

        public final String getName() {
            return name;
        }

        public final void setName(String value) {
            this.name = value;
        }

    }

}
