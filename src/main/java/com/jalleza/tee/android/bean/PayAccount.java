/*
 * Serializable pay account whose identity is cardId alone. Two instances with the same cardId are
 * equal and hash alike whatever cardNo or cardType hold, so sets and lists treat them as one.
 */
package com.jalleza.tee.android.bean;

import java.io.Serializable;

/**
 * One pay account (card) of a user. Equal by cardId.
 */
public class PayAccount implements Serializable {

    private int cardId;

    private String cardNo;

    /**
     * "aliPay"
     */
    private String cardType;

    public PayAccount() {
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

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null and accepts subclasses.
        return this == o || (o instanceof PayAccount && cardId == ((PayAccount) o).getCardId());
    }

    @Override
    public int hashCode() {
        // cardId itself is the hash, which matches equals.
        return cardId;
    }
}
