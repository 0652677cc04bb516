/*
 * Holds one product as text: title, price, image address, quality, product id and state id. Its
 * field names differ from those of HomeSecondListBean, which carries similar values.
 */
package com.MIRIVO.sph.bean;

public class SecondHandGoodsBean {
    private String goodsDescs; // 商品标题
    /**
     * Price is text, so sorting or summing needs parsing by the caller.
     */
    private String goodsPrices; // 商品价格
    private String brandImgUrl; // 商品图片
    /**
     * Stored apart from ProductStateID, and neither is derived from the other.
     */
    private String quality; // 新旧程度
    private String ProductID; //商品ID
    private String ProductStateID;//商品新旧id

    public String getProductStateID() {
        return ProductStateID;
    }

    public void setProductStateID(String productStateID) {
        ProductStateID = productStateID;
    }

    public String getProductID() {
        return ProductID;
    }

    public void setProductID(String productID) {
        ProductID = productID;
    }

    public String getBrandImgUrl() {
        return brandImgUrl;
    }

    public void setBrandImgUrl(String brandImgUrl) {
        this.brandImgUrl = brandImgUrl;
    }

    public String getGoodsDescs() {
        return goodsDescs;
    }

    public void setGoodsDescs(String goodsDescs) {
        this.goodsDescs = goodsDescs;
    }

    public String getGoodsPrices() {
        return goodsPrices;
    }

    public void setGoodsPrices(String goodsPrices) {
        this.goodsPrices = goodsPrices;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
}
