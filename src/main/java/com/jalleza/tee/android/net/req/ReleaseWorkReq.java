/*
 * Request body for publishing a work: the owner id, name, tags, a picture number, a tee identity
 * string and a public flag, each stored exactly as set.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class ReleaseWorkReq implements Serializable {

    private int userId;

    private String workName;

    /**
     * Tags travel as one string, so the caller has to join several tags before setting them.
     */
    private String workTags;

    private int workPic;

    private String teeIdentity;

    /**
     * Stays false until setPublicSign(true) is called.
     */
    private boolean publicSign;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public String getWorkTags() {
        return workTags;
    }

    public void setWorkTags(String workTags) {
        this.workTags = workTags;
    }

    public int getWorkPic() {
        return workPic;
    }

    public void setWorkPic(int workPic) {
        this.workPic = workPic;
    }

    public String getTeeIdentity() {
        return teeIdentity;
    }

    public void setTeeIdentity(String teeIdentity) {
        this.teeIdentity = teeIdentity;
    }

    public boolean isPublicSign() {
        return publicSign;
    }

    public void setPublicSign(boolean publicSign) {
        this.publicSign = publicSign;
    }

}
