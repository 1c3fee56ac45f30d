/*
 * Serializable link from one id to another with an optional kind and a moment. The three-argument
 * constructor leaves type null; the four-argument one sets it. Fields are stored as given, without
 * checks.
 */
package com.jalleza.tee.android.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Local DB row of a relation: user follows user (type null), or user to work (type "own", "like", "popular").
 */
public class RelationInfo implements Serializable {

    /**
     * Follower, or the user of a work relation (0 for "popular").
     */
    private int fromId;

    /**
     * Followed user, or the work id (0 = any work).
     */
    private int toId;

    private String type;

    /**
     * The Date is kept by reference, not copied, so changing that Date later changes this
     * relation.
     */
    private Date time;

    public RelationInfo() {
    }

    public RelationInfo(int fromId, int toId, Date time) {
        // Delegates so that both constructors fill the fields in one place.
        this(fromId, toId, null, time);
    }

    public RelationInfo(int fromId, int toId, String type, Date time) {
        this.fromId = fromId;
        this.toId = toId;
        this.type = type;
        this.time = time;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
