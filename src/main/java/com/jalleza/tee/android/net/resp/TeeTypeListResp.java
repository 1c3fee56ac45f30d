/*
 * Serializable wrapper for a list of TeeTypeBean. getList hands back the stored reference, which
 * is null before setList runs.
 */
package com.jalleza.tee.android.net.resp;

import com.jalleza.tee.android.net.cache.bean.TeeTypeBean;

import java.io.Serializable;
import java.util.List;

public class TeeTypeListResp implements Serializable {

    private List<TeeTypeBean> list;

    public List<TeeTypeBean> getList() {
        return list;
    }

    public void setList(List<TeeTypeBean> list) {
        this.list = list;
    }

}
