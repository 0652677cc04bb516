/*
 * Stores and reads app state in Android SharedPreferences through static getters and setters over
 * four preference files: user data (login flag, IDs, phone, chat and wx credentials, profile,
 * payment account), app data (one-way first-use flags, image width, splash path, update and
 * version info), and two order files, one for second-hand and one for maintain orders, named after
 * the stored customer ID. Each file is opened on first use and cached in a static field, so later
 * calls reuse that handle whatever Context they pass. Each setter writes one key and commits at
 * once, and each getter returns a fixed default when the key is absent. The order files take their
 * name from the customer ID at their first access, so setCustomerID must run before then.
 */
package com.MIRIVO.sph.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.MIRIVO.sph.SphApplication;
import com.MIRIVO.sph.constant.PreferenceConstant;

public class PreferenceUtils {

	/**
	 * Cached handle to the user data file. It is set on the first getUserDataSp call and never
	 * reset, so clearUserData empties the file but keeps this same object.
	 */
	private static SharedPreferences userdataSP;

	/**
	 * Cached order-file handles. Being public, they can be set to null from outside, and the next
	 * access then reopens a file under the customer ID stored at that moment.
	 */
	public static SharedPreferences SecondOrderDatasp,
									MaintainOrderDatasp;
	
	private static SharedPreferences appDataSP;
	
	/**
	 * Uses the passed context only while nothing is cached yet; later contexts are ignored.
	 */
	private static SharedPreferences getUserDataSp(Context context) {
		if (userdataSP==null) {
			userdataSP = context.getSharedPreferences("userdataSp", Context.MODE_APPEND);
		}

		return userdataSP;
	}
	
	/**
	 * False until setLoginStatus has stored a value, and false again after clearUserData.
	 */
	public static boolean isLogin(Context conext) {
		return getUserDataSp(conext).getBoolean("isLogin", false);
	}
	
	public static void setLoginStatus(Context context, boolean isLogin) {
		SharedPreferences.Editor editor = getUserDataSp(context).edit();
		editor.putBoolean("isLogin", isLogin);
		// commit() persists on the calling thread before returning. Every setter in this class
		// follows the same edit, put, commit steps.
		editor.commit();
	}
	
	public static String getCustomerID(Context context) {
		// Null when no ID is stored. The order-file getters build their file name from this value.
		return getUserDataSp(context).getString("CustomerID", null);
	}	
	
	public static void setCustomerID(Context context, String CustomerID) {
		SharedPreferences.Editor editor = getUserDataSp(context).edit();
		editor.putString("CustomerID", CustomerID);
		editor.commit();
	}

	public static String getPhone(Context context) {
		return getUserDataSp(context).getString("Phone", null);
	}	
	
	public static void setPhone(Context context, String Phone) {
		SharedPreferences.Editor editor = getUserDataSp(context).edit();
		editor.putString("Phone", Phone);
		editor.commit();
	}	
	
	public static String getEasemobID(Context context) {
		// This key comes from PreferenceConstant, while most keys in this class are literals.
		return getUserDataSp(context).getString(PreferenceConstant.EasemobID, null);
	}	
	
	public static void setEasemobID(Context context, String EasemobID) {
		SharedPreferences.Editor editor = getUserDataSp(context).edit();
		editor.putString(PreferenceConstant.EasemobID, EasemobID);
		editor.commit();
	}	
	
	public static String getEasemobPwd(Context context) {
		return getUserDataSp(context).getString("EasemobPwd", null);
	}	
	
	public static void setEasemobPwd(Context context, String EasemobPwd) {
		SharedPreferences.Editor editor = getUserDataSp(context).edit();
		editor.putString("EasemobPwd", EasemobPwd);
		editor.commit();
	}	
	
	
	//微信获取到的access_token
	public static String getWxAccessToken(Context context) {
		return getUserDataSp(context).getString("wx_access_token", null);
	}	
	
	public static void setWxAccessToken(Context context, String access_token) {
		SharedPreferences.Editor editor = getUserDataSp(context).edit();
		editor.putString("wx_access_token", access_token);
		editor.commit();
	}	

	public static String getWxExpiresIn(Context context) {
		// The expiry is kept as a String, so callers must parse it to get a number.
		return getUserDataSp(context).getString("wx_expires_in", null);
	}	
	
	public static void setWxExpiresIn(Context context, String expires_in) {
		SharedPreferences.Editor editor = getUserDataSp(context).edit();
		editor.putString("wx_expires_in", expires_in);
		editor.commit();
	}	
	
	public static String getWxRefreshToken(Context context) {
		return getUserDataSp(context).getString("wx_refresh_token", null);
	}	
	
	public static void setWxRefreshToken(Context context, String refresh_token) {
		SharedPreferences.Editor editor = getUserDataSp(context).edit();
		editor.putString("wx_refresh_token", refresh_token);
		editor.commit();
	}

	public static String getWxOpenid(Context context) {
		return getUserDataSp(context).getString("wx_openid", null);
	}	
	
	public static void setWxOpenid(Context context, String openid) {
		SharedPreferences.Editor editor = getUserDataSp(context).edit();
		editor.putString("wx_openid", openid);
		editor.commit();
	}		
	
	public static String getNickName(Context context) {
		return getUserDataSp(context).getString("nickname", null);
	}	
	
	public static void setNickName(Context context, String nickname) {
		SharedPreferences.Editor editor = getUserDataSp(context).edit();
		editor.putString("nickname", nickname);
		editor.commit();
	}		

	public static String getHeadImgUrl(Context context) {
		// Defaults to an empty string rather than null, unlike most other user strings.
		return getUserDataSp(context).getString("headimgurl", "");
	}	
	
	public static void setHeadImgUrl(Context context, String headImg) {
		SharedPreferences.Editor editor = getUserDataSp(context).edit();
		editor.putString("headimgurl", headImg);
		editor.commit();
	}	
	
	/**
	 * Removes every key in the user data file, including the payment account kept there. The app
	 * data file and the order files keep their contents, and the cached order handles keep
	 * pointing at the files they opened.
	 */
	public static void clearUserData(Context context) {
		SharedPreferences.Editor editor = getUserDataSp(context).edit();
		editor.clear();
		editor.commit();
	}
	
	
	/**
	 * Cached in the same way as the user data file; these values survive clearUserData.
	 */
	private static SharedPreferences getAppDataSp(Context context){
		if (appDataSP == null){
			appDataSP = context.getSharedPreferences("appDataSP",Context.MODE_APPEND);  //存放应用信息的sp
		}
		return appDataSP;
	}
	public static void setIvWidth(Context context, int ivWidth){
		SharedPreferences.Editor editor = getAppDataSp(context).edit();
		editor.putInt(PreferenceConstant.ivWidth, ivWidth);
		editor.commit();
	}
	
	public static int getIvWidth(Context context) {
		// Returns 0 until setIvWidth has stored a width.
		return getAppDataSp(context).getInt(PreferenceConstant.ivWidth, 0);
	}	
	/**
	 * Stores false, so isReleaseSecondFirst returns true only until this has run once. No method
	 * here sets the key back to true.
	 */
	public static void setReleaseSecondhand(Context context){
		SharedPreferences.Editor editor = getAppDataSp(context).edit();
		editor.putBoolean("releaseSecondHand", false);
		editor.commit();
	}
	public static boolean isReleaseSecondFirst(Context context){
		return getAppDataSp(context).getBoolean("releaseSecondHand", true);
	}
	
	
	/**
	 * Same one-way pattern: isFirstStar is true until this stores false.
	 */
	public static void setFistStar(Context context){
		SharedPreferences.Editor editor = getAppDataSp(context).edit();
		editor.putBoolean("first_star", false);
		editor.commit();
	}
	public static boolean isFirstStar(Context context){
		return getAppDataSp(context).getBoolean("first_star", true);
	}
		
	
	public static void setSecondSplashUrl(Context context,String path){
		SharedPreferences.Editor editor = getAppDataSp(context).edit();
		editor.putString("splashPath", path);
		editor.commit();
	}
	public static String getSecondSplashUrl(Context context){
		// Null until a splash path has been stored.
		return getAppDataSp(context).getString("splashPath", null);
	}
	public static void setNeedToUpdate(Context context,boolean isNeedToUpdate){
		SharedPreferences.Editor editor = getAppDataSp(context).edit();
		editor.putBoolean("isNeedToUpdate", isNeedToUpdate);
		editor.commit();
	}
	public static boolean isNeedToUpdate(Context context){
		// With no stored value the answer is true, so an update is assumed needed until
		// setNeedToUpdate(false) runs.
		return getAppDataSp(context).getBoolean("isNeedToUpdate",true);  //默认为需要更新
	}
	public static void setVersionCode(Context context,int VersionCode){
		SharedPreferences.Editor editor = getAppDataSp(context).edit();
		editor.putInt("VersionCode", VersionCode);
		editor.commit();
	}
	/**
	 * The installed versionCode serves only as the default; a stored value wins. For example,
	 * installed 5 with nothing stored gives 5; installed 5 with 3 stored gives 3.
	 */
	public static int getVersionCode(Context context){
		int curVer = 1;
    	 
    	try { //获取当前版本
			PackageManager manager = SphApplication.getInstance().getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			curVer = info.versionCode;			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}   
    	
		return getAppDataSp(context).getInt("VersionCode",curVer);
	}
	
	
	public static String getAipayaccount(Context context) {
		// Kept in the user data file, so clearUserData removes it; the default is an empty string.
		return getUserDataSp(context).getString(PreferenceConstant.AIPAY_ACCOUNT, "");
	}	
	
	public static void setAipayaccount(Context context, String Aipayaccount) {
		SharedPreferences.Editor editor = getUserDataSp(context).edit();
		editor.putString(PreferenceConstant.AIPAY_ACCOUNT, Aipayaccount);
		editor.commit();
	}

	
	
	/**
	 * Builds the name from the customer ID at first access: ID "42" gives file "42_Second", and a
	 * missing ID gives "null_Second" through string concatenation. The name then stays fixed while
	 * the handle is cached.
	 */
	private static SharedPreferences getSecondOrderDataSp(Context context){
		if (SecondOrderDatasp == null){
			SecondOrderDatasp = context.getSharedPreferences(getCustomerID(context)+"_Second",Context.MODE_APPEND);  
		}
		return SecondOrderDatasp;
	}
	private static SharedPreferences getMaintainOrderDataSp(Context context){
		if (MaintainOrderDatasp == null){
			MaintainOrderDatasp = context.getSharedPreferences(getCustomerID(context)+"_Maintain",Context.MODE_APPEND); 
		}
		return MaintainOrderDatasp;
	}
	
	/**
	 * The second-hand and maintain files use the same key names; they stay apart only because the
	 * files differ.
	 */
	public static void setSecondOrderAdd(Context context, String OrderAdd) {
		SharedPreferences.Editor editor = getSecondOrderDataSp(context).edit();
		editor.putString("OrderAdd", OrderAdd);
		editor.commit();
	}
	
	public static String getSecondOrderAdd(Context context) {
		return getSecondOrderDataSp(context).getString("OrderAdd", null);
	}	
	
	public static void setSecondOrderWay(Context context, int way) {
		SharedPreferences.Editor editor = getSecondOrderDataSp(context).edit();
		editor.putInt("OrderWay", way);
		editor.commit();
	}
	
	public static int getSecondOrderWay(Context context) {
		// Returns 1 when no way has been stored.
		return getSecondOrderDataSp(context).getInt("OrderWay", 1);
	}
	
	public static void setSecondOrderName(Context context, String  name) {
		SharedPreferences.Editor editor = getSecondOrderDataSp(context).edit();
		editor.putString("OrderName",  name);
		editor.commit();
	}
	
	public static String getSecondOrderName(Context context) {
		return getSecondOrderDataSp(context).getString("OrderName", "");
	}
	
	public static void setSecondOrderPhone(Context context, String phone) {
		SharedPreferences.Editor editor = getSecondOrderDataSp(context).edit();
		editor.putString("phone",  phone);
		editor.commit();
	}
	
	public static String getSecondOrderPhone(Context context) {
		return getSecondOrderDataSp(context).getString("phone", "");
	}
	public static void setSecondOrderShopId(Context context, String  shopId) {
		SharedPreferences.Editor editor = getSecondOrderDataSp(context).edit();
		editor.putString("shopId",  shopId);
		editor.commit();
	}
	
	public static String getSecondOrderShopId(Context context) {
		// The default is the string "0", not null or empty.
		return getSecondOrderDataSp(context).getString("shopId", "0");
	}
	
	
	
	public static void setMaintainOrderAdd(Context context, String OrderAdd) {
		SharedPreferences.Editor editor = getMaintainOrderDataSp(context).edit();
		editor.putString("OrderAdd", OrderAdd);
		editor.commit();
	}
	
	/**
	 * Returns null when no address has been stored, while name and phone default to empty strings.
	 */
	public static String getMiantainOrderAdd(Context context) {
		return getMaintainOrderDataSp(context).getString("OrderAdd", null);
	}	
	
	public static void setMaintainOrderWay(Context context, int way) {
		SharedPreferences.Editor editor = getMaintainOrderDataSp(context).edit();
		editor.putInt("OrderWay", way);
		editor.commit();
	}
	
	public static int getMaintainOrderWay(Context context) {
		// Returns 1 when no way has been stored, as on the second-hand side.
		return getMaintainOrderDataSp(context).getInt("OrderWay", 1);
	}
	
	public static void setMaintainOrderName(Context context, String name) {
		SharedPreferences.Editor editor = getMaintainOrderDataSp(context).edit();
		editor.putString("OrderName", name);
		editor.commit();
	}
	
	public static String getMaintainOrderName(Context context) {
		return getMaintainOrderDataSp(context).getString("OrderName", "");
	}
	
	public static void setMaintainOrderPhone(Context context, String phone) {
		SharedPreferences.Editor editor = getMaintainOrderDataSp(context).edit();
		editor.putString("phone", phone);
		editor.commit();
	}
	
	public static String getMaintainOrderPhone(Context context) {
		return getMaintainOrderDataSp(context).getString("phone", "");
	}
	public static void setMaintainOrderShopId(Context context, String  shopId) {
		SharedPreferences.Editor editor = getMaintainOrderDataSp(context).edit();
		editor.putString("shopId",  shopId);
		editor.commit();
	}
	
	public static String getMaintainOrderShopId(Context context) {
		// Like the second-hand shop ID, this defaults to the string "0".
		return getMaintainOrderDataSp(context).getString("shopId", "0");
	}
}
