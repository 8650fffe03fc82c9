/*
 * A response holder for a list of cities.
 */
package com.mirivel.model;

import java.util.ArrayList;

public final class CityList extends ApiResponse {

    private static final long serialVersionUID = 4541802107981875829L;

    /**
     * The list is raw, so its element type is unchecked and readers must cast each element
     * themselves.
     */
    private ArrayList citys;

    public final ArrayList getCitys() {
        return citys;
    }

    public final void setCitys(final ArrayList citys) {
        this.citys = citys;
    }

}
