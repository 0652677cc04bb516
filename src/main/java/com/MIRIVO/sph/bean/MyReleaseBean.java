/*
 * Holds one of the user's released goods as text fields filled one by one through setters. It
 * keeps the review state as a status code plus its display name, and the reason text for a failed
 * review. It also holds the picture list and a nested list of similar sold goods as SoldBean
 * items.
 */
package com.MIRIVO.sph.bean;

import java.util.List;

/**
 * 我的发布中的一件商品。Status: "01" 待审核, "02" 审核通过, "03" 审核失败, "04" 在售, "05" 已下架.
 */
public class MyReleaseBean {
	private String Desc; // 商品描述
	private String Status; // 状态ID
	private String StatusStr; // 状态名称
	private String Price; // 价格
	private String Img; // 缩略图
	/**
	 * Set on its own; nothing here ties a reason to the failed-review status code.
	 */
	private String Reason; // 审核不通过原因
	private String ShowDay; // 已展示天数
	private String ProductID; // 商品ID
	private String PaymentTime; // 成交时间
	private String Time; // 发布时间
	/**
	 * Scan is the only numeric field. Price, shown days and both times are kept as text, so any
	 * arithmetic on them needs parsing first.
	 */
	private int Scan; // 浏览次数
	private List<String> ImgArr; // 商品图片
	/**
	 * The setter stores the caller's list itself rather than a copy, so later changes to that list
	 * show through this bean.
	 */
	private List<SoldBean> SoldData; // 同类已售商品

	public String getDesc() {
		return Desc;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getStatusStr() {
		return StatusStr;
	}

	public void setStatusStr(String statusStr) {
		StatusStr = statusStr;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getImg() {
		return Img;
	}

	public void setImg(String img) {
		Img = img;
	}

	public String getReason() {
		return Reason;
	}

	public void setReason(String reason) {
		Reason = reason;
	}

	public String getShowDay() {
		return ShowDay;
	}

	public void setShowDay(String showDay) {
		ShowDay = showDay;
	}

	public String getProductID() {
		return ProductID;
	}

	public void setProductID(String productID) {
		ProductID = productID;
	}

	public String getPaymentTime() {
		return PaymentTime;
	}

	public void setPaymentTime(String paymentTime) {
		PaymentTime = paymentTime;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public int getScan() {
		return Scan;
	}

	public void setScan(int scan) {
		Scan = scan;
	}

	public void setImgArr(List<String> imgArr) {
		ImgArr = imgArr;
	}

	public List<SoldBean> getSoldData() {
		return SoldData;
	}

	public void setSoldData(List<SoldBean> soldData) {
		SoldData = soldData;
	}
}
