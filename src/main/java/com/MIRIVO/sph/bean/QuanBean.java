/*
 * Holds ten text fields with plain accessors. Six of them (QuanID, QuanNumber, QuanTypeName,
 * Description, EndTime, SourceType) have the same names as fields in ChoosecouponBean. Unlike
 * ChoosecouponBean, this class does not implement Serializable, so it cannot be written to an
 * object stream as it is.
 */
package com.MIRIVO.sph.bean;

/**
 * Describe:优惠券
 */
public class QuanBean {
    private String QuanID;//优惠券ID
    /**
     * Kept separately from Quanmoney; neither value is computed from the other.
     */
    private String QuanMoneyDesc;//优惠金额
    private String QuanNumber;//优惠券号码
    /**
     * The accessors are getQuanmoney and setQuanmoney with a lowercase m, unlike
     * ChoosecouponBean's getQuanMoney.
     */
    private String Quanmoney;//优惠券内容
    private String SourceType;//数据来源
    /**
     * IsUsed and IsUsedName are independent strings; setting one does not change the other.
     */
    private String IsUsed;//是否使用
    private String QuanTypeName;//优惠券类型
    private String Description;//描述
    /**
     * Kept as unparsed text, so any expiry check must parse it, since comparing raw strings only
     * orders correctly when every value uses the same fixed-width format.
     */
    private String EndTime;//截止日期
    private String IsUsedName;

    public String getQuanID() {
        return QuanID;
    }

    public void setQuanID(String quanID) {
        QuanID = quanID;
    }

    public String getQuanMoneyDesc() {
        return QuanMoneyDesc;
    }

    public void setQuanMoneyDesc(String quanMoneyDesc) {
        QuanMoneyDesc = quanMoneyDesc;
    }

    public String getQuanNumber() {
        return QuanNumber;
    }

    public void setQuanNumber(String quanNumber) {
        QuanNumber = quanNumber;
    }

    public String getQuanmoney() {
        return Quanmoney;
    }

    public void setQuanmoney(String quanmoney) {
        Quanmoney = quanmoney;
    }

    public String getSourceType() {
        return SourceType;
    }

    public void setSourceType(String sourceType) {
        SourceType = sourceType;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getQuanTypeName() {
        return QuanTypeName;
    }

    public void setQuanTypeName(String quanTypeName) {
        QuanTypeName = quanTypeName;
    }
    public String getIsUsed() {
        return IsUsed;
    }

    public void setIsUsed(String isUsed) {
        IsUsed = isUsed;
    }
    public String getIsUsedName() {
        return IsUsedName;
    }

    public void setIsUsedName(String isUsedName) {
        IsUsedName = isUsedName;
    }
}
