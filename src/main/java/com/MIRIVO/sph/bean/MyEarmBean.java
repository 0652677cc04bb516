/*
 * Holds a customer id, a payee name and account, and three money totals, all as text with plain
 * accessors. The totals are separate values set one by one.
 */
package com.MIRIVO.sph.bean;

/**
 * Describe:我的 界面bean
 */
public class MyEarmBean {
    private String CustomerID;
    private String PayRealName;//提现真名
    /**
     * Stored as given, with no format check on the account text.
     */
    private String PayAccount;//支付宝账号
    /**
     * None of the three totals is derived from another. For example, setting TotalRevenue to 100
     * and TotalWithDraw to 30 leaves TotalFinancialMoney unchanged until it is set itself.
     */
    private String TotalRevenue;//总金额
    private String TotalFinancialMoney;//已提现
    private String TotalWithDraw;//提现

    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String customerID) {
        CustomerID = customerID;
    }

    public String getPayRealName() {
        return PayRealName;
    }

    public void setPayRealName(String payRealName) {
        PayRealName = payRealName;
    }

    public String getPayAccount() {
        return PayAccount;
    }

    public void setPayAccount(String payAccount) {
        PayAccount = payAccount;
    }

    public String getTotalFinancialMoney() {
        return TotalFinancialMoney;
    }

    public void setTotalFinancialMoney(String totalFinancialMoney) {
        TotalFinancialMoney = totalFinancialMoney;
    }

    public String getTotalRevenue() {
        return TotalRevenue;
    }

    public void setTotalRevenue(String totalRevenue) {
        TotalRevenue = totalRevenue;
    }

    public String getTotalWithDraw() {
        return TotalWithDraw;
    }

    public void setTotalWithDraw(String totalWithDraw) {
        TotalWithDraw = totalWithDraw;
    }
}
