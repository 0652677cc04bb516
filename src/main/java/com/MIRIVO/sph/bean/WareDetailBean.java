/*
 * Holds one product's full details as text: a promotion value, three ids, title, current and
 * original price, description, characteristic, thumbnail, image and label. Each setter stores its
 * value unchanged and each getter returns it as set, with no value computed from another.
 */
package com.MIRIVO.sph.bean;

/**
 * Describe:商品详情Bean
 */
public class WareDetailBean {
    private String ProductPromotion;//优惠类型
    private String ProductId;//商品ID
    /**
     * Separate from ProductId and ProductTypeId; each id is set on its own and may be null while
     * the others are filled.
     */
    private String ProductServiceId;// 产品服务ID
    private String ProductTypeId;// 商品类型ID
    /**
     * The field and accessors are spelled ProductTtitle, and callers must use that exact spelling.
     */
    private String ProductTtitle;// 商品标题
    private String ProductPrice;// 产品单价
    /**
     * Both prices are kept as text and nothing here compares them. For example, OriginalPrice
     * "199" and ProductPrice "99" are returned as given, with no discount of 100 derived.
     */
    private String OriginalPrice;// 商品原价
    private String Description;// 服务描述
    private String Characteristic;// 服务特色
    private String Thumbnail;// 缩略图
    /**
     * Stored apart from Thumbnail; setting one image value never fills the other.
     */
    private String ProductImage;// 商品图片
    /**
     * Free text returned as set; no list or separator format is applied here.
     */
    private String ProductLable;//商品标签

    public String getProductPromotion() {
        return ProductPromotion;
    }

    public void setProductPromotion(String productPromotion) {
        ProductPromotion = productPromotion;
    }

    public String getProductImage() {
        return ProductImage;
    }

    public void setProductImage(String productImage) {
        ProductImage = productImage;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }

    public String getProductId() {
        return ProductId;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }

    public String getProductServiceId() {
        return ProductServiceId;
    }

    public void setProductServiceId(String productServiceId) {
        ProductServiceId = productServiceId;
    }

    public String getProductTypeId() {
        return ProductTypeId;
    }

    public void setProductTypeId(String productTypeId) {
        ProductTypeId = productTypeId;
    }

    public String getProductTtitle() {
        return ProductTtitle;
    }

    public void setProductTtitle(String productTtitle) {
        ProductTtitle = productTtitle;
    }

    public String getProductPrice() {
        return ProductPrice;
    }

    public void setProductPrice(String productPrice) {
        ProductPrice = productPrice;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getCharacteristic() {
        return Characteristic;
    }

    public void setCharacteristic(String characteristic) {
        Characteristic = characteristic;
    }

    public String getOriginalPrice() {
        return OriginalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        OriginalPrice = originalPrice;
    }

    public String getProductLable() {
        return ProductLable;
    }

    public void setProductLable(String productLable) {
        ProductLable = productLable;
    }
}
