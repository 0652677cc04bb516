package com.MIRIVO.sph.constant;

/**
 * Key names of the stored preferences.
 */
public class PreferenceConstant {

	public static final String EasemobID = "EasemobID";

	public static final String ivWidth = "ivWidth";

	public static final String AIPAY_ACCOUNT = "AipayAccount";
}
