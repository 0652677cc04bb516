/*
 * Carries one entry made of a type, an amount and a date, all kept as unparsed text.
 */
package com.MIRIVO.sph.bean;

/**
 * Describe:商品明细
 */
public class GoodsDetailBean {
    private String FinancialType;//收支类型
    /**
     * Nothing here checks that the amount is numeric, so a caller that sums amounts must parse
     * them and handle empty or bad text itself.
     */
    private String FinancialMoney;
    private String OperateDate;//日期

    public String getFinancialType() {
        return FinancialType;
    }

    public void setFinancialType(String financialType) {
        FinancialType = financialType;
    }

    public String getFinancialMoney() {
        return FinancialMoney;
    }

    public void setFinancialMoney(String financialMoney) {
        FinancialMoney = financialMoney;
    }

    public String getOperateDate() {
        return OperateDate;
    }

    public void setOperateDate(String operateDate) {
        OperateDate = operateDate;
    }
}
