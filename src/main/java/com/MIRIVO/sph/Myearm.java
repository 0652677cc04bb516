/*
 * Shows the user's available and total income, reloading it from "Customer/GetFinancial" on every
 * onResume. NetController calls back into onNetResult and then onNetComplete. onNetResult only
 * parses the reply into bean, isSucc and errMsg, and onNetComplete reads those fields to switch
 * between the content layout and the loading/error frame. A failure makes the frame tappable to
 * retry. The withdraw button warns the user, opens a dialog to bind an account or opens
 * WithDrawActivity, based on isCanuse and the bean's pay account.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.bean.MyEarmBean;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.util.ViewUtils;
import com.MIRIVO.sph.widget.SPHDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * <p>我的收入</p>
 *
 */
public class Myearm extends BaseActivity implements View.OnClickListener,OnNetResultListener {

	private ImageButton back;
	private TextView ALlMT, canUseMT, title;
	private Button right, tiXianBtn;
	private ImageView loading, errImg;
	private RelativeLayout frame;
	private TextView errText;
	private LinearLayout linear;

	private NetController mNetController;

	/**
	 * Set by onNetResult and read by onNetComplete; together with errMsg and bean it carries each
	 * reply between the two callbacks.
	 */
	private boolean isSucc;
	private String errMsg;

	/**
	 * Starts true, so until a successful load says otherwise, the withdraw button goes on to
	 * WithDraw.
	 */
	private boolean isCanuse = true;
	private SPHDialog dialog;

	private String CustomerID;
	/**
	 * canUseM is null until the first successful load; it is passed on as the "canUseMoney" extra.
	 */
	private String canUseM, AllM;

	private MyEarmBean bean;

	/**
	 * Keys of the reply's JSON fields; CUSTOMERID is also the single key of the request.
	 */
	private static final String CUSTOMERID = "CustomerID";
	private static final String PAYREALNAME = "PayRealName";
	private static final String PAYACCOUNT = "PayAccount";
	private static final String TOTALMOMEY = "TotalFinancialMoney";
	private static final String TOTALREVENCE = "TotalRevenue";
	private static final String TOTALWITHDRAW = "TotalWithDraw";

	/**
	 * Request code that routes the reply to the parsing branch in onNetResult.
	 */
	private static final int MYEARM = 0x123;

	@Override
	protected void setContentView() {
		setContentView(R.layout.myearm);
		ExitAppUtils.getInstance().addActivity(this);
		// Created once and reused by each getData call; onDestroy cancels its task.
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.myearm_backBtn);
		ALlMT = (TextView) findViewById(R.id.myearm_moneyed);
		right = (Button) findViewById(R.id.myearm_rightBtn);
		title = (TextView) findViewById(R.id.myearm_titleTv);
		canUseMT = (TextView) findViewById(R.id.myearm_money);
		tiXianBtn = (Button) findViewById(R.id.myearm_getmoney);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
		frame = (RelativeLayout) findViewById(R.id.net_err);
		errText = (TextView) findViewById(R.id.net_err_textview);
		loading = (ImageView) findViewById(R.id.net_err_iv);
		linear = (LinearLayout) findViewById(R.id.myearm_linear);
	}

	@Override
	protected void init() {

		AnimationDrawable anim = ViewUtils.getAnimDrawable();
		loading.setImageDrawable(anim);
		anim.start();

		bean = new MyEarmBean();

		CustomerID = PreferenceUtils.getCustomerID(this);

		back.setOnClickListener(this);
		right.setOnClickListener(this);


		title.setText("我的收入");

		tiXianBtn.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading on every resume refreshes the figures after returning from the withdraw or
		// binding screens.
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null) {
			mNetController.cancelTask();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void getData() {
		// While the request runs, the content is hidden and the frame shows only the loading
		// animation.
		linear.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);

		errImg.setVisibility(View.GONE);
		errText.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		try {
			// The keys and values arrays are paired by position when getJsonStr builds the request
			// parameter.
			String[] keys = mNetController.getStrArr(CUSTOMERID);
			String[] values = mNetController.getStrArr(CustomerID);

			String param = mNetController.getJsonStr(keys, values);

			mNetController.requestNet("Customer/GetFinancial", param, this,
					MYEARM);
		} catch (Exception e) {
			// The exception is only printed, and the loading state set above stays on screen.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myearm_backBtn:
			back();
			break;
		case R.id.myearm_getmoney:
			if (isCanuse) {
				WithDraw();
			} else {
				SToast.showToast("暂无可提现余额", this);
			}
			break;
		case R.id.myearm_rightBtn:
			MobclickAgent.onEvent(this, "transaction_details");
			startActivity(new Intent(this, GoodsDetail.class));
			overridePendingTransition(R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
			break;
		default:
			break;
		}
	}

	private void WithDraw() {
		// Only an empty string counts as unbound: "".equals(null) is false, so a null account
		// takes the else branch.
		if ("".equals(bean.getPayAccount())) {
			// Each tap creates a new dialog and replaces the field; onDestroy dismisses whichever
			// one was created last.
			dialog = new SPHDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.hide();
					startActivity(new Intent(Myearm.this, BindPayAccount.class)
							.putExtra("canUseMoney", canUseM));
					overridePendingTransition(R.anim.activity_start_int_anim,
							R.anim.activity_start_out_anim);
				}
			}, null);
			dialog.setMessage("尚未绑定支付宝账号，请先绑定后再进行提现操作!");
			dialog.setBtnCount(1);
			dialog.setleftBtnText("立即绑定");
			dialog.show();
		} else {
			startActivity(new Intent(this, WithDrawActivity.class).putExtra(
					"account", bean.getPayAccount()).putExtra("canUseMoney",
					canUseM));
			overridePendingTransition(R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
		}
	}

	@Override
	public void onNetResult(String result, int requestCode) {
		switch (requestCode) {
		case MYEARM:
			JSONObject jobj;
			try {
				jobj = new JSONObject(result);
				// getString returns the text of a JSON boolean as well, so both true and "true"
				// pass. Fields absent from a successful reply keep their earlier values in bean.
				if (jobj.has("Success") && "true".equals(jobj.getString("Success"))) {
					isSucc = true;
					if (jobj.has(CUSTOMERID))
						bean.setCustomerID(jobj.getString(CUSTOMERID));
					if (jobj.has(PAYREALNAME))
						bean.setPayRealName(jobj.getString(PAYREALNAME));
					if (jobj.has(PAYACCOUNT))
						bean.setPayAccount(jobj.getString(PAYACCOUNT));
					if (jobj.has(TOTALMOMEY))
						bean.setTotalFinancialMoney(jobj.getString(TOTALMOMEY));
					if (jobj.has(TOTALREVENCE))
						bean.setTotalRevenue(jobj.getString(TOTALREVENCE));
					if (jobj.has(TOTALWITHDRAW))
						bean.setTotalWithDraw(jobj.getString(TOTALWITHDRAW));
				} else {
					isSucc = false;
					// errMsg changes only when the reply carries ErrorMessage.
					if (jobj.has("ErrorMessage"))
						errMsg = jobj.getString("ErrorMessage");
				}
			} catch (Exception e) {
				// A reply that cannot be parsed (an empty one when the network fails) is a failure;
				// errMsg keeps its value from the previous response.
				isSucc = false;
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onNetComplete(int requestCode) {
		if (isSucc) {
			frame.setVisibility(View.GONE);
			linear.setVisibility(View.VISIBLE);
			// TotalFinancialMoney is shown as the available amount and TotalRevenue as the total.
			canUseM = bean.getTotalFinancialMoney();
			AllM = bean.getTotalRevenue();
			canUseMT.setText(canUseM);
			ALlMT.setText(AllM);
			// Withdrawal is allowed only when the available amount (TotalFinancialMoney) is above
			// zero. canUseM must be numeric text; parseDouble throws on null or non-numeric values,
			// and nothing here catches it.
			if (Double.parseDouble(canUseM) <= 0d) {
				isCanuse = false;
			} else {
				isCanuse = true;
			}
			// Stores the pay account from this reply in preferences.
			PreferenceUtils.setAipayaccount(this,bean.getPayAccount());
		} else {
			frame.setVisibility(View.VISIBLE);
			linear.setVisibility(View.GONE);

			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			if (errMsg != null) {
				errText.setText(errMsg);
			}
			// Tapping the error frame runs getData again, which puts the frame back into its
			// loading state.
			frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getData();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
