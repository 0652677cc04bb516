/*
 * Shows a list of image URLs full screen in a ViewPager, with one zoomable PhotoView per page
 * loaded through Universal Image Loader. init reads the URL list and the showTitle flag, builds
 * the shared display options and the adapter, and fills the "n/total" title. PicAdapter inflates a
 * page for each position and hides its spinner once loading ends. Tapping a picture or the back
 * button calls back().
 */
package com.MIRIVO.sph;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MIRIVO.sph.hx.widget.photoview.PhotoView;
import com.MIRIVO.sph.listener.IOnClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏查看网络图片，左右滑动切换，可缩放。
 * extra KEY_IMGLIST：图片地址列表；showTitle：是否显示顶部栏（带“第几张/共几张”），默认显示。
 */
public class ScanNetPicAct extends BaseActivity implements View.OnClickListener, IOnClickListener,
		ViewPager.OnPageChangeListener {

	public static final String KEY_IMGLIST = "KEY_IMGLIST";

	private View topBar;
	private ImageButton backBtn;
	private TextView titleTv;
	private ViewPager viewPager;
	/**
	 * After init this is never null, because a missing extra becomes an empty list; getCount and
	 * the title can read it safely.
	 */
	private List<String> imgList;
	private DisplayImageOptions options;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_show_big_image);
	}

	@Override
	protected void findView() {
		topBar = findViewById(R.id.top_bar);
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	protected void init() {
		imgList = getIntent().getStringArrayListExtra(KEY_IMGLIST);
		if (imgList == null) {
			imgList = new ArrayList<String>();
		}
		topBar.setVisibility(getIntent().getBooleanExtra("showTitle", true) ? View.VISIBLE : View.GONE);
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		backBtn.setOnClickListener(this);

		// Empty or failing URLs show the placeholder. IN_SAMPLE_INT decodes at an integer fraction
		// of the full size, and RGB_565 uses 2 bytes per pixel instead of 4, which keeps large
		// pictures within memory.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.logo_ditu_big)
				.showImageOnFail(R.drawable.logo_ditu_big)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		viewPager.setAdapter(new PicAdapter());
		viewPager.setOnPageChangeListener(this);
		// ViewPager does not report the first page to its listener, so onPageSelected is called
		// here to show 1/n at once.
		onPageSelected(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_bar_backBtn) {
			back();
		}
	}

	/**
	 * 单击图片关闭
	 */
	@Override
	public void onClick(View view, String text) {
		back();
	}

	@Override
	public void onPageSelected(int position) {
		// Positions start at zero, so index 2 of 5 pictures shows 3/5; an empty list shows no
		// title.
		titleTv.setText(imgList.isEmpty() ? "" : (position + 1) + "/" + imgList.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class PicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh and added to the container, and destroyItem removes it
			// again, so isViewFromObject can compare the page itself.
			View page = LayoutInflater.from(ScanNetPicAct.this).inflate(R.layout.item_pager_image, container, false);
			PhotoView photoView = (PhotoView) page.findViewById(R.id.image);
			// The spinner is final so the loading listener can hide it; it stays visible until
			// loading completes or fails.
			final ProgressBar progressBar = (ProgressBar) page.findViewById(R.id.pb_load_local);
			photoView.setOnIClickListener(ScanNetPicAct.this);
			ImageLoader.getInstance().displayImage(imgList.get(position), photoView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							progressBar.setVisibility(View.GONE);
						}
					});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
