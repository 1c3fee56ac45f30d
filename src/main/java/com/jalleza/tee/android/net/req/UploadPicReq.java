/*
 * Serializable request bean for a picture upload: the local file path, the userId, and the md5 and
 * sha strings. Fields are plain getter/setter pairs; nothing here computes the hashes or checks
 * them against the file, so the caller has to fill them in.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class UploadPicReq implements Serializable {

    /**
     * Local path of the file; UploadPicTask sends the file itself as the multipart part
     * "uploadPic".
     */
    private String uploadPic;

    private int userId;

    private String md5;

    private String sha;

    public String getUploadPic() {
        return uploadPic;
    }

    public void setUploadPic(String uploadPic) {
        this.uploadPic = uploadPic;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSha() {
        return sha;
    }

    public void setSha(String sha) {
        this.sha = sha;
    }

}
