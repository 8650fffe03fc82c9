package com.mirivel.model;

/**
 * A function tile on the home and "more" pages. The screens, FunctionItemFactory and
 * LocalDatabase set and read the same values under different names, so these share one field:
 * id, viewId and columnId; code, action and type (the value handed to onItemClick); title, name
 * and moduleName; iconRes and imgId; enabled and show.
 */
public final class ColumnItem {

    private int id, code, icon_res;

    private String title;

    private boolean enabled, selected;

    public final int getId() {
        return id;
    }

    public final void setId(int value) {
        this.id = value;
    }

    public final int getViewId() {
        return id;
    }

    public final int getColumnId() {
        return id;
    }

    public final void setColumnId(int value) {
        this.id = value;
    }

    public final int getCode() {
        return code;
    }

    public final void setAction(int value) {
        this.code = value;
    }

    public final void setType(int value) {
        this.code = value;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String value) {
        this.title = value;
    }

    public final void setName(String value) {
        this.title = value;
    }

    public final String getModuleName() {
        return title;
    }

    public final void setModuleName(String value) {
        this.title = value;
    }

    public final int getIconRes() {
        return icon_res;
    }

    public final void setIconRes(int value) {
        this.icon_res = value;
    }

    public final int getImgId() {
        return icon_res;
    }

    public final void setImgId(int value) {
        this.icon_res = value;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean value) {
        this.enabled = value;
    }

    public final boolean isShow() {
        return enabled;
    }

    public final void setShow(boolean value) {
        this.enabled = value;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean value) {
        this.selected = value;
    }

}
