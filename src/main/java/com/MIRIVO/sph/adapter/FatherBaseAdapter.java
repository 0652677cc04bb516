/*
 * Base for the list adapters, holding the shared ImageLoader, the DisplayImageOptions chosen by
 * the constructor and a loading dialog built on first use. The no-argument constructor builds
 * options with memory and disk caching, and the boolean one builds the same options without
 * caching. Subclasses pass options to displayImage. The default getCount, getItem and getView
 * describe an empty list, and subclasses replace them.
 */
package com.MIRIVO.sph.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.util.ViewUtils;
import com.MIRIVO.sph.widget.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public abstract class FatherBaseAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected LoadingDialog loadingDialog;
	
	public FatherBaseAdapter() {
		super();
		if (options == null) {
			// Both option sets show logo_ditu while loading, for an empty URI and on failure. They
			// also clear the view before each load, fade in over 300 ms, subsample by an integer
			// factor, apply EXIF orientation and decode as RGB_565 at 2 bytes per pixel.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.logo_ditu)
					.showImageForEmptyUri(R.drawable.logo_ditu)
					.showImageOnFail(R.drawable.logo_ditu).resetViewBeforeLoading(true)
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new FadeInBitmapDisplayer(300))
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.considerExifParams(true)
					.bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();

		}
	}

	/**
	 * 图片不缓存到内存和磁盘
	 * @param isCacheMemory 未使用
	 */
	public FatherBaseAdapter(boolean isCacheMemory) {
		super();
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.logo_ditu)
					.showImageForEmptyUri(R.drawable.logo_ditu)
					.showImageOnFail(R.drawable.logo_ditu).resetViewBeforeLoading(true)
					.cacheInMemory(false).cacheOnDisk(false)
					.displayer(new FadeInBitmapDisplayer(300))
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.considerExifParams(true)
					.bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();

		}
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		return null;
	}
	// 显示加载对话框
	protected void showLoadingDialog(Context context) {
		// The first dialog is reused, so the context only matters on the first call; later calls
		// just show the dialog again.
		if (loadingDialog != null) {
			loadingDialog.show();
		} else {
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_loading_main, null);
			ImageView animIv = (ImageView) view
					.findViewById(R.id.dialog_loading_main_animIv);
			AnimationDrawable animDrawable = ViewUtils.getAnimDrawable();
			animIv.setImageDrawable(animDrawable);
			animDrawable.start();
			loadingDialog = new LoadingDialog(context);
			// The dialog window background is made transparent.
			loadingDialog.getWindow()
					.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Neither touch nor the back key closes the dialog, so dismissLoadingDialog is the way
			// shown here to close it.
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			loadingDialog.setContentView(view);
		}
	}
	/**
	 * 隐藏加载对话框
	 */
	protected void dismissLoadingDialog() {
		if (loadingDialog != null) {
			// The instance is kept after dismiss, so the next showLoadingDialog reuses it.
			loadingDialog.dismiss();
		}
	}
}
