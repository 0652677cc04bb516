/*
 * Sets up process-wide services when the app starts. It stores itself for getInstance, gives
 * Universal Image Loader an unlimited disk cache in the app's cache directory with memory and disk
 * caching on by default, and initialises the chat helper.
 */
package com.MIRIVO.sph;

import android.app.Application;

import com.MIRIVO.sph.hx.controller.HXSDKHelper;
import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SphApplication extends Application {

	private static SphApplication instance;

	public static SphApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(getCacheDir()))
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
				.build();
		// ImageLoader must be initialised before any displayImage call. Doing it here in
		// Application.onCreate covers the viewers, since this runs before any activity.
		ImageLoader.getInstance().init(config);
		HXSDKHelper.getInstance().init(this);
	}

	/**
	 * Signs the chat account out.
	 */
	public void logout(EMCallBack callback) {
		HXSDKHelper.getInstance().logout(callback);
	}
}
