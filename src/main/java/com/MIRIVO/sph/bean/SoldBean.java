/*
 * Holds one sold item listed in a MyReleaseBean's SoldData: its product ID, final price and
 * thumbnail address, all text set through setters.
 */
package com.MIRIVO.sph.bean;

/**
 * 同类已售商品：商品ID、价格、缩略图。
 */
public class SoldBean {
	private String ProductID; // 商品ID
	private String Price; // 成交价格
	private String ImgUrl; // 缩略图

	public String getProductID() {
		return ProductID;
	}

	public void setProductID(String productID) {
		ProductID = productID;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}
}
