/*
 * Second splash screen: it shows an image decoded from a file path saved in preferences as the
 * background, then after three seconds opens MainActivity, passing on the unReadSysMsgCount extra,
 * and finishes. The timer runs on a background thread that checks the volatile destroyed flag,
 * which onDestroy sets before recycling the bitmap.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

import com.MIRIVO.sph.util.PreferenceUtils;

public class Splash2Activity extends BaseActivity {

	/**
	 * Delay in milliseconds before the main screen opens.
	 */
	private final int sleep_time = 3000;
	private LinearLayout layout;
	private Bitmap bmp = null;
	private volatile boolean destroyed = false;

	/**
	 * Left empty so Back cannot leave the splash before the timer opens the main screen.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_splash2);
	}

	@Override
	protected void findView() {
		layout = (LinearLayout) findViewById(R.id.activity_splash2_layout);
	}

	@Override
	protected void init() {
		bmp = BitmapFactory
				.decodeFile(PreferenceUtils.getSecondSplashUrl(this));
		layout.setBackground(new BitmapDrawable(bmp));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(sleep_time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A splash destroyed meanwhile (recreated, say) leaves the start to its successor.
				if (destroyed) {
					return;
				}
				Intent intent = new Intent(Splash2Activity.this,
						MainActivity.class);
				// A missing count is passed on as 0.
				intent.putExtra("unReadSysMsgCount", getIntent().getIntExtra("unReadSysMsgCount", 0));
				startActivity(intent);
				overridePendingTransition(R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
				finish();
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		if (bmp != null)
			bmp.recycle();
	}
}
