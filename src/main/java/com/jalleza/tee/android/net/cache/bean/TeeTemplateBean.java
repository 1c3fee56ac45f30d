/*
 * Serializable holder for one tee template: an id, a color string, a URL and a show flag. Setters
 * store values as given with no validation, and teeShow stays false until setTeeShow(true) is
 * called.
 */
package com.jalleza.tee.android.net.cache.bean;

import java.io.Serializable;

public class TeeTemplateBean implements Serializable {

    private int teeTemplateId;

    private String color;

    private String teeUrl;

    private boolean teeShow;
    
    public int getTeeTemplateId() {
        return teeTemplateId;
    }

    public void setTeeTemplateId(int teeTemplateId) {
        this.teeTemplateId = teeTemplateId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTeeUrl() {
        return teeUrl;
    }

    public void setTeeUrl(String teeUrl) {
        this.teeUrl = teeUrl;
    }

    public boolean isTeeShow() {
        return teeShow;
    }

    public void setTeeShow(boolean teeShow) {
        this.teeShow = teeShow;
    }

}
