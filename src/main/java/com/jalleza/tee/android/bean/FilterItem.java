/*
 * Holds one filter item: the filter id it belongs to, an effect picture reference and a filter
 * picture reference, through plain getters and setters with no checks.
 */
package com.jalleza.tee.android.bean;

import java.io.Serializable;

/**
 * 效果信息
 */
public class FilterItem implements Serializable {

    /**
     * Shares its name with FilterInfo's filterId, but no link between them is enforced here.
     */
    private int filterId;

    private String effectPic;

    private String filterPic;

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public String getEffectPic() {
        return effectPic;
    }

    public void setEffectPic(String effectPic) {
        this.effectPic = effectPic;
    }

    public String getFilterPic() {
        return filterPic;
    }

    public void setFilterPic(String filterPic) {
        this.filterPic = filterPic;
    }
}
