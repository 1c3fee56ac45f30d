/*
 * Serializable description of one colour of a tee: the owning teeId, the colour name, the icon
 * file name and the packed colour value. They are held in plain fields with accessors and no
 * checks.
 */
package com.jalleza.tee.android.bean;

import java.io.Serializable;

/**
 * One colour variant of a TeeInfo, read from the package XML and kept in the local DB.
 */
public class TeeItem implements Serializable {

    private int teeId;

    private String color;

    /**
     * Picture file name "<teeIdentity>_<suffix>.png".
     */
    private String icon;

    /**
     * ARGB.
     */
    private int colorValue;

    public TeeItem() {
    }

    public int getTeeId() {
        return teeId;
    }

    public void setTeeId(int teeId) {
        this.teeId = teeId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getColorValue() {
        return colorValue;
    }

    /**
     * A packed int: for example 0xFFFF0000 is opaque red, while an unset 0 is fully transparent
     * black.
     */
    public void setColorValue(int colorValue) {
        this.colorValue = colorValue;
    }
}
