/*
 * Shows three tabs, each a fragment in a ViewPager, with an ImageView cursor that slides under the
 * tab labels. findView must run before init, because init wires listeners onto the views it found.
 * Tab taps and page swipes both end in startAnimation, and currIndex records which tab the cursor
 * sits under. The activity registers with ExitAppUtils when its layout is set and unregisters in
 * onDestroy. Umeng session tracking is paired across onResume and onPause.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.CleanPagerAdapter;
import com.MIRIVO.sph.fragment.SalesFragment;
import com.MIRIVO.sph.fragment.SoldFragment;
import com.MIRIVO.sph.fragment.WattingCheckFragment;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发布
 * 
 */
public class MyReleaseAct extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

	/**
	 * Number of tabs; initAnimation divides the screen width by it to get the width of one tab
	 * slot.
	 */
	private static final int pageSize = 3;
	
	private List<Fragment> fragments;
	
	private ImageButton backBtn;
	private TextView titleTv;
	private ViewPager viewPager;
	private TextView waittingCheckTv;
	private TextView salesTv;
	private TextView soldTv;
	private ImageView imageView;
	
	
	/**
	 * Left margin that centres the cursor image inside its tab slot; set once in initAnimation.
	 */
	private int offset = 0;//动画图片偏移量
	/**
	 * Starting point of the next cursor move; startAnimation reads it and then replaces it with
	 * the target tab.
	 */
	private int currIndex = 0;//当前页卡编号
	private int bmpW;//动画图片宽度
	/**
	 * Distance between two neighbouring tab slots, recomputed on every move from offset and bmpW.
	 */
	private int onebmpW;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_release);
		ExitAppUtils.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}

	@Override
	protected void findView() {
		backBtn=(ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv=(TextView) findViewById(R.id.top_bar_titleTv);
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		viewPager=(ViewPager) findViewById(R.id.activity_my_release_viewpager);
		waittingCheckTv=(TextView) findViewById(R.id.activity_my_release_waittingCheckTv);
		salesTv=(TextView) findViewById(R.id.activity_my_release_salesTv);
		soldTv=(TextView) findViewById(R.id.activity_my_release_soldTv);
		imageView=(ImageView) findViewById(R.id.activity_my_release_cursor);
	}

	@Override
	protected void init() {
		
		backBtn.setOnClickListener(this);
		waittingCheckTv.setOnClickListener(this);
		salesTv.setOnClickListener(this);
		soldTv.setOnClickListener(this);
		
		// Must run before any startAnimation call, since offset and bmpW decide every cursor
		// distance.
		initAnimation();
		
		titleTv.setText("我的发布");
		
		fragments=new ArrayList<Fragment>();
		fragments.add(new WattingCheckFragment());
		fragments.add(new SalesFragment());
		fragments.add(new SoldFragment());
		
		//注意这是v4包里的fragment
		CleanPagerAdapter adapter=new CleanPagerAdapter(getSupportFragmentManager(),fragments);
		
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		
		// The listener is attached after setCurrentItem(0), so that initial selection cannot reach
		// onPageSelected.
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.top_bar_backBtn:
			back();
			break;
			
		case R.id.activity_my_release_waittingCheckTv://待审
			MobclickAgent.onEvent(this, "tab_watting_check");
			// If onPageSelected has already moved the cursor, currIndex equals the target by the
			// next line and that call animates from and to the same x.
			viewPager.setCurrentItem(0);
			startAnimation(0);
			break;
		case R.id.activity_my_release_salesTv://在售
			MobclickAgent.onEvent(this, "tab_sales");
			viewPager.setCurrentItem(1);
			startAnimation(1);
			break;
			
		case R.id.activity_my_release_soldTv://已售
			MobclickAgent.onEvent(this, "tab_sold");
			viewPager.setCurrentItem(2);
			startAnimation(2);
			break;
			
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		startAnimation(position);
	}

	/**
	 * 将指示器从当前页卡移动到指定页卡
	 */
	private void startAnimation(int position){
		// With a 1080px screen and a 120px cursor, offset is (360-120)/2 = 120 and onebmpW is
		// 120*2+120 = 360, one full slot.
		onebmpW=offset*2+bmpW;
		
		// Both x values are measured from the cursor's resting position, which the image matrix
		// already shifts by offset. Going from tab 0 to tab 2 on the screen above runs from 0 to
		// 720. currIndex has to be read here, before it is overwritten.
		Animation animation = new TranslateAnimation(onebmpW*currIndex, onebmpW*position, 0, 0);
		currIndex = position;
		// The next move starts at onebmpW*currIndex, which assumes the cursor stayed where this
		// animation ended.
		animation.setFillAfter(true);//True:图片停在动画结束位置
		animation.setDuration(200);//动画速度
		imageView.startAnimation(animation);
	}
	
	/**
	 * 动画
	 */
	private void initAnimation(){
		
		/***********************动画************************/
		// 获取指针图片的宽度
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.work_bottom).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Integer division; a cursor wider than one slot gives a negative offset.
		offset = (screenW / pageSize - bmpW) / 2;// 计算偏移量

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// The matrix places the drawn image within the view, while the tab moves are view
		// animations layered on top of it.
		imageView.setImageMatrix(matrix);// 设置动画初始位置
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

}
