/*
 * Request body for listing works: teeType selects the kind of list, and keyWord, teeIds and userId
 * are extra criteria stored as set. Nothing here checks that they match the chosen kind.
 */
package com.jalleza.tee.android.net.req;

import java.io.Serializable;

public class WorkListReq implements Serializable {

    // 人气榜类型
    public static final String POPULAR_TYPE = "popularList";

    /**
     * These constants are the string values for teeType; for example, setTeeType(LIKE_TEE_LIST)
     * stores the literal "likeTeeList".
     */
    public static final String LIKE_TEE_LIST = "likeTeeList";

    public static final String USER_TEE_LIST = "userTeeList";

    public static final String SEARCH_TEE_LIST = "searchTeeList";

    public static final String DESIGATING_LIST = "designatingList";

    private String teeType;

    private String keyWord;

    private String teeIds;

    private int userId;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getTeeType() {
        return teeType;
    }

    public void setTeeType(String teeType) {
        this.teeType = teeType;
    }

    public String getTeeIds() {
        return teeIds;
    }

    public void setTeeIds(String teeIds) {
        this.teeIds = teeIds;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
