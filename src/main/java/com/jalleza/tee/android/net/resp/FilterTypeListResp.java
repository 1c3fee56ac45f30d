/*
 * Serializable wrapper around a list of FilterTypeBean. The list is null until setList runs, and
 * getList returns the stored instance itself.
 */
package com.jalleza.tee.android.net.resp;

import com.jalleza.tee.android.net.cache.bean.FilterTypeBean;

import java.io.Serializable;
import java.util.List;

public class FilterTypeListResp implements Serializable {

    private List<FilterTypeBean> list;

    public List<FilterTypeBean> getList() {
        return list;
    }

    public void setList(List<FilterTypeBean> list) {
        this.list = list;
    }

}
