/*
 * Serializable request for changing the follow link from userId to targetUserId, with editType
 * naming the change. Nothing here stops both ids from being equal, and unset ids stay 0.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class EditFocusInfoReq implements Serializable {

    private int userId;

    private int targetUserId;

    private String editType;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(int targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getEditType() {
        return editType;
    }

    public void setEditType(String editType) {
        this.editType = editType;
    }

}
