/*
 * Serializable request bean for one edit of a work: an editType string, the owning user and work
 * ids, a new name, the tags and the publicSign flag. Fields are plain getter/setter pairs with no
 * checks.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class EditWorkInfoReq implements Serializable {

    private String editType;

    private int userId;

    private int workId;

    private String workName;

    /**
     * A single String, so a caller with several tags has to combine them into it before setting.
     */
    private String workTags;

    /**
     * A primitive boolean, so a request that never sets it reads false.
     */
    private boolean publicSign;

    public String getEditType() {
        return editType;
    }

    public void setEditType(String editType) {
        this.editType = editType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getWorkId() {
        return workId;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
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

    public boolean isPublicSign() {
        return publicSign;
    }

    public void setPublicSign(boolean publicSign) {
        this.publicSign = publicSign;
    }

}
