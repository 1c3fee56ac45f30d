/*
 * Describes one effect filter: its id, description, expiry and timing strings, its URL and a list
 * of items. Equality and hashing go by filterId alone, so collections treat two instances with the
 * same id as one filter.
 */
package com.jalleza.tee.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 效果信息
 */
public class FilterInfo implements Serializable {

    private int filterId;
    private String filterDesc;
    private String filterExpiry;
    private String propertyTime;
    private String filterUrl;
    private String attachTime;
    /**
     * The same list reference that was set is returned, and it is null if never set.
     */
    private List<FilterItem> items;

    public List<FilterItem> getItems() {
        return items;
    }

    public void setItems(List<FilterItem> items) {
        this.items = items;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    /**
     * Returns an empty string instead of null, so callers can use the description without a null
     * check.
     */
    public String getFilterDesc() {
        return filterDesc == null ? "" : filterDesc;
    }

    public void setFilterDesc(String filterDesc) {
        this.filterDesc = filterDesc;
    }

    public String getFilterExpiry() {
        return filterExpiry;
    }

    public void setFilterExpiry(String filterExpiry) {
        this.filterExpiry = filterExpiry;
    }

    public String getPropertyTime() {
        return propertyTime;
    }

    public void setPropertyTime(String propertyTime) {
        this.propertyTime = propertyTime;
    }

    public String getFilterUrl() {
        return filterUrl;
    }

    public void setFilterUrl(String filterUrl) {
        this.filterUrl = filterUrl;
    }

    public String getAttachTime() {
        return attachTime;
    }

    public void setAttachTime(String attachTime) {
        this.attachTime = attachTime;
    }

    @Override
    public boolean equals(Object o) {
        // True for the same instance, or for any FilterInfo, including a subclass, whose filterId
        // matches. For example, two objects with id 5 but different descriptions are equal.
        return super.equals(o) || (o != null && o instanceof FilterInfo && filterId == ((FilterInfo) o).getFilterId());
    }

    @Override
    public int hashCode() {
        // Uses filterId directly, matching equals so that equal objects share a hash.
        return filterId;
    }
}
