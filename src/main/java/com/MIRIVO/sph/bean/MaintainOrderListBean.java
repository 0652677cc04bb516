/*
 * Holds one order's details as text: ids and numbers, a state id with its name, a type name,
 * price, count, product title and image, two time-related values and a delivery name. No setter
 * validates or converts its input, and no field is derived from another.
 */
package com.MIRIVO.sph.bean;

/**
 * Describe:售后订单
 */
public class MaintainOrderListBean {
    private String OrderID;// 预约单ID
    private String OrderNumber;// 预约单单号
    /**
     * OrderStateID and OrderStateName are set separately, so a caller that changes one must update
     * the other itself to keep them matching.
     */
    private String OrderStateID;// 预约单状态ID
    private String OrderStateName;// 预约单状态名称
    /**
     * Only a name is kept for the order type; there is no matching id field.
     */
    private String OrderTypeName;//订单类型关联售后订单状态（通用状态数据类型）
    /**
     * Price is text, so a total such as 2 items at 15.5 is not computed here, and the caller must
     * parse both this value and OrderCount.
     */
    private String OrderPrice;// 下单单价
    private String ProductTitle;// 产品名称
    private String Thumbnail;// 产品图片
    private String OrderTime;// 下单时间
    /**
     * Plain text returned as set; no time or number format is enforced.
     */
    private String BookingNum;// 上门时间
    private String ProductServiceID;//产品服务id
    private String DeliverTypeName;//物流方式名称
    /**
     * Held as text, so an empty or non-numeric count passes through unchanged and only fails when
     * a caller parses it.
     */
    private String OrderCount;//下单数量

    public String getOrderCount() {
        return OrderCount;
    }

    public void setOrderCount(String orderCount) {
        OrderCount = orderCount;
    }

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }

    public String getOrderStateID() {
        return OrderStateID;
    }

    public void setOrderStateID(String orderStateID) {

        OrderStateID = orderStateID;
    }

    public String getOrderStateName() {
        return OrderStateName;
    }

    public void setOrderStateName(String orderStateName) {
        OrderStateName = orderStateName;
    }

    public String getOrderTypeName() {
        return OrderTypeName;
    }

    public void setOrderTypeName(String orderTypeName) {
        OrderTypeName = orderTypeName;
    }

    public String getOrderPrice() {
        return OrderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        OrderPrice = orderPrice;
    }

    public String getProductTitle() {
        return ProductTitle;
    }

    public void setProductTitle(String productTitle) {
        ProductTitle = productTitle;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }

    public String getOrderTime() {
        return OrderTime;
    }

    public void setOrderTime(String orderTime) {
        OrderTime = orderTime;
    }

    public String getBookingNum() {
        return BookingNum;
    }

    public void setBookingNum(String bookingNum) {
        BookingNum = bookingNum;
    }


    public String getProductServiceID() {
        return ProductServiceID;
    }

    public void setProductServiceID(String productServiceID) {
        ProductServiceID = productServiceID;
    }

    public String getDeliverTypeName() {
        return DeliverTypeName;
    }

    public void setDeliverTypeName(String deliverTypeName) {
        DeliverTypeName = deliverTypeName;
    }
}
