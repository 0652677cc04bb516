/*
 * Holds the description, image address, parameter, advert type and modular type that
 * HomeListHeadBean also carries, but without product ids. Its field names start in lowercase.
 */
package com.MIRIVO.sph.bean;

public class SecondHandBannerBean {
    private String homeDescription;// 描述
    /**
     * Named imgUrl here but Imageurl in HomeListHeadBean, so data moved between the two must be
     * mapped by hand.
     */
    private String imgUrl;// 图片地址
    private String parameter; // 广告参数
    private String advertType;
    private String modularType;

    public String getHomeDescription() {
        return homeDescription;
    }

    public void setHomeDescription(String homeDescription) {
        this.homeDescription = homeDescription;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getAdvertType() {
        return advertType;
    }

    public void setAdvertType(String advertType) {
        this.advertType = advertType;
    }


    public String getModularType() {
        return modularType;
    }

    public void setModularType(String modularType) {
        this.modularType = modularType;
    }
}
