/*
 * Serializable wrapper holding a list of TeeTemplateBean, null until set. Callers get the same
 * list object that was stored, not a copy.
 */
package com.jalleza.tee.android.net.resp;

import com.jalleza.tee.android.net.cache.bean.TeeTemplateBean;

import java.io.Serializable;
import java.util.List;

public class TeeTemplateListResp implements Serializable {

    private List<TeeTemplateBean> list;

    public List<TeeTemplateBean> getList() {
        return list;
    }

    public void setList(List<TeeTemplateBean> list) {
        this.list = list;
    }

}
