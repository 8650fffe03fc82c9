package com.mirivel.model;

import java.util.ArrayList;

/**
 * The flights of one day between two cities, as the air-ticket search receives them.
 */
public final class FlightList extends ApiResponse {

    private static final long serialVersionUID = 3902264807531795520L;

    private ArrayList<AirTicket> flights = new ArrayList<AirTicket>();

    public final ArrayList<AirTicket> getFlights() {
        return flights;
    }

    public final void setFlights(ArrayList<AirTicket> value) {
        this.flights = value;
    }
}
