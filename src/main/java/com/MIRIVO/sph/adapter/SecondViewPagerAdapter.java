/*
 * Drives a banner pager of second-hand adverts that scrolls in a loop. When looping, getCount
 * reports Integer.MAX_VALUE pages, and each page position is reduced modulo the list size to pick
 * its banner; with isOneImg set there is a single page, and with no banners there are none.
 * instantiateItem inflates a page, loads the banner image and attaches a click handler that logs
 * analytics and opens a screen chosen by the banner's advert type code. Refresh swaps the list and
 * flag, and getItemPosition returning POSITION_NONE makes the pager rebuild pages already on
 * screen.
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

import com.MIRIVO.sph.CleanAndMaintain;
import com.MIRIVO.sph.LoginActivity;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.ReleaseSecondHandAct;
import com.MIRIVO.sph.ScanNetPicAct;
import com.MIRIVO.sph.SecondBrandListAct;
import com.MIRIVO.sph.SecondHandWareDetailAct;
import com.MIRIVO.sph.WareDetailActivity;
import com.MIRIVO.sph.WebViewAct;
import com.MIRIVO.sph.bean.SecondHandBannerBean;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SecondViewPagerAdapter extends PagerAdapter {

	private Context context;
	/**
	 * Read when pages are built and again on each tap, so a tap after Refresh resolves against the
	 * current list.
	 */
	private List<SecondHandBannerBean> viewList;
	/**
	 * Shows the logo_ditu_big drawable for an empty URL or a failed load, clears the view before
	 * loading, caches on disk and decodes as RGB_565.
	 */
	private DisplayImageOptions options;
	/**
	 * False unless set by the three-argument constructor or Refresh; when true, the pager shows
	 * only the first banner and does not loop.
	 */
	private boolean isOneImg;
	
	/**
	 * Leaves isOneImg false, so a non-empty list loops.
	 */
	public SecondViewPagerAdapter(Context context, List<SecondHandBannerBean> viewList) {
		this.viewList = viewList;
		this.context = context;
		
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.logo_ditu_big)
				.showImageOnFail(R.drawable.logo_ditu_big).resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
	}
	
	/**
	 * Both values take effect in getCount and in the rebuilt pages once notifyDataSetChanged runs.
	 */
	public void Refresh(List<SecondHandBannerBean> list , boolean isOneImg) {
		this.viewList = list;
		this.isOneImg = isOneImg;
		notifyDataSetChanged();
	}
	
	public SecondViewPagerAdapter(Context context, List<SecondHandBannerBean> viewList , boolean isOneImg) {
		this.viewList = viewList;
		this.context = context;
		this.isOneImg = isOneImg;
		
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.logo_ditu_big)
				.showImageOnFail(R.drawable.logo_ditu_big).resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if(viewList == null || viewList.size() == 0)
			return 0;
		else if(isOneImg)
			return 1;
		
		// 为了实现循环滚动 设置为 几乎无限大
		return Integer.MAX_VALUE;
	}

	/**
	 * Pages already shown are made again after Refresh, so their images match the new list.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page itself as its key, so identity is the whole
		// test.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {		
		// Pages are not reused; each instantiateItem call inflates a new one.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		View imageLayout = LayoutInflater.from(container.getContext()).inflate(
				R.layout.secondhand_item_page, container, false);
		assert imageLayout != null;
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.secondhand_item_page_image);

		imageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With 3 banners, page 7 maps to 7 % 3 = 1, the second banner, and logs
				// "secondhandbanner_2".
				MobclickAgent.onEvent(container.getContext(), "secondhandbanner_" + (position%viewList.size()+1));
				SecondHandBannerBean bean = viewList.get(position%viewList.size());
				Intent intent = null;
				String adverType = bean.getAdvertType();
				// equals is called on the advert type, so it must be non-null; codes 0001 to 0006
				// open screens carrying the bean's parameter or description, while 0008 and 0009
				// build their own intents.
				if(adverType.equals("0001")) {
					// 统计保养与维护点击次数
					MobclickAgent
							.onEvent(
									SecondViewPagerAdapter.this.context,
									"maintain_total_count");
					// 跳转到保养与维护的商品详情
					intent = new Intent(SecondViewPagerAdapter.this.context, WareDetailActivity.class);
					intent.putExtra("from", 0);
					intent.putExtra("parameters", bean.getParameter());
				} else if(adverType.equals("0002")) {
					// 统计二手商品点击次数
					MobclickAgent.onEvent(SecondViewPagerAdapter.this.context,
							"secondhand_ware_detail_total_count");
					// 跳转到二手商品详情
					intent = new Intent(SecondViewPagerAdapter.this.context, SecondHandWareDetailAct.class);
					intent.putExtra("from", 0);
					intent.putExtra("parameters", bean.getParameter());
				} else if(adverType.equals("0003")) {
					// 跳转到保养与维护
					intent = new Intent(SecondViewPagerAdapter.this.context, CleanAndMaintain.class);
					intent.putExtra("from", 0);
					intent.putExtra("parameters", bean.getParameter());
				} else if(adverType.equals("0004")) {
					// 跳转到具体品牌的商品列表
					intent = new Intent(SecondViewPagerAdapter.this.context, SecondBrandListAct.class);
					intent.putExtra("from", 0);
					intent.putExtra("parameters", bean.getParameter());
				} else if(adverType.equals("0005")) {
					// 跳转到品牌列表
					intent = new Intent(SecondViewPagerAdapter.this.context, SecondBrandListAct.class);
					intent.putExtra("from", 0);
					intent.putExtra("parameters", bean.getParameter());
				} else if(adverType.equals("0006")) {
					// 跳转到H5界面
					intent = new Intent(SecondViewPagerAdapter.this.context, WebViewAct.class);
						intent.putExtra("key_title", bean.getHomeDescription());
						intent.putExtra("key_url", bean.getParameter());
				} else if(adverType.equals("0007")) {
					// 不做跳转
				} else if (adverType.equals("0008")) {
					// 展示大图
					intent = new Intent(SecondViewPagerAdapter.this.context, ScanNetPicAct.class);
					// The full-image viewer takes a list, so the single banner URL is wrapped in
					// one.
					List<String> picList = new ArrayList<String>();
					picList.add(bean.getImgUrl());
					intent.putStringArrayListExtra("KEY_IMGLIST",(ArrayList<String>) picList);
					intent.putExtra("showTitle", false);
				} else if (adverType.equals("0009")) {
					// 需验证登录。
					if (PreferenceUtils.isLogin(SecondViewPagerAdapter.this.context)) {
						// Logged-in users go to the release screen; others go to login, and the
						// banner number is logged as the login source.
						intent = new Intent(SecondViewPagerAdapter.this.context, ReleaseSecondHandAct.class);
					} else {
						// 没有登录,跳转到登录界面 记录登录来源。
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("from", "secondhandbanner_" + (position%viewList.size()+1));
						MobclickAgent.onEvent(container.getContext() , "login", map);
						intent = new Intent(SecondViewPagerAdapter.this.context, LoginActivity.class);
					}
				}
				
				// Code 0007 and any unknown code leave intent null, so the tap opens nothing.
				if(intent != null) {
					// The transition override after this casts context to Activity, so context
					// must be one.
					SecondViewPagerAdapter.this.context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
				}
			}
		});
		
		// Uses the same modulo mapping as the click handler to pick this page's banner.
		String loadUri = viewList.get(position % viewList.size()).getImgUrl();
		//将iv的tag设置为load_uri（图片加载地址）
		if(imageView.getTag(R.id.home_imageview_tag9) == null || !loadUri.equals(imageView.getTag(R.id.home_imageview_tag9))) {
			// The tag under home_imageview_tag9 records the URL requested for this view, so a view
			// already tagged with the same URL is not reloaded.
			imageView.setTag(R.id.home_imageview_tag9, loadUri);
			ImageLoader.getInstance().displayImage(loadUri, imageView, options, null);
		}
		// The page is added to the container and also returned as the key that isViewFromObject
		// and destroyItem receive.
		container.addView(imageLayout);
		return imageLayout;
	}
	
}
