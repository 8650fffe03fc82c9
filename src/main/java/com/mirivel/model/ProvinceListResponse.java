/*
 * Holds a list of province names, together with the code and message inherited from ApiResponse.
 */
package com.mirivel.model;

import java.util.ArrayList;

public final class ProvinceListResponse extends ApiResponse {

    private static final long serialVersionUID = 6499538324315982017L;

    /**
     * Each entry is a plain string rather than a ProvinceInfo, so it carries no id and no
     * selection flag.
     */
    private ArrayList<String> provinces;

    public final ArrayList<String> getProvinces() {
        return provinces;
    }

    public final void setProvinces(ArrayList<String> value) {
        this.provinces = value;
    }

}
