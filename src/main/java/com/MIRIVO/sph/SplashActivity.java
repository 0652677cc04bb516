package com.MIRIVO.sph;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页. After delayed_time it opens the guide on the first start, the second splash when its
 * picture is stored, else the main screen, handing on the number of system messages of a signed-in
 * user as unReadSysMsgCount.
 */
public class SplashActivity extends BaseActivity implements OnNetResultListener {

	private final int delayed_time = 2000;
	private int unReadSysMsgCount = 0;
	/**
	 * The next screen opens once the time is up and the message count has come back (or was not
	 * asked for).
	 */
	private boolean isTimeUp = false, isNetDone = false;
	private NetController mNetController;
	private Handler handler = new Handler();

	/**
	 * Back is ignored: the next screen opens by itself.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void init() {
		if (PreferenceUtils.isLogin(this)) {
			mNetController = new NetController();
			String[] keys = mNetController.getStrArr("CustomerID", "PageIndex");
			String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(this), "1");
			try {
				String param = mNetController.getJsonStr(keys, values);
				mNetController.requestNet("Customer/GetSystemCustomerMessage", param, this, 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				isNetDone = true;
			} catch (JSONException e) {
				e.printStackTrace();
				isNetDone = true;
			}
		} else {
			isNetDone = true;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isTimeUp = true;
				goNext();
			}
		}, delayed_time);
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject obj = new JSONObject(jsonResult);
			if (CommonUtils.checkKey(obj, "Success") && obj.getBoolean("Success")
					&& CommonUtils.checkKey(obj, "MessageCount")) {
				unReadSysMsgCount = obj.getInt("MessageCount");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		isNetDone = true;
		goNext();
	}

	private void goNext() {
		if (!isTimeUp || !isNetDone || isFinishing()) {
			return;
		}
		Intent intent;
		String splashPath = PreferenceUtils.getSecondSplashUrl(this);
		if (PreferenceUtils.isFirstStar(this)) {
			intent = new Intent(this, GuideAct.class);
		} else if (!TextUtils.isEmpty(splashPath) && new File(splashPath).exists()) {
			intent = new Intent(this, Splash2Activity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		intent.putExtra("unReadSysMsgCount", unReadSysMsgCount);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
		finish();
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
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		if (mNetController != null) {
			mNetController.cancelTask();
		}
	}
}
