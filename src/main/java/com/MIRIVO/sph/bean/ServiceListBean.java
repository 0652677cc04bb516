/*
 * Holds one maintenance-service list item as plain text fields set through setters: ID, title,
 * price, thumbnail address, description and label.
 */
package com.MIRIVO.sph.bean;

/**
 * 养护服务列表项
 */
public class ServiceListBean {
	private String ProductID;
	private String ProductTitle;
	/**
	 * Kept as a string, so the zero case has to be recognised by comparing or parsing the text; a
	 * price such as "0.00" would not equal "0".
	 */
	private String ProductPrice;//价格，0为咨询客服后定价
	private String Thumbnail;//缩略图地址
	private String Description;
	private String ProductLable;//标签

	public String getProductID() {
		return ProductID;
	}

	public void setProductID(String productID) {
		ProductID = productID;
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

	public String getThumbnail() {
		return Thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getProductLable() {
		return ProductLable;
	}

	public void setProductLable(String productLable) {
		ProductLable = productLable;
	}
}
