package com.mirivel.model;

/**
 * A card reader kind offered on the device choice screen.
 */
public final class DeviceType {

    private String name;

    private int icon_res, type;

    private String number = "";

    public final String getName() {
        return name;
    }

    public final int getIconRes() {
        return icon_res;
    }

    public final int getType() {
        return type;
    }

    /**
     * A running number appended to the name; it starts empty.
     */
    public final String getNumber() {
        return number;
    }

    public final void setNumber(String value) {
        this.number = value;
    }

    public DeviceType(String name, int iconRes, int type) {
        this.name = name;
        this.icon_res = iconRes;
        this.type = type;
    }

}
