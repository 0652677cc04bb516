/*
 * Holds one shop's id, name, address and phone as strings; ChooseShopAdapter shows all of them
 * except the id.
 */
package com.MIRIVO.sph.bean;

/**
 * 自送门店
 */
public class ChooseShopBean {
	/**
	 * Upper-case field names let setters assign without this.
	 */
	private String ShopId;
	private String ShopName;
	private String Address;
	private String Phone;

	public String getShopId() {
		return ShopId;
	}

	public void setShopId(String shopId) {
		ShopId = shopId;
	}

	public String getShopName() {
		return ShopName;
	}

	public void setShopName(String shopName) {
		ShopName = shopName;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}
}
