/*
 * Holds one goods item of the personal zone, fixed at construction with no setters. The picture is
 * an Android drawable resource id, and date, brand and price are ready-to-show text.
 */
package com.MIRIVO.sph.bean;

/**
 * 个人空间中的一件商品：图片、日期、品牌和价格文字
 */
public class ProfileZoneItemBean {
	private int imgResId;
	private String date;
	private String brand;
	private String price;

	public ProfileZoneItemBean(int imgResId, String date, String brand, String price) {
		this.imgResId = imgResId;
		this.date = date;
		this.brand = brand;
		this.price = price;
	}

	public int getImgResId() {
		return imgResId;
	}

	public String getDate() {
		return date;
	}

	public String getBrand() {
		return brand;
	}

	public String getPrice() {
		return price;
	}
}
