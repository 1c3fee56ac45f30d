/*
 * Stores a user's payment accounts together with a JSON copy of the whole bean in the json field.
 * setAccounts refreshes that copy, and getAccounts rebuilds the list from it when the list is
 * absent, so a bean holding only json and a userId can still give its accounts. Both steps run
 * only when userId is positive, so userId must be set before setAccounts; the full constructor
 * assigns it first.
 */
package com.jalleza.tee.android.bean;

import com.jalleza.util.android.log.LogUtil;
import com.jalleza.util.android.net.framework.json.GsonUtil;
import com.jalleza.util.android.net.framework.json.IgnoreConvert;
import com.jalleza.util.android.string.StringUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 支付账号
 */
public class PayAccountBean implements Serializable {

    private static final String TAG = PayAccountBean.class.getSimpleName();

    private int userId;

    private List<PayAccount> accounts;

    @IgnoreConvert(fromJson = true, toJson = true)
    private String json;

    private Date modifyTime;

    public PayAccountBean() {
    }

    public PayAccountBean(int userid, List<PayAccount> accounts, Date modifyTime) {
        this.userId = userid;
        this.modifyTime = modifyTime;
        setAccounts(accounts);
    }

    public List<PayAccount> getAccounts() {
        handleFromJson();
        return accounts;
    }

    public void setAccounts(List<PayAccount> accounts) {
        this.accounts = accounts;
        handleToJson();
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    private void handleToJson() {
        if (userId <= 0) {
            return;
        }

        try {
            // Serializes the whole bean through GsonUtil. On failure the error is logged and json
            // keeps its earlier value.
            json = GsonUtil.toJson(this);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        }
    }

    private void handleFromJson() {
        if (userId <= 0) {
            return;
        }

        // Parses only while the list is still null, so an existing list is never overwritten by
        // the stored JSON.
        if (StringUtil.isNotEmpty(json) && accounts == null) {
            try {
                PayAccountBean parsed = GsonUtil.fromJson(json, PayAccountBean.class);
                // Takes only the accounts list from the parsed copy; this instance's userId and
                // modifyTime stay as they are. If parsing throws, the error is logged and accounts
                // stays null.
                accounts = parsed.accounts;
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString(), e);
            }
        }
    }
}
