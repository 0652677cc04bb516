/*
 * Holds one delivery address as strings, read by ChooseAddressAdapter to fill a row.
 */
package com.MIRIVO.sph.bean;

/**
 * 收货地址
 */
public class ChooseAddressBean {
	private String Consignee;//收货人
	/**
	 * Like the others, the name starts in upper case; the setters differ only by the case of their
	 * parameter names.
	 */
	private String Phone;
	private String City;//省市区
	private String DetailAddress;//详细地址

	public String getConsignee() {
		return Consignee;
	}

	public void setConsignee(String consignee) {
		Consignee = consignee;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getDetailAddress() {
		return DetailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		DetailAddress = detailAddress;
	}
}
