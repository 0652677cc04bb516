package com.MIRIVO.sph.bean;

/**
 * 省市区: a row of t_area, its id being the upid of the next level's rows.
 */
public class AddrBean {
	private String id;
	private String name;

	public AddrBean(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
