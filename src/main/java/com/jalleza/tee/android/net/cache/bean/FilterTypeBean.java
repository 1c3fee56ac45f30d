/*
 * Serializable description of one filter type: a numeric id, a name, a description and a show
 * flag, held in plain fields with unchecked accessors.
 */
package com.jalleza.tee.android.net.cache.bean;

import java.io.Serializable;

/**
 * Serializable bean, like TeeTypeBean.
 */
public class FilterTypeBean implements Serializable {

    /**
     * 0 until set.
     */
    private int filterTypeId;

    private String filterTypeName;

    private String filterTypeDesc;

    /**
     * false until set, so isFilterShow reports false for a bean built by the no-argument
     * constructor.
     */
    private boolean filterShow;

    public FilterTypeBean() {
    }

    public int getFilterTypeId() {
        return filterTypeId;
    }

    public void setFilterTypeId(int filterTypeId) {
        this.filterTypeId = filterTypeId;
    }

    public String getFilterTypeName() {
        return filterTypeName;
    }

    public void setFilterTypeName(String filterTypeName) {
        this.filterTypeName = filterTypeName;
    }

    public String getFilterTypeDesc() {
        return filterTypeDesc;
    }

    public void setFilterTypeDesc(String filterTypeDesc) {
        this.filterTypeDesc = filterTypeDesc;
    }

    public boolean isFilterShow() {
        return filterShow;
    }

    public void setFilterShow(boolean filterShow) {
        this.filterShow = filterShow;
    }
}
