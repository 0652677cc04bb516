/*
 * Holds one step of an order's logistics progress: its description and its creation time, both as
 * text set through setters.
 */
package com.MIRIVO.sph.bean;

/**
 * Describe:订单物流进度（一条）
 */
public class OrderMaintainBean {
	private String Description;// 进度描述
	private String CreateTime;// 时间

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
}
