/*
 * Serializable request bean for one feedback message: the sender's userId plus a title and a body
 * text. Each is a plain getter/setter field with no checks; the Strings are null and userId 0
 * until set.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class FeedbackReq implements Serializable {

    private int userId;

    private String feedbackTitle;

    private String feedbackMsg;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFeedbackTitle() {
        return feedbackTitle;
    }

    public void setFeedbackTitle(String feedbackTitle) {
        this.feedbackTitle = feedbackTitle;
    }

    public String getFeedbackMsg() {
        return feedbackMsg;
    }

    public void setFeedbackMsg(String feedbackMsg) {
        this.feedbackMsg = feedbackMsg;
    }

}
