/*
 * Holds one brand's id, name and image as strings.
 */
package com.MIRIVO.sph.bean;

/**
 * 二手筛选的品牌
 */
public class BrandBean {
	/**
	 * Field names start in upper case, so setters assign them directly, without this.
	 */
	private String BrandID;
	private String BrandName;
	private String BrandImage;

	public String getBrandID() {
		return BrandID;
	}

	public void setBrandID(String brandID) {
		BrandID = brandID;
	}

	public String getBrandName() {
		return BrandName;
	}

	public void setBrandName(String brandName) {
		BrandName = brandName;
	}

	public String getBrandImage() {
		return BrandImage;
	}

	public void setBrandImage(String brandImage) {
		BrandImage = brandImage;
	}
}
