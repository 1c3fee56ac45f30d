/*
 * Serializable holder for one filter's id, URL and type id. Each field stays null or zero until
 * its setter runs, and the accessors add no checks.
 */
package com.jalleza.tee.android.net.cache.bean;

import java.io.Serializable;

public class FilterBean implements Serializable {

    private int filterId;

    private String filterUrl;

    private int filterTypeId;

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public String getFilterUrl() {
        return filterUrl;
    }

    public void setFilterUrl(String filterUrl) {
        this.filterUrl = filterUrl;
    }

    public int getFilterTypeId() {
        return filterTypeId;
    }

    public void setFilterTypeId(int filterTypeId) {
        this.filterTypeId = filterTypeId;
    }

}
