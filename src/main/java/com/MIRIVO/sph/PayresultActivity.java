/*
 * Shows the outcome of a payment. The boolean "result" extra picks either the success or the
 * failure layout and texts. On success, the top button opens a share dialog and the bottom button
 * opens the order list. On failure, the top button reopens UpdateOrder to pay again. Back and the
 * right button both call Util.PaySucc. A static INSTANCE points at the live activity between
 * setContentView and onDestroy.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.Util;
import com.MIRIVO.sph.util.ViewUtils;
import com.MIRIVO.sph.widget.SharedDialog;
import com.umeng.analytics.MobclickAgent;

public class PayresultActivity extends BaseActivity implements OnClickListener{
	private Button rightButton,topBtn,bottomBtn;
	private TextView payresultT;
	private ImageView payresultV;
	private Intent intent;
	private int Ordertype;
	private String title;
	private String OrderNumber;
	private boolean isSucc;
	/**
	 * Used as the context for the pay-again analytics event.
	 */
	public static PayresultActivity INSTANCE;
	private SharedDialog shareDialog = null;
	@Override
	protected void setContentView() {
		// Read before setContentView because it chooses which layout to inflate.
		isSucc = getIntent().getBooleanExtra("result", false);
		if(isSucc){
			setContentView(R.layout.pay_result_success);
		}else{
			setContentView(R.layout.pay_result_fail);
		}
		INSTANCE = this;
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void findView() {
		rightButton = (Button) findViewById(R.id.pay_result_rightBtn);
		topBtn = (Button) findViewById(R.id.pay_result_topBtn);
		bottomBtn = (Button) findViewById(R.id.pay_result_bottomBtn);
		payresultT = (TextView) findViewById(R.id.pay_result_t);
		payresultV = (ImageView) findViewById(R.id.pay_result_v);
	}

	@Override
	protected void init() {
		intent = getIntent();
		if(isSucc){
			payresultT.setText("支付成功");
			payresultV.setImageResource(R.drawable.payment_icon);
			topBtn.setText("分享给好友抢红包");
			CommonUtils.regWxApi(this, topBtn);
			bottomBtn.setText("查看订单");
		}else{
			payresultT.setText("支付失败");
			payresultV.setImageResource(R.drawable.payment_icon2);
			topBtn.setText("重新支付");
		}
		// "OrderNubmer" matches the key OrderMaintainActivity sends; Ordertype defaults to 0.
		Ordertype = intent.getIntExtra("Ordertype", 0);
		title = intent.getStringExtra("title");
		OrderNumber = intent.getStringExtra("OrderNubmer");
		rightButton.setOnClickListener(this);
		topBtn.setOnClickListener(this);
		bottomBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A non-null dialog means sharing was opened earlier, so coming back hides it, dismisses
		// the loading dialog and calls PaySucc.
		if (null != shareDialog) {
			shareDialog.hide();
			ViewUtils.dismissLoadingDialog(this);
			Util.PaySucc(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null!=INSTANCE){
			INSTANCE = null;
		}
		ExitAppUtils.getInstance().delActivity(this);
	}
	
	/**
	 * super is not called, so Back runs PaySucc instead of the default finish.
	 */
	@Override
	public void onBackPressed() {
		Util.PaySucc(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_result_rightBtn:
			Util.PaySucc(this);
			break;
		case R.id.pay_result_topBtn:
			if(isSucc){
				// The share dialog is built on the first tap, with a query string such as
				// "CustomerID=…&OrderNumber=…", and simply reshown on later taps.
				if (null == shareDialog) {
					shareDialog = Util.showSharedDialog(
							this,
							BitmapFactory.decodeResource(
									getResources(),
									R.drawable.share_red_package_icon),
							"小NEW这厢有礼了,赶紧分享给小伙伴抢银子啦！",
							"立即领取优惠券，享超值优惠服务", 2,
							"CustomerID=" + PreferenceUtils.getCustomerID(this)
									+ "&OrderNumber=" + OrderNumber);
				}else{
					shareDialog.show();
				}
			}else{
				MobclickAgent.onEvent(INSTANCE, "upload_order_payagain");
				startActivity(new Intent(this,UpdateOrder.class)
						.putExtra("flag", 1)
						.putExtra("title", title)
						.putExtra("OrderNubmer",OrderNumber)
						.putExtra("type",Ordertype));
				overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
				// Called after startActivity so the new screen is already requested when the
				// tracked activities are cleared.
				ExitAppUtils.getInstance().destory();
			}
			break;
		case R.id.pay_result_bottomBtn:
			if(isSucc){
				startActivity(new Intent(this,MaintainOrderListActivity.class)
						.putExtra("Ordertype",Ordertype));
				overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
				ExitAppUtils.getInstance().destory();
			}else{
				Util.PaySucc(this);
			}
			break;
		default:
			break;
		}
	}

}
