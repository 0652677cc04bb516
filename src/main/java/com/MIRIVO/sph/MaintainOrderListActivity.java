/*
 * Shows four order-list fragments in a ViewPager under four tab labels, with an indicator view
 * that slides beneath the selected tab. The Ordertype intent extra is read in init; values 1 and 0
 * choose the title text set in onResume and the analytics event names sent on tab clicks and page
 * changes. A tab click sets the pager page and slides the indicator, and the resulting page change
 * does the same through onPageSelected. onPageSelected also asks the selected fragment's list to
 * refresh when that fragment's isCanloading flag is set. init reads the views that findView looks
 * up, so findView must run first.
 */
package com.MIRIVO.sph;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.CleanPagerAdapter;
import com.MIRIVO.sph.fragment.MaintainOrderListF1;
import com.MIRIVO.sph.fragment.MaintainOrderListF2;
import com.MIRIVO.sph.fragment.MaintainOrderListF3;
import com.MIRIVO.sph.fragment.MaintainOrderListF4;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MaintainOrderListActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Read from the "Ordertype" extra in init, default 0; any value other than 0 or 1 leaves the
	 * title untouched and sends no analytics events.
	 */
	public int Ordertype;//0是闲置订单  1是养护订单

	public static final int MAX_PAGESIZE = 20;

	private ViewPager viewPager; // 放置订单列表页的ViewPager
	/**
	 * Gap on each side of the indicator inside one tab's width; it is set once in init from the
	 * screen width.
	 */
	private int offset = 0; // 偏移量

	/**
	 * Tab the indicator last slid to; startAnimation starts each slide here and then moves it to
	 * the target.
	 */
	private int currIndex = 0; // 当前页卡编号
	private int bmpW; // 图片宽度
	/**
	 * Width of one tab slot (gap, indicator, gap), recomputed on every startAnimation.
	 */
	private int onebmpW;
	private TextView all, notmoney, moneyed, done;
	private RelativeLayout cursor;
	/**
	 * Number of tabs; init divides the screen width by it.
	 */
	private static final int PAGESIZE = 4;
	/**
	 * Position in this list is the pager position, and onPageSelected casts by position, so F1 to
	 * F4 must stay at 0 to 3.
	 */
	private List<Fragment> fragments;
	private ImageButton backBtn, rightBtn;
	public TextView title;

	/**
	 * Static handle to the live instance. It is set in setContentView, restored in onResume and
	 * cleared in onDestroy of the instance it holds, so it is null while no instance is alive.
	 */
	public static MaintainOrderListActivity INSTANCE;

	@Override
	protected void setContentView() {
		setContentView(R.layout.maintain_order_list);
		INSTANCE = this;
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void findView() {
		viewPager = (ViewPager) findViewById(R.id.maintain_order_list_viewpager);
		all = (TextView) findViewById(R.id.maintain_order_list_all);
		notmoney = (TextView) findViewById(R.id.maintain_order_list_notmoney);
		moneyed = (TextView) findViewById(R.id.maintain_order_list_moneyed);
		done = (TextView) findViewById(R.id.maintain_order_list_done);
		cursor = (RelativeLayout) findViewById(R.id.maintain_order_list_image);

		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		rightBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		title = (TextView) findViewById(R.id.top_bar_titleTv);
	}

	@Override
	protected void init() {
		backBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.GONE);
		all.setOnClickListener(this);
		notmoney.setOnClickListener(this);
		done.setOnClickListener(this);
		moneyed.setOnClickListener(this);

		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.work_bottom).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Integer arithmetic: with a 1080 px screen and a 200 px drawable, 1080 / 4 = 270 and (270
		// - 200) / 2 = 35. A drawable wider than a slot gives a negative gap.
		offset = (screenW / PAGESIZE - bmpW) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);

		Ordertype = getIntent().getIntExtra("Ordertype", 0);
		
		fragments = new ArrayList<Fragment>();

		fragments.add(new MaintainOrderListF1());
		fragments.add(new MaintainOrderListF2());
		fragments.add(new MaintainOrderListF3());
		fragments.add(new MaintainOrderListF4());

		viewPager.setAdapter(new CleanPagerAdapter(getSupportFragmentManager(),
				fragments));
		viewPager.setCurrentItem(0);
		// Registered after setCurrentItem(0), so the initial page does not reach onPageSelected
		// and sends no event or refresh.
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// If a newer instance was destroyed while this one lived on, its onDestroy nulled
		// INSTANCE, so it is set again here.
		if (INSTANCE == null)
			INSTANCE = this;
		// Set on every resume, so the title follows Ordertype even after the activity returns from
		// the background.
		if(1==Ordertype){
			title.setText("养护订单");
			
		}else if(Ordertype==0){
			title.setText("闲置订单");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (INSTANCE == this)
			INSTANCE = null;
		// Removes the entry that setContentView added to ExitAppUtils.
		ExitAppUtils.getInstance().delActivity(this);
	}

	private void startAnimation(int position) {
		// The indicator already stands at (or slides to) currIndex: a second call for the same tab
		// would replace that slide with a move of no length, so the indicator would jump.
		if (position == currIndex)
			return;
		// With offset 35 and bmpW 200 the slot is 270 px, so a move from tab 0 to tab 2 slides
		// from x = 0 to x = 540.
		onebmpW = offset * 2 + bmpW;
		Animation animation = new TranslateAnimation(onebmpW * currIndex,
				onebmpW * position, 0, 0);
		// Updated before the slide starts, so the next call measures its start from the new tab.
		currIndex = position;
		// The slide only keeps its end position through setFillAfter, because the cursor's layout
		// stays at tab 0; that is why both ends are given as absolute slot multiples.
		animation.setFillAfter(true);
		animation.setDuration(200);
		cursor.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		// Tab mapping: all to 0, notmoney to 1, moneyed to 2, done to 3. The done case is listed
		// before moneyed but maps to page 3.
		switch (v.getId()) {
		case R.id.maintain_order_list_all:
			if(1==Ordertype){
				MobclickAgent.onEvent(this, "maintain_order_list_all");
			}else if(Ordertype==0){
				MobclickAgent.onEvent(this, "second_order_list_all");
				
			}
			
			startAnimation(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.maintain_order_list_notmoney:
			if(1==Ordertype){
				MobclickAgent.onEvent(this, "maintain_order_list_notmoney");
				
			}else if(Ordertype==0){
				MobclickAgent.onEvent(this, "second_order_list_notmoney");
			}
			
			viewPager.setCurrentItem(1);
			startAnimation(1);
			break;
		case R.id.maintain_order_list_done:
			if(1==Ordertype){
				MobclickAgent.onEvent(this, "maintain_order_list_done");
			}else if(Ordertype==0){
				MobclickAgent.onEvent(this, "second_order_list_done");
			}
			
			viewPager.setCurrentItem(3);
			startAnimation(3);
			break;
		case R.id.maintain_order_list_moneyed:
			if(1==Ordertype){
				MobclickAgent.onEvent(this, "maintain_order_list_moneyed");
				
			}else if(Ordertype==0){
				MobclickAgent.onEvent(this, "second_order_list_moneyed");
			}
			
			viewPager.setCurrentItem(2);
			startAnimation(2);
			break;
		case R.id.top_bar_backBtn:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}
 
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			if(1==Ordertype){
				MobclickAgent.onEvent(this, "maintain_order_list_all");
			}else if(Ordertype==0){
				MobclickAgent.onEvent(this, "second_order_list_all");
			}
			
			// Each cast must match the fragment class placed at that index in init; the refresh is
			// requested only while the fragment's isCanloading flag is true.
			if (((MaintainOrderListF1) fragments.get(position)).isCanloading) {
				((MaintainOrderListF1) fragments.get(position)).listView
						.setRefreshing(true);
			}
			break;
		case 1:
			if(1==Ordertype){
				MobclickAgent.onEvent(this, "maintain_order_list_notmoney");
				
			}else if(Ordertype==0){
				MobclickAgent.onEvent(this, "second_order_list_notmoney");
			}
			if (((MaintainOrderListF2) fragments.get(position)).isCanloading) {
				((MaintainOrderListF2) fragments.get(position)).listView
						.setRefreshing(true);
			}
			break;
		case 2:
			if(1==Ordertype){
				MobclickAgent.onEvent(this, "maintain_order_list_moneyed");
				
			}else if(Ordertype==0){
				MobclickAgent.onEvent(this, "second_order_list_moneyed");
			}
			if (((MaintainOrderListF3) fragments.get(position)).isCanloading) {
				((MaintainOrderListF3) fragments.get(position)).listView
						.setRefreshing(true);
			}
			break;
		case 3:
			if(1==Ordertype){
				MobclickAgent.onEvent(this, "maintain_order_list_done");
			}else if(Ordertype==0){
				MobclickAgent.onEvent(this, "second_order_list_done");
			}
			if (((MaintainOrderListF4) fragments.get(position)).isCanloading) {
				((MaintainOrderListF4) fragments.get(position)).listView
						.setRefreshing(true);
			}
			break;

		default:
			break;
		}
		// A click calls startAnimation too, before or after this; whichever comes second finds
		// currIndex already at position and leaves the running slide alone.
		startAnimation(position);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}
}
