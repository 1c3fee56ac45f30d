/*
 * Serializable request bean that carries one pay-account edit: the user, the card id, its number
 * and type, and the operation code in optType. It has no logic; each field is a plain
 * getter/setter pair, and every int reads 0 until it is set.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class EditPayAccountReq implements Serializable {

    private int userId;

    private int cardId;

    private String cardNo;

    private String cardType;

    /**
     * Callers send 3 (new account) or 5 (change).
     */
    private int optType;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public int getOptType() {
        return optType;
    }

    public void setOptType(int optType) {
        this.optType = optType;
    }

}
