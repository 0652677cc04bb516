/*
 * Lets the user withdraw part of an available balance to the Alipay account saved in preferences.
 * setContentView registers the screen with ExitAppUtils and creates the NetController. findView
 * binds the widgets, and init fills them from preferences and the "canUseMoney" intent extra. A
 * click on the withdraw button checks the typed amount, and withDraw posts it if it passes.
 * onNetResult records isSucce and errMsg, and onNetComplete reads them to show a confirmation
 * dialog or a toast.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 提现界面
 */
public class WithDrawActivity extends BaseActivity implements
		OnClickListener, OnNetResultListener {
	/** 提现 */
	private static final int WITH_DRAW = 291;
	/**  参数返回关键字-----总财务金额*/
	private static final String TOTALMONEY ="TotalFinancialMoney";
	/**  参数返回关键字-----总收益*/
	private static final String TOTALREVENCE ="TotalRevenue";
	/**  参数返回关键字-----总提现*/
	private static final String TOTALWITHDRAW ="TotalWithDraw";
	/**  每日最大提现额度*/
	private static final String MAX_MONEY ="50000";
	
	/** 返回按钮 */
	private ImageButton back;
	/** 右边按钮 */
	private ImageButton right;
	/** title */
	private TextView title;
	/** 支付宝账户名 */
	private TextView accountName;
	/** 提示信息，并显示可提现金额 */
	private TextView hint;
	/** 金额输入框 */
	private EditText moneyE;
	/** 提现按钮 */
	private Button tixianBtn;
	/** 提现金额 */
	private String realMoney;
	/** 可提现余额 */
	private String canUseMoney;
	/** 支付宝账号 */
	private String account;
	/**总财务金额*/
	private String TotalFinancialMoney;
	/**  总收益*/
	private String TotalRevenue;
	/** 总提现*/
	private String TotalWithDraw;
	/** 网络控制类 */
	private NetController mNetController;
	/** 是否请求成功 */
	private boolean isSucce;
	/**
	 * ErrorMessage from a failed response, shown as the toast; while it is null a generic network
	 * error toast is shown instead.
	 */
	private String errMsg;
	/** 对话框 */
	private SPHDialog dialog;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.with_draw);
		ExitAppUtils.getInstance().addActivity(this);
		// The controller is created only when none exists, so a repeated call keeps the same one.
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.top_bar_backBtn);
		right = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		title = (TextView) findViewById(R.id.top_bar_titleTv);
		accountName = (TextView) findViewById(R.id.with_draw_account);
		hint = (TextView) findViewById(R.id.with_draw_hint);
		moneyE = (EditText) findViewById(R.id.with_draw_momeyE);
		tixianBtn = (Button) findViewById(R.id.with_draw_tixianBtn);
	}

	@Override
	protected void init() {
		// The views used here are the ones bound in findView, so findView must have run first.
		Intent intent = getIntent();
		account = PreferenceUtils.getAipayaccount(WithDrawActivity.this);
		canUseMoney = intent.getStringExtra("canUseMoney");
		back.setOnClickListener(this);
		tixianBtn.setOnClickListener(this);
		right.setVisibility(View.GONE);
		title.setText("提现");
		accountName.setText("提现支付宝：" + account);
		hint.setText("可提现金额");
		// The red span covers the whole "￥" text. For canUseMoney "120.5" the hint reads
		// 可提现金额￥120.5，每日提现上限 50000元, with ￥120.5 and 50000 colored.
		SpannableStringBuilder balanceBuilder = new SpannableStringBuilder("￥"+canUseMoney);
		ForegroundColorSpan balanceSpan = new ForegroundColorSpan(
				   Color.parseColor("#fc655e"));
		balanceBuilder.setSpan(balanceSpan, 0, ("￥"+canUseMoney).length(),
				   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		   hint.append(balanceBuilder);
		   hint.append("，每日提现上限 ");
		   SpannableStringBuilder limitBuilder = new SpannableStringBuilder(MAX_MONEY);
		   ForegroundColorSpan limitSpan = new ForegroundColorSpan(
				   Color.parseColor("#fc655e"));
	       limitBuilder.setSpan(limitSpan, 0, (MAX_MONEY).length(),
				   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	       hint.append(limitBuilder);
	       hint.append("元");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in setContentView. cancelTask stops a pending withdraw request,
		// and the dialog is dismissed so its window does not outlive the activity.
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null) {
			mNetController.cancelTask();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.with_draw_tixianBtn:
			// Empty or whitespace-only input skips parsing and goes straight to the toast in the
			// else branch.
			if(moneyE.getText() != null && !"".equals(moneyE.getText().toString().trim())){
				realMoney = moneyE.getText().toString().trim();
				Double tempreal = 0d;//非数字(如单独的".")按0处理，提示输入正确的金额
				try {
					tempreal = Double.parseDouble(realMoney);
				} catch (NumberFormatException e) {
				}
				// MAX_MONEY is kept as text so the hint can show it as is; here it is parsed to
				// 50000.0 for the comparison.
				Double tempMAX = Double.parseDouble(MAX_MONEY);
				Double tempcanUse = Double.parseDouble(canUseMoney);
				// The checks run in a fixed order: the daily cap, then the balance, then a
				// positive amount. With a balance of 100, the input 60000 gets the cap message and
				// 150 gets the balance message. Only an amount above 0 and no higher than both
				// limits reaches withDraw.
				if(tempreal > tempMAX){
					SToast.showToast("每日最大提现额度为"+MAX_MONEY+"元", WithDrawActivity.this);
				}else{
					if(tempreal > tempcanUse){
						SToast.showToast("输入的金额大于可提现金额，请重新输入", WithDrawActivity.this);
					}else{
						if(tempreal <= 0){
							SToast.showToast("请输入正确的提现金额", WithDrawActivity.this);
						}else{
							withDraw();
						}
					}
				}
			}else{
				SToast.showToast("请输入正确的提现金额", WithDrawActivity.this);
			}
			break;
		default:
			break;
		}
	}

	/** 请求提现 */
	private void withDraw() {
		try {
			// The amount goes out as the trimmed text the user typed, not the parsed number, so
			// "0.50" is sent as "0.50".
			String[] keys = mNetController.getStrArr("CustomerID","FinancialMoney");
			String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(WithDrawActivity.this),realMoney);
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/CustomerWithDraw", param, this,
					WITH_DRAW);
		} catch (Exception e) {
			// Failures while building or sending the request are only printed; no toast appears
			// and the screen stays as it is.
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		// 提现请求的结果
		try {
			JSONObject jobj = new JSONObject(jsonResult);
			// Success counts only when the value reads "true". A missing key or any other value
			// takes the failure branch, which keeps the server's ErrorMessage if one was sent.
			if(jobj.has("Success") && "true".equals(jobj.getString("Success")) ){
				isSucce = true;
				if(jobj.has(TOTALMONEY)){
					TotalFinancialMoney = jobj.getString(TOTALMONEY);
				}
				if(jobj.has(TOTALREVENCE)){
					TotalRevenue = jobj.getString(TOTALREVENCE);
				}
				if(jobj.has(TOTALWITHDRAW)){
					TotalWithDraw = jobj.getString(TOTALWITHDRAW);
				}
			}else{
				isSucce = false;
				if(jobj.has("ErrorMessage")){
					errMsg = jobj.getString("ErrorMessage");
				}
			}
		} catch (Exception e) {
			
			// A response that is not valid JSON is only printed, which leaves isSucce and errMsg
			// as they were for onNetComplete.
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		// Decides only from the fields onNetResult sets. The analytics event with_draw is recorded
		// only on success.
		if(isSucce){
			MobclickAgent.onEvent(this, "with_draw");
			dialog = new SPHDialog(WithDrawActivity.this, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 单按钮
					dialog.hide();
					// Leaving through the dialog opens Myearm and closes this screen with the same
					// transition as the back key.
					startActivity(new Intent(WithDrawActivity.this, Myearm.class));
					finish();
					overridePendingTransition(R.anim.activity_start_out_anim,
							R.anim.activity_exit_out_anim);
				}
			}, null);
			dialog.setMessage("您提现的"+realMoney+"元将会打到您"+account+"支付宝账户中，请在3-7天之间查看支付宝余额变动");
			dialog.setBtnCount(1);
			dialog.setleftBtnText("知道了");
			dialog.show();
		}else{
			if(errMsg != null){
				SToast.showToast(errMsg, WithDrawActivity.this);
			}else{
				SToast.showToast("网络连接异常", WithDrawActivity.this);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause are paired so Umeng can time this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the closing screen uses the app's exit animation
		// instead of the default one.
		overridePendingTransition(R.anim.activity_start_out_anim,
				R.anim.activity_exit_out_anim);
	}
}
