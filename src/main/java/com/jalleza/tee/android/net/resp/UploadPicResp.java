/*
 * Serializable result of a picture upload: a numeric id, two digest strings and a URL, each read
 * back exactly as its setter stored it.
 */
package com.jalleza.tee.android.net.resp;

import java.io.Serializable;

public class UploadPicResp implements Serializable {

    /**
     * picId stays 0 until set, and the string fields stay null.
     */
    private int picId;

    private String picMd5;

    private String picSha;

    private String picUrl;

    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

    public String getPicMd5() {
        return picMd5;
    }

    public void setPicMd5(String picMd5) {
        this.picMd5 = picMd5;
    }

    public String getPicSha() {
        return picSha;
    }

    public void setPicSha(String picSha) {
        this.picSha = picSha;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

}
