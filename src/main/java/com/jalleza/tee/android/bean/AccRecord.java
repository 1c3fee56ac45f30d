/*
 * Holds one account transaction record: its amount, direction, buyer, order link and the T-shirt
 * ordered. The creation time is kept twice, as a display string and as a Date. The setter of each
 * form updates the other, so both stay in step whichever form the data arrives in.
 */
package com.jalleza.tee.android.bean;

import com.jalleza.util.android.date.DateUtil;
import com.jalleza.util.android.string.StringUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 交易记录
 */
public class AccRecord implements Serializable {
    /**
     * The values declared for accType; setAccType stores any string as given and does not check it
     * against these.
     */
    public static final String IN = "in";
    public static final String OUT = "out";

    /**
     * 记录ID
     */
    private int accumulationId;

    /**
     * 用户ID
     */
    private int userId;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * The Date form of createTime; setCreateT and setCreateTime keep the two in step.
     */
    private Date createT;

    /**
     * 交易金额
     */
    private float accAmount;

    /**
     * 交易类型 in out
     */
    private String accType;

    /**
     * 订货人ID
     */
    private int buyerId;

    /**
     * 订货人昵称
     */
    private String buyerName;

    /**
     * 订单信息ID
     */
    private int billInfo;

    /**
     * 订购件数
     */
    private int teeCount;

    /**
     * 价格
     */
    private float teePrice;

    /**
     * T恤模板ID
     */
    private String teeIdentity;

    /**
     * 图片
     */
    private String workPic;

    /**
     * 记录描述
     */
    private String recordDesc;

    public Date getCreateT() {
        return createT;
    }

    /**
     * Formats the date into createTime through DateUtil.getDateTime. A null date sets createTime
     * to an empty string, not null.
     */
    public void setCreateT(Date createT) {
        this.createT = createT;
        createTime = createT != null ? DateUtil.getDateTime(createT) : "";
    }

    public int getAccumulationId() {
        return accumulationId;
    }

    public void setAccumulationId(int accumulationId) {
        this.accumulationId = accumulationId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Parses the string back into createT through DateUtil.formatDate. When StringUtil.isNotEmpty
     * rejects the string, createT keeps its earlier value, so after setCreateT(d) followed by such
     * a string, getCreateT still returns d.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
        if (StringUtil.isNotEmpty(createTime)) {
            createT = DateUtil.formatDate(createTime);
        }
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public float getAccAmount() {
        return accAmount;
    }

    /**
     * The amount is a float, so decimal amounts are stored as binary approximations; for example,
     * 0.1 is not held exactly.
     */
    public void setAccAmount(float accAmount) {
        this.accAmount = accAmount;
    }

    public int getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(int buyerid) {
        this.buyerId = buyerid;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public int getBillInfo() {
        return billInfo;
    }

    public void setBillInfo(int billInfo) {
        this.billInfo = billInfo;
    }

    public int getTeeCount() {
        return teeCount;
    }

    public void setTeeCount(int teeCount) {
        this.teeCount = teeCount;
    }

    public float getTeePrice() {
        return teePrice;
    }

    public void setTeePrice(float teePrice) {
        this.teePrice = teePrice;
    }

    public String getTeeIdentity() {
        return teeIdentity;
    }

    public void setTeeIdentity(String teeIdentity) {
        this.teeIdentity = teeIdentity;
    }

    public String getWorkPic() {
        return workPic;
    }

    public void setWorkPic(String workPic) {
        this.workPic = workPic;
    }

    public String getRecordDesc() {
        return recordDesc;
    }

    public void setRecordDesc(String recordDesc) {
        this.recordDesc = recordDesc;
    }
}
