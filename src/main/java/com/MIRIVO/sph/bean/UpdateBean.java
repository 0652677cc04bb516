/*
 * Holds update hints as three separate strings set through plain setters. The bean does no
 * splitting itself, and any hint that is not set stays null.
 */
package com.MIRIVO.sph.bean;

/**
 * 更新说明：服务器 UpdateDescription 按 "|" 拆成的三条提示，由 UpdateDialog 逐行显示
 */
public class UpdateBean {
	private String hint1;
	private String hint2;
	private String hint3;

	public String getHint1() {
		return hint1;
	}

	public void setHint1(String hint1) {
		this.hint1 = hint1;
	}

	public String getHint2() {
		return hint2;
	}

	public void setHint2(String hint2) {
		this.hint2 = hint2;
	}

	public String getHint3() {
		return hint3;
	}

	public void setHint3(String hint3) {
		this.hint3 = hint3;
	}
}
