/*
 * A serializable city entry with a code, a name, firstPY and allPY strings, a hot flag, a
 * selection flag and an owning province code.
 */
package com.mirivel.model;

import java.io.Serializable;

public final class CityInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible as long as this declared id
     * stays unchanged.
     */
    private static final long serialVersionUID = -6109492619876308034L;

    private String _code, city, firstPY, allPY;

    /**
     * Both flags start false. hot can be set either way through setHot, while isSelect only moves
     * to true through markSelected and cannot be cleared here.
     */
    private boolean hot, isSelect;

    /**
     * provinceCode is an int defaulting to 0, unlike the String city code, so an unset province
     * reads as 0.
     */
    private int provinceCode;

    public final void setProvinceCode(int value) {
        this.provinceCode = value;
    }

    public final void setCode(String value) {
        this._code = value;
    }

    public final void setHot(boolean value) {
        this.hot = value;
    }

    public final boolean isHot() {
        return hot;
    }

    public final String getCode() {
        return _code;
    }

    public final void setCity(String value) {
        this.city = value;
    }

    public final String getCity() {
        return city;
    }

    public final void setFirstPY(String value) {
        this.firstPY = value;
    }

    public final String getFirstPY() {
        return firstPY;
    }

    public final void setAllPY(String value) {
        this.allPY = value;
    }

    public final String getAllPY() {
        return allPY;
    }

    public final int getProvinceCode() {
        return provinceCode;
    }

    public final boolean isSelected() {
        return isSelect;
    }

    public final void markSelected() {
        this.isSelect = true;
    }

}
