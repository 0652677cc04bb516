/*
 * Holds one product listing as text: title, id, price, a state id with its name, a thumbnail and
 * OldDegree. Every value is stored and returned unchanged.
 */
package com.MIRIVO.sph.bean;

/**
 * Describe:首页Bean
 */
public class HomeSecondListBean {
    private String ProductTitle;// 商品标题
    private String ProductID;// 商品ID
    /**
     * Price is text, so formatting or sorting by amount needs parsing by the caller.
     */
    private String ProductPrice;// 商品价格
    private String ProductStateID;// 商品新旧id
    /**
     * Set separately from ProductStateID, so nothing keeps the name in step with the id.
     */
    private String ProductStateName;// 商品新旧name

    public String getProductStateName() {
        return ProductStateName;
    }

    public void setProductStateName(String productStateName) {
        ProductStateName = productStateName;
    }

    public String getProductStateID() {
        return ProductStateID;
    }

    /**
     * The parameter has the same name as the field, so this. is what makes the assignment reach
     * the field. Without it the parameter would be assigned to itself and the field would stay
     * null.
     */
    public void setProductStateID(String ProductStateID) {
        this.ProductStateID = ProductStateID;
    }

    public String getProductTitle() {
        return ProductTitle;
    }

    public void setProductTitle(String productTitle) {
        ProductTitle = productTitle;
    }

    public String getProductPrice() {
        return ProductPrice;
    }

    public void setProductPrice(String productPrice) {
        ProductPrice = productPrice;
    }

    private String Thumbnail;// 商品缩图
    /**
     * Stored independently of the two ProductState fields; no value here is derived from another.
     */
    private String OldDegree;// 新旧程度
    public String getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }

    public String getOldDegree() {
        return OldDegree;
    }

    public void setOldDegree(String oldDegree) {
        OldDegree = oldDegree;
    }
    public String getProductID() {
        return ProductID;
    }

    public void setProductID(String productID) {
        ProductID = productID;
    }
}
