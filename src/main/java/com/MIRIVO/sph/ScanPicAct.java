/*
 * Lets the user page through local picture files full screen and, when opened for editing, delete
 * them one at a time. init copies the path list, shows the delete button when isEdit is set and
 * opens the requested page. Each page decodes its file into a PhotoView, passing the screen width.
 * Deleting changes only the copy, and leaving hands that copy back to the caller.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MIRIVO.sph.hx.widget.photoview.PhotoView;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.CompressImgUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 本地图片全屏浏览。"KEY_IMGLIST" holds the paths, "position" the page to open, and "isEdit" allows
 * deleting. Leaving returns RESULT_OK with the remaining paths under "KEY_IMGLIST"; deleting the
 * last picture returns RESULT_CANCELED, which the callers take as "no pictures left".
 */
public class ScanPicAct extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private ImageButton backBtn;
	private Button delBtn; // 删除
	private TextView titleTv;
	private ViewPager vp;
	/**
	 * The activity's own copy of the paths; the pages, the title and the returned result all read
	 * from it.
	 */
	private ArrayList<String> imgList;
	private ScanPicAdapter adapter;

	@Override
	protected void setContentView() {
		setContentView(R.layout.scan_pic_main);
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		delBtn = (Button) findViewById(R.id.top_bar_rightTextBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		vp = (ViewPager) findViewById(R.id.scan_pic_main_vp);
	}

	@Override
	protected void init() {
		// A copy: the caller's list stays as it was until the result comes back.
		imgList = new ArrayList<String>();
		if (getIntent().getStringArrayListExtra("KEY_IMGLIST") != null) {
			imgList.addAll(getIntent().getStringArrayListExtra("KEY_IMGLIST"));
		}
		backBtn.setOnClickListener(this);
		if (getIntent().getBooleanExtra("isEdit", false)) {
			delBtn.setText("删除");
			delBtn.setVisibility(View.VISIBLE);
			delBtn.setOnClickListener(this);
		}
		adapter = new ScanPicAdapter();
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);
		// ViewPager clamps a position past the end, and the title is set only after this call so
		// it matches the page actually shown.
		vp.setCurrentItem(getIntent().getIntExtra("position", 0));
		setTitleText();
	}

	private void setTitleText() {
		// The title is the current index plus one over the count, so index 1 of three pictures
		// shows 2/3.
		titleTv.setText((vp.getCurrentItem() + 1) + "/" + imgList.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			onBackPressed();
			break;
		case R.id.top_bar_rightTextBtn: // 删除当前图片
			// Deleting index 1 of three leaves two; after notifyDataSetChanged the pager shows the
			// former third picture and the title reads 2/2. Deleting the last picture ends with
			// RESULT_CANCELED and no data.
			imgList.remove(vp.getCurrentItem());
			if (imgList.size() == 0) {
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.activity_start_out_anim,
						R.anim.activity_exit_out_anim);
			} else {
				// setTitleText has to come after notifyDataSetChanged, because the pager only
				// corrects its current item when the adapter is refreshed. For example, after
				// deleting index 2 of three, the current item moves to 1.
				adapter.notifyDataSetChanged();
				setTitleText();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("KEY_IMGLIST", imgList);
		setResult(imgList.size() > 0 ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
		overridePendingTransition(R.anim.activity_start_out_anim,
				R.anim.activity_exit_out_anim);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setTitleText();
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

	class ScanPicAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged;
		 * without it the page of a deleted picture would keep showing.
		 */
		@Override
		public int getItemPosition(Object object) {
			// 删除后重建所有页
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView iv = new PhotoView(ScanPicAct.this);
			// The file is decoded synchronously on the main thread, with the screen width passed
			// as the size argument.
			iv.setImageBitmap(CompressImgUtils.getCompressBitmap(imgList.get(position),
					getResources().getDisplayMetrics().widthPixels, false));
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PhotoView iv = (PhotoView) object;
			container.removeView(iv);
			// Clearing the drawable drops the page's reference to its bitmap once the page has
			// been removed.
			iv.setImageDrawable(null);
		}
	}
}
