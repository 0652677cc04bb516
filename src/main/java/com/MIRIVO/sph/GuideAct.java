/*
 * Shows a swipeable guide with one full-screen page per image in resIDs, plus a row of dot
 * indicators that follows the selected page. Tapping the last page opens MainActivity and finishes
 * this activity. The pages, the dots and the highlight loop all take their count from resIDs, so
 * adding an image adds a page and a dot.
 */
package com.MIRIVO.sph;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.MIRIVO.sph.adapter.GuideAdapter;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideAct extends Activity implements ViewPager.OnPageChangeListener {
	private ViewPager vp;
	private LinearLayout pointLayout;
	private GuideAdapter adapter;
	private List<View> data;
	/**
	 * Background images in page order; the array's length sets how many pages and dots exist.
	 */
	private int[] resIDs = { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3, R.drawable.guide_4};	
	private ImageView[] pointIVs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ExitAppUtils.getInstance().addActivity(this);
		vp = (ViewPager) findViewById(R.id.activity_guide_vp);
		pointLayout = (LinearLayout) findViewById(R.id.activity_guide_pointLayout);
		data = new ArrayList<View>();
		for (int i = 0; i < resIDs.length; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.guide_item,
					null);
			LinearLayout bgLayout = (LinearLayout) view
					.findViewById(R.id.guide_item_bgLayout);
			bgLayout.setBackgroundResource(resIDs[i]);
			// Only the last page gets a click listener. Finishing after startActivity removes the
			// guide from the back stack, so pressing back in MainActivity does not return here.
			if (i == resIDs.length - 1) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GuideAct.this,
								MainActivity.class);
						startActivity(intent);
						finish();
						// 修改动画样式
						overridePendingTransition(R.anim.activity_start_out_anim,
								R.anim.activity_exit_out_anim);
					}
				});
			}
			data.add(view);
		}
		adapter = new GuideAdapter(data);
		vp.setAdapter(adapter);
		pointIVs = new ImageView[resIDs.length];
		// Clears any views the layout put in the dot row before adding one dot per page.
		pointLayout.removeAllViews();
		for (int i = 0; i < resIDs.length; i++) {
			pointIVs[i] = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Layout margins are in pixels, so the spacing between dots does not scale with screen
			// density.
			lp.leftMargin = 15;
			lp.rightMargin = 15;
			pointIVs[i].setLayoutParams(lp);
			pointIVs[i].setScaleType(ImageView.ScaleType.CENTER);
			// The first dot starts highlighted to match page 0, because no selection event fires
			// for the initial page.
			if (i == 0) {
				pointIVs[i].setImageResource(R.drawable.banner_glide_h);
			} else {
				pointIVs[i].setImageResource(R.drawable.banner_glide_n);
			}
			pointLayout.addView(pointIVs[i]);
		}
		vp.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Highlights only the dot at the selected index and resets all the others.
		for (int i = 0; i < resIDs.length; i++) {
			if (arg0 == i) {
				pointIVs[i].setImageResource(R.drawable.banner_glide_h);
			} else {
				pointIVs[i].setImageResource(R.drawable.banner_glide_n);
			}
		}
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

	

	@Override
	protected void onDestroy() {
		// Removes the activity that onCreate registered with ExitAppUtils.
		super.onDestroy();
		/** 清空该activity */
		ExitAppUtils.getInstance().delActivity(this);
	}

}
