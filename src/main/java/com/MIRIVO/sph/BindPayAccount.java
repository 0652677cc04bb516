/*
 * Lets the user bind an Alipay account and then moves on to withdrawal. The bind button reads two
 * text fields and posts them, with the stored customer ID, to Customer/BindPayAccount through
 * NetController. The reply is handled in two steps tied by BIND_FLAG. onNetResult parses the JSON
 * and keeps either success or the server's error message in fields. onNetComplete then reads those
 * fields and shows either a one-button dialog or an error toast. Confirming the dialog saves the
 * account locally, opens WithDrawActivity with the canUseMoney extra received at launch, and
 * finishes this screen.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.widget.SPHDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BindPayAccount extends BaseActivity implements View.OnClickListener, OnNetResultListener {
	/**
	 * Request flag that links the bind request to its handling; both callbacks act only on this
	 * value.
	 */
	private static final int BIND_FLAG = 0x123;
	private ImageButton back, right;
	private TextView title;
	private Button bindBtn;
	private EditText accountE, realNameE;
	private String PayAccount = "", PayRealName = "";
	private NetController mNetController;
	/**
	 * Carries the outcome from onNetResult to onNetComplete, which runs afterwards and reads it
	 * together with errMsg.
	 */
	private boolean isSucce;
	private String errMsg;
	private SPHDialog dialog;
	/**
	 * Read from the launching Intent in init and forwarded unchanged to WithDrawActivity after a
	 * successful bind.
	 */
	private String canUseMoney;


	@Override
	protected void setContentView() {
		setContentView(R.layout.bind_payaccount);
		ExitAppUtils.getInstance().addActivity(this);
		// The controller is created once per instance, and onDestroy cancels its task.
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.top_bar_backBtn);
		right = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		title = (TextView) findViewById(R.id.top_bar_titleTv);
		bindBtn = (Button) findViewById(R.id.bind_payaccount_bindBtn);


		accountE = (EditText) findViewById(R.id.bind_payaccount_payE);
		realNameE = (EditText) findViewById(R.id.bind_payaccount_nameE);

	}

	@Override
	protected void init() {
		canUseMoney = getIntent().getStringExtra("canUseMoney");
		right.setVisibility(View.GONE);
		back.setOnClickListener(this);
		title.setText("绑定支付宝账号");
		bindBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.bind_payaccount_bindBtn:
			PayAccount = accountE.getText().toString().trim();
			PayRealName = realNameE.getText().toString().trim();
			// Both values are trimmed first, so input of only spaces counts as empty and no
			// request is sent.
			if ("".equals(PayAccount)||"".equals(PayRealName)) {
				SToast.showToast("请填写完整", this);
			} else {
				getData();
			}
			break;
		
		default:
			break;
		}
	}

	private void getData() {

		try {
			String[] keys = mNetController.getStrArr("CustomerID",
					"PayAccount", "PayRealName");
			String[] values = mNetController.getStrArr(
					PreferenceUtils.getCustomerID(this), PayAccount,
					PayRealName);
			String param = mNetController.getJsonStr(keys, values);
			// The answer arrives later through onNetResult and then onNetComplete with BIND_FLAG.
			// An exception while building the parameters is only printed, and the user sees
			// nothing.
			mNetController.requestNet("Customer/BindPayAccount", param, this,
					BIND_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		switch (flag) {
		case BIND_FLAG:
			try {
				JSONObject jobj = new JSONObject(jsonResult);
				// Success has to be the string "true"; a missing key or any other value takes the
				// failure branch.
				if (jobj.has("Success")
						&& "true".equals(jobj.getString("Success"))) {
					isSucce = true;
				} else {
					isSucce = false;
					if (jobj.has("ErrorMessage")) {
						errMsg = jobj.getString("ErrorMessage");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}
	@Override
	public void onNetComplete(int flag) {
		switch (flag) {
		case BIND_FLAG:
			if (isSucce) {
				// /////////////友盟自定义事件统计//////////////////
				MobclickAgent.onEvent(this, "bind_alipay");
				dialog = new SPHDialog(BindPayAccount.this,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The account is stored locally only when the user taps the dialog
								// button, not at the moment the server confirms.
								PreferenceUtils.setAipayaccount(
										BindPayAccount.this, PayAccount);
								dialog.hide();
								startActivity(new Intent(BindPayAccount.this,
										WithDrawActivity.class).putExtra(
										"canUseMoney", canUseMoney));
								overridePendingTransition(
										R.anim.activity_start_int_anim,
										R.anim.activity_start_out_anim);
								finish();
							}
						}, null);
				dialog.setMessage("支付宝账号绑定成功");
				dialog.setBtnCount(1);
				dialog.setleftBtnText("知道了");
				dialog.show();
			} else {
				SToast.showToast(errMsg, this);
			}
			break;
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
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		// Cancels a request still in flight when the screen is destroyed. The success dialog is
		// dismissed as well, in case it is still showing.
		if (mNetController != null) {
			mNetController.cancelTask();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
