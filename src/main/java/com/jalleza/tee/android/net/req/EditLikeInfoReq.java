/*
 * Request body for changing a user's like on a target tee, identified by userId and targetTeeId.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class EditLikeInfoReq implements Serializable {

    /**
     * CANCEL and LIKE are the two values meant for editType, but setEditType itself accepts any
     * string, including null.
     */
    public static final String CANCEL = "remove";

    public static final String LIKE = "add";

    /* 操作类型 赞/取消赞 */
    private String editType;

    private int userId;

    private int targetTeeId;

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

    public int getTargetTeeId() {
        return targetTeeId;
    }

    public void setTargetTeeId(int targetTeeId) {
        this.targetTeeId = targetTeeId;
    }

}
