/*
 * Pages through a product's image URLs, loading each page's image with ImageLoader. With more than
 * one image it reports Integer.MAX_VALUE pages, and page p shows URL p % size, so swiping wraps
 * round. Each page overlays a sold or off-shelf label when the flags say so. Tapping an image
 * opens ScanNetPicAct with the full URL list.
 */
package com.MIRIVO.sph.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.ScanNetPicAct;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 二手商品详情的图片轮播。多张图时循环（页数几乎无限，第position页显示position % size张），
 * 已售出（08）或已下架（05）的商品在图上标出；点图片全屏查看全部图片。
 */
public class SecondHandWareDetailAdapter extends PagerAdapter {

	/**
	 * Not copied here; the click handler copies it into an ArrayList for the intent.
	 */
	private List<String> imageUrls;
	private Context context;
	private boolean isSold;
	private boolean isOffShelf;
	/**
	 * Set by the caller; when true exactly one page is reported, whatever the list size.
	 */
	private boolean isOneImg;
	private DisplayImageOptions options;

	public SecondHandWareDetailAdapter(List<String> imageUrls, Context context, boolean isSold, boolean isOffShelf,
			boolean isOneImg) {
		this.imageUrls = imageUrls;
		this.context = context;
		this.isSold = isSold;
		this.isOffShelf = isOffShelf;
		this.isOneImg = isOneImg;
		// Loading, an empty URI and a failure all show the same placeholder; RGB_565 stores 2
		// bytes per pixel with no alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.logo_ditu_big)
				.showImageForEmptyUri(R.drawable.logo_ditu_big)
				.showImageOnFail(R.drawable.logo_ditu_big)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		if (imageUrls == null || imageUrls.size() == 0) {
			return 0;
		} else if (isOneImg) {
			return 1;
		}
		// With 3 URLs, page 7 shows URL 7 % 3 = 1, the second image.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fresh page is inflated for every call; pages are not reused.
		View page = LayoutInflater.from(container.getContext()).inflate(R.layout.secondhand_item_page, container, false);
		ImageView imageView = (ImageView) page.findViewById(R.id.secondhand_item_page_image);
		TextView statusTv = (TextView) page.findViewById(R.id.secondhand_item_page_soldStatusTv);
		// When both flags are true, the sold label takes precedence.
		if (isSold) {
			statusTv.setText("已售出");
			statusTv.setVisibility(View.VISIBLE);
		} else if (isOffShelf) {
			statusTv.setText("已下架");
			statusTv.setVisibility(View.VISIBLE);
		} else {
			statusTv.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(imageUrls.get(position % imageUrls.size()), imageView, options);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ScanNetPicAct.class);
				// putStringArrayListExtra needs an ArrayList, hence the copy of the list.
				intent.putStringArrayListExtra(ScanNetPicAct.KEY_IMGLIST, new ArrayList<String>(imageUrls));
				intent.putExtra("showTitle", true);
				// The cast below requires the context given to the constructor to be an Activity.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The removed page is dropped; visiting that position again inflates a new page.
		container.removeView((View) object);
	}
}
