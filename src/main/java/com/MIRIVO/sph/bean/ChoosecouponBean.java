/*
 * Holds seven text fields with plain getters and setters. It is the only bean in this package that
 * implements Serializable, so an instance can be written to an object stream or passed where a
 * Serializable value is required.
 */
package com.MIRIVO.sph.bean;

import java.io.Serializable;

public class ChoosecouponBean implements Serializable {
    /**
     * Kept constant so that recompiling does not change the stream identity; a renamed field is
     * still read back as null from data written before the rename.
     */
    private static final long serialVersionUID = 1L;
    private String Description;
    private String EndTime;
    private String QuanTypeName;
    private String QuanID;
    private String QuanNumber;
    /**
     * Stored as unparsed text. QuanBean spells its matching accessor getQuanmoney, so copying
     * between the two beans has to be done field by field.
     */
    private String QuanMoney;
    private String SourceType;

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

    public String getQuanID() {
        return QuanID;
    }

    public void setQuanID(String quanID) {
        QuanID = quanID;
    }

    public String getQuanNumber() {
        return QuanNumber;
    }

    public void setQuanNumber(String quanNumber) {
        QuanNumber = quanNumber;
    }

    public String getQuanMoney() {
        return QuanMoney;
    }

    public void setQuanMoney(String quanMoney) {
        QuanMoney = quanMoney;
    }

    public String getSourceType() {
        return SourceType;
    }

    public void setSourceType(String sourceType) {
        SourceType = sourceType;
    }
}
