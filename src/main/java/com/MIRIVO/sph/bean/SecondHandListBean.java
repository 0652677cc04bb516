/*
 * Holds one goods item of the second-hand list as plain text fields set through setters. The
 * product ID, title, price, thumbnail and condition are all kept as strings, so the price must be
 * parsed before any arithmetic.
 */
package com.MIRIVO.sph.bean;

/**
 * 闲置列表中的一件商品
 */
public class SecondHandListBean {
	private String ProductID;
	private String ProductTitle;// 标题
	private String GoodsPrice;// 价格
	private String GoodsImg;// 缩略图
	/**
	 * Kept as text like the other fields; nothing here restricts its values.
	 */
	private String OldDegree;// 成色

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

	public String getGoodsPrice() {
		return GoodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		GoodsPrice = goodsPrice;
	}

	public String getGoodsImg() {
		return GoodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		GoodsImg = goodsImg;
	}

	public String getOldDegree() {
		return OldDegree;
	}

	public void setOldDegree(String oldDegree) {
		OldDegree = oldDegree;
	}
}
