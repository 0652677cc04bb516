/*
 * Supplies banner pages to a ViewPager from a list of advert items, each page an image whose tap
 * opens a screen chosen by the item's advert type. Unless only one image is wanted, getCount
 * reports Integer.MAX_VALUE pages and every page position is reduced modulo the list size, so the
 * pager keeps scrolling past the last item back to the first. instantiateItem inflates a page,
 * attaches its click handler, starts the image load through the ImageLoader singleton and adds the
 * page to the container; destroyItem removes it. refresh swaps the list and the one-image flag
 * together and redraws.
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
import com.MIRIVO.sph.bean.HomeListHeadBean;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeViewPagerAdapter extends PagerAdapter {
	private List<HomeListHeadBean> resourseList;
	/**
	 * When true and the list is non-empty, getCount reports a single page instead of the endless
	 * count.
	 */
	private boolean isOneImg;
	private Context context;
	/**
	 * Banner display settings: one placeholder drawable while loading, for an empty URI and on
	 * failure, with memory and disk caching and RGB_565 bitmaps.
	 */
	private DisplayImageOptions options;

	/**
	 * Leaves isOneImg false, so any non-empty list gets the endless page count.
	 */
	public HomeViewPagerAdapter(List<HomeListHeadBean> resourseList,
			Context context) {
		this.resourseList = resourseList;
		this.context = context;
		if (options == null) {
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logo_ditu_big)
					.showImageForEmptyUri(R.drawable.logo_ditu_big)
					.showImageOnFail(R.drawable.logo_ditu_big).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(false)
					.build();
		}
	}

	public HomeViewPagerAdapter(List<HomeListHeadBean> resourceList,
			Context context, boolean isOneImg) {
		this.resourseList = resourceList;
		this.context = context;
		this.isOneImg = isOneImg;
		if (options == null) {
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logo_ditu_big)
					.showImageForEmptyUri(R.drawable.logo_ditu_big)
					.showImageOnFail(R.drawable.logo_ditu_big).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(false)
					.build();
		}
	}

	/**
	 * The list and the flag change before notifyDataSetChanged, so getCount reads the new pair.
	 */
	public void refresh(List<HomeListHeadBean> list, boolean isOneImg) {
		this.resourseList = list;
		this.isOneImg = isOneImg;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Zero pages means the pager asks for none, so the modulo in instantiateItem never divides
		// by a size of zero.
		if (resourseList == null || resourseList.size() == 0) {
			return 0;
		}
		if (isOneImg) {
			return 1;
		}
		/*
		 * 设置ViewPager循环滚动
		 */
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity comparison matches a page to
		// its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Each page inflates its own layout with attachToRoot false; instantiateItem attaches it
		// to the container after the image load starts.
		View imageLayout = LayoutInflater.from(container.getContext()).inflate(
				R.layout.secondhand_item_page, container, false);
		assert imageLayout != null;
		ImageView imageView = (ImageView) imageLayout
				.findViewById(R.id.secondhand_item_page_image);

		imageView.setOnClickListener(new View.OnClickListener() {
			/**
			 * 图片点击事件, 并跳转相对应的页面
			 */
			@Override
			public void onClick(View v) {
				if (resourseList.size() != 0) {
					// The list is read at click time: with 3 items, page 7 maps to index 1 and
					// logs "HomeBanner_2".
					int index = (position % resourseList.size());
					MobclickAgent.onEvent(context, "HomeBanner_" + (index + 1));
					if ("0001".equals(resourseList.get(index).getAdvertType())) {// 新品详情
						if (resourseList.get(position % resourseList.size()) != null) {
							MobclickAgent.onEvent(context, "maintain_total_count");
							Intent intent = new Intent(context,
									WareDetailActivity.class);
							intent.putExtra("parameters", resourseList.get(index).getParameter());
							intent.putExtra("from", 0);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
						}

					} else if ("0002".equals(resourseList.get(index).getAdvertType())) {// 二手详情
						// Type "0002" opens the detail screen only when the item has a parameter.
						if (resourseList.get(index).getParameter() != null) {
							MobclickAgent.onEvent(context, "secondhand_ware_detail_total_count");
							Intent intent = (new Intent(context, SecondHandWareDetailAct.class)
							.putExtra("parameters",
									resourseList.get(index).getParameter()));
							intent.putExtra("from", 0);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
						}
					} else if ("0003".equals(resourseList.get(index).getAdvertType())) {// 全城保洗页面
						// Types "0003", "0004" and "0005" pass only the item's parameter to their
						// target screens.
						Intent intent = new Intent(context,
								CleanAndMaintain.class);
						intent.putExtra("parameters",resourseList.get(index).getParameter());
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
					} else if ("0004".equals(resourseList.get(index).getAdvertType())) {// 品牌列表
						Intent intent = new Intent(context,SecondBrandListAct.class);
						intent.putExtra("parameters",resourseList.get(index).getParameter());
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
					} else if ("0005".equals(resourseList.get(index).getAdvertType())) {// 二手
																						// 品牌
																						// 搜索
						Intent intent = new Intent(context,SecondBrandListAct.class);
						intent.putExtra("parameters",resourseList.get(index).getParameter());
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
					} else if ("0006".equals(resourseList.get(index).getAdvertType())) {
						// Type "0006" passes the description as the page title and the parameter
						// as the URL.
						Intent intent = new Intent(context,WebViewAct.class);
						intent.putExtra("key_title",resourseList.get(index).getHomeDescription());
						intent.putExtra("key_url",resourseList.get(index).getParameter());
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
					} else if ("0007".equals(resourseList.get(index).getAdvertType())) {
						// 无跳转
					} else if ("0008".equals(resourseList.get(index).getAdvertType())) {// 大图无title
						// Type "0008" sends a one-entry list holding the banner's own image URL,
						// with the title hidden.
						Intent intent = new Intent(context,ScanNetPicAct.class);
						intent.putExtra("showTitle",false);
						ArrayList<String> list=new ArrayList<String>();
						list.add(resourseList.get(index).getImageurl());
						intent.putStringArrayListExtra("KEY_IMGLIST", list);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
					} else if ("0009".equals(resourseList.get(index).getAdvertType())) {// 二手发布页面
						// Type "0009" opens the release screen only when logged in; otherwise it
						// logs a "login" event tagged with the banner number and opens
						// LoginActivity. "0007" and any unmatched type log only the banner event.
						if (PreferenceUtils.isLogin(context)) {
								Intent intent = new Intent(context,ReleaseSecondHandAct.class);
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
						} else {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("from", "HomeBanner_" + (index + 1));
							MobclickAgent.onEvent(context, "login",map);
							Intent intent = new Intent(context,LoginActivity.class);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
						}
					}
				}
			}
		});
		// The same modulo mapping as the click handler chooses which image this page shows.
		String loadUri = resourseList.get(position % resourseList.size())
				.getImageurl();
		// The requested URL is kept in a view tag, and a load starts only when that tag is missing
		// or holds a different URL.
		if (imageView.getTag(R.id.home_imageview_tag8) != null) {
			if (loadUri.equals(imageView.getTag(R.id.home_imageview_tag8))) {
				// 已加载同一图片
			} else {
				imageView.setTag(R.id.home_imageview_tag8, loadUri);
				ImageLoader.getInstance().displayImage(loadUri, imageView,
						options, null);
			}
		} else {
			imageView.setTag(R.id.home_imageview_tag8, loadUri);
			ImageLoader.getInstance().displayImage(loadUri, imageView,
					options, null);
		}
		// The page is added and returned as its own key; destroyItem later removes it from the
		// container by that same object.
		container.addView(imageLayout);
		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
