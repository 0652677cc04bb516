/*
 * Signs a user in with a phone number and an SMS code, and starts QQ and WeChat sign-in through
 * their SDKs. checkPhone validates the number into the phone field, and request packs key/value
 * pairs into JSON for NetController under FLAG_CODE or FLAG_LOGIN. For each request, onNetResult
 * parses the reply into success, errorMsg and the user fields, and onNetComplete then acts on
 * them. A sent code starts the 60-second countdown; a login stores the user in PreferenceUtils,
 * signs into the chat server and closes the screen.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.MIRIVO.sph.hx.controller.HXSDKHelper;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 登录: 手机号+短信验证码，第一次登录即注册
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, OnNetResultListener {
	private EditText phoneNumEt, pwdEt;
	private Button codeBtn, loginBtn;
	private View clearPhoneNumBtn, closeBtn, readProtocalBtn, qqLoginBtn, wechatLoginBtn;
	private CheckBox cbox;
	private NetController mNetController;
	private CountDownTimer timer;
	//请求flag
	private final int FLAG_CODE = 1;
	/**
	 * FLAG_CODE and FLAG_LOGIN come back as the flag of both callbacks, which is how a code reply
	 * is told from a login reply.
	 */
	private final int FLAG_LOGIN = 2;
	/**
	 * onNetResult writes these and onNetComplete reads them for the same request; onNetResult
	 * resets both first so an earlier reply cannot leak into the next one.
	 */
	private boolean success;
	private String errorMsg;
	//登录返回的用户信息
	private String CustomerID, NickName, HeadImg, EasemobID, EasemobPwd;
	/**
	 * Every checkPhone call sets this, so it always holds the number validated last; it goes with
	 * both requests and is stored on login.
	 */
	private String phone;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_login);
		ExitAppUtils.getInstance().addActivity(this);
		mNetController = new NetController();
	}

	@Override
	protected void findView() {
		phoneNumEt = (EditText) findViewById(R.id.activity_login_phoneNumEt);
		pwdEt = (EditText) findViewById(R.id.activity_login_pwdEt);
		codeBtn = (Button) findViewById(R.id.activity_login_codeBtn);
		loginBtn = (Button) findViewById(R.id.activity_login_loginBtn);
		clearPhoneNumBtn = findViewById(R.id.activity_login_clearPhoneNumBtn);
		closeBtn = findViewById(R.id.activity_login_closeBtn);
		cbox = (CheckBox) findViewById(R.id.activity_login_cbox);
		readProtocalBtn = findViewById(R.id.activity_login_readProtocalBtn);
		qqLoginBtn = findViewById(R.id.activity_login_qqLoginBtn);
		wechatLoginBtn = findViewById(R.id.activity_login_wechatLoginBtn);
	}

	@Override
	protected void init() {
		codeBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		clearPhoneNumBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		readProtocalBtn.setOnClickListener(this);
		qqLoginBtn.setOnClickListener(this);
		wechatLoginBtn.setOnClickListener(this);
		// The button starts hidden because the field starts empty; the watcher below keeps it in
		// step with the text.
		clearPhoneNumBtn.setVisibility(View.INVISIBLE);
		//有输入时显示清除按钮
		phoneNumEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearPhoneNumBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
		//验证码倒计时
		timer = new CountDownTimer(60 * 1000, 1000) {
			// Integer division drops the remainder, so 59,400 ms left shows 59秒后重发; the button
			// stays disabled for the whole count.
			@Override
			public void onTick(long millisUntilFinished) {
				codeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				codeBtn.setEnabled(true);
				codeBtn.setText("获取验证码");
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login_closeBtn:
			onBackPressed();
			break;
		case R.id.activity_login_clearPhoneNumBtn:
			phoneNumEt.setText("");
			break;
		case R.id.activity_login_codeBtn:
			if (checkPhone()) {
				// The button is disabled before the request so repeated taps cannot ask for
				// several codes; a failed request or the countdown's onFinish enables it again.
				codeBtn.setEnabled(false);
				request("Customer/GetCheckCode", FLAG_CODE, "Phone", phone);
			}
			break;
		case R.id.activity_login_loginBtn:
			if (!checkPhone()) {
				break;
			}
			// The code is trimmed, so spaces alone count as empty, and the agreement box is only
			// checked once a code is present.
			if (TextUtils.isEmpty(pwdEt.getText().toString().trim())) {
				SToast.showToast("请输入验证码", this);
			} else if (!cbox.isChecked()) {
				SToast.showToast("请先阅读并同意用户协议", this);
			} else {
				showLoadingDialog();
				request("Customer/CustomerLogin", FLAG_LOGIN, "Phone", phone, "CheckCode", pwdEt.getText().toString().trim());
			}
			break;
		case R.id.activity_login_readProtocalBtn:
			Intent intent = new Intent(this, WebViewAct.class);
			intent.putExtra("key_title", "用户协议");
			intent.putExtra("key_url", "http://www.shop.example/YHPage/Agreement.html");
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			break;
		case R.id.activity_login_qqLoginBtn:
			Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext()).login(this, "all", new IUiListener() {
				@Override
				public void onComplete(Object response) {
				}

				@Override
				public void onError(UiError error) {
					SToast.showToast("QQ登录失败", LoginActivity.this);
				}

				@Override
				public void onCancel() {
					SToast.showToast("QQ登录已取消", LoginActivity.this);
				}
			});
			break;
		case R.id.activity_login_wechatLoginBtn:
			IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "sph_login";
			// A failure toast appears only when sendReq returns false, meaning the request could
			// not be handed to WeChat.
			if (!wxApi.sendReq(req)) {
				SToast.showToast("微信登录失败", this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查手机号: 不能为空，须为11位手机号
	 */
	private boolean checkPhone() {
		phone = phoneNumEt.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			SToast.showToast("请输入手机号", this);
			return false;
		}
		// The pattern is eleven digits: a 1, then 3 to 9, then nine more. matches needs the whole
		// string to fit, so 13812345678 passes while 12812345678 and a ten-digit number fail.
		if (!phone.matches("1[3-9]\\d{9}")) {
			SToast.showToast("请输入正确的手机号", this);
			return false;
		}
		return true;
	}

	private void request(String apiKey, int flag, String... keyValues) {
		// keyValues alternates key and value, so ("Phone", p, "CheckCode", c) gives keys [Phone,
		// CheckCode] and values [p, c]. An odd count drops the last item, since length / 2 rounds
		// down.
		String[] keys = new String[keyValues.length / 2];
		String[] values = new String[keyValues.length / 2];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = keyValues[2 * i];
			values[i] = keyValues[2 * i + 1];
		}
		try {
			mNetController.requestNet(apiKey, mNetController.getJsonStr(keys, values), this, flag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		success = false;
		errorMsg = null;
		try {
			JSONObject obj = new JSONObject(jsonResult);
			success = CommonUtils.checkKey(obj, SUCCESS) && obj.getBoolean(SUCCESS);
			if (!success) {
				errorMsg = obj.optString(ERRORMESSAGE, null);
			} else if (flag == FLAG_LOGIN) {
				// CustomerID and both chat credentials use getString, which throws on a missing
				// key, so such a reply becomes a failure in the catch. The nickname and head image
				// fall back to empty strings.
				CustomerID = obj.getString("CustomerID");
				NickName = obj.optString("NickName");
				HeadImg = obj.optString("HeadImage");
				EasemobID = obj.getString("EasemobID");
				EasemobPwd = obj.getString("EasemobPwd");
			}
		} catch (JSONException e) {
			success = false;
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		// On failure the dialog is dismissed and a code request enables its button again. The
		// server's message is shown, or the generic network error when there is none.
		if (!success) {
			dismissLoadingDialog();
			if (flag == FLAG_CODE) {
				codeBtn.setEnabled(true);
			}
			SToast.showToast(errorMsg != null ? errorMsg : getString(R.string.net_err), this);
			return;
		}
		if (flag == FLAG_CODE) {
			SToast.showToast("验证码已发送", this);
			// The code button stays disabled here; the timer's onFinish enables it after 60
			// seconds.
			timer.start();
			return;
		}
		PreferenceUtils.setLoginStatus(this, true);
		PreferenceUtils.setCustomerID(this, CustomerID);
		PreferenceUtils.setPhone(this, phone);
		PreferenceUtils.setNickName(this, NickName);
		PreferenceUtils.setHeadImgUrl(this, HeadImg);
		PreferenceUtils.setEasemobID(this, EasemobID);
		PreferenceUtils.setEasemobPwd(this, EasemobPwd);
		//订单信息按用户保存，换用户后重新打开
		PreferenceUtils.SecondOrderDatasp = null;
		PreferenceUtils.MaintainOrderDatasp = null;
		//登录聊天服务器
		HXSDKHelper.getInstance().login(EasemobID, EasemobPwd, null);
		dismissLoadingDialog();
		SToast.showToast("登录成功", this);
		finish();
		overridePendingTransition(0, R.anim.activity_open_out_anim);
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
		// Cancelling the countdown keeps onTick and onFinish from touching codeBtn after the
		// screen is gone, and any running request is cancelled too.
		if (timer != null) {
			timer.cancel();
		}
		if (mNetController != null) {
			mNetController.cancelTask();
		}
	}
}
