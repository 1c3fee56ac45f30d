/*
 * Serializable request for changing one cart entry of one user, with editType naming the change.
 * The three fields start unset (null, 0, 0), and no value is checked.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class EditCartRecordReq implements Serializable {

    private String editType;

    private int cartId;

    private int userId;

    public String getEditType() {
        return editType;
    }

    public void setEditType(String editType) {
        this.editType = editType;
    }

    public int getCartId() {
        return cartId;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
