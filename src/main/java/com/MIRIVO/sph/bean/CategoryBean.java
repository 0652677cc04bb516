/*
 * Holds one category's id and name as strings.
 */
package com.MIRIVO.sph.bean;

/**
 * 二手筛选的型号（品类）
 */
public class CategoryBean {
	/**
	 * Field names start in upper case; the setter parameters differ only in case, so no this is
	 * needed.
	 */
	private String CategoryID;
	private String CategoryName;

	public String getCategoryID() {
		return CategoryID;
	}

	public void setCategoryID(String categoryID) {
		CategoryID = categoryID;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}
}
