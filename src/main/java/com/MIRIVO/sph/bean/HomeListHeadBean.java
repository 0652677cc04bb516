/*
 * Holds one item: a description, an image address, module and advert types, a parameter and two
 * product ids. Each value is stored and returned exactly as set.
 */
package com.MIRIVO.sph.bean;

/**
 * Describe:首页上部数组
 */
public class HomeListHeadBean {
	private String HomeDescription;
	private String Imageurl;
	private String ModularType;  //模块类型
    private String AdvertType;
    /**
     * Free text with no format enforced here; its meaning depends on how the caller reads it
     * together with AdvertType.
     */
    private String Parameter;
	private String ProductId;// 商品ID
	/**
	 * Kept apart from ProductId, and setting one never fills the other, so callers must choose
	 * which id they read.
	 */
	private String ProductServiceID;// 详情商品ID

	public String getProductServiceID() {
		return ProductServiceID;
	}

	public void setProductServiceID(String productServiceID) {
		ProductServiceID = productServiceID;
	}

	public String getHomeDescription() {
		return HomeDescription;
	}
	public void setHomeDescription(String homeDescription) {
		HomeDescription = homeDescription;
	}
	public String getProductId() {
		return ProductId;
	}
	public void setProductId(String productId) {
		ProductId = productId;
	}
	public String getModularType() {
		return ModularType;
	}
	public void setModularType(String modularType) {
		ModularType = modularType;

	}
	public String getImageurl() {
		return Imageurl;
	}
	public void setImageurl(String imageurl) {
		Imageurl = imageurl;
	}
    public String getAdvertType() {
        return AdvertType;
    }
    public void setAdvertType(String advertType) { AdvertType = advertType; }
    public String getParameter() {
        return Parameter;
    }
    public void setParameter(String parameter) {
        Parameter = parameter;
    }
}
