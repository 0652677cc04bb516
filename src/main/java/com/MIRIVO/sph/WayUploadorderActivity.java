/*
 * Lets the user pick one of three delivery ways for an upload order and adapts the order form to
 * it. When the base activity calls chooseWay, a three-button dialog opens, labelled from wayList.
 * Clicking a button hides the dialog, logs an analytics event, stores the choice in WayFlag (1, 2
 * or 3) and relabels the form's address, fee and time fields.
 */
package com.MIRIVO.sph;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

public class WayUploadorderActivity extends BaseUploadOrderActivity {
	@Override
	protected void init() {
		super.init();
	}

	@Override
	protected void chooseWay() {
		showChooseWayDialog();

	}

	/**
	 * Labels the buttons from wayList entries 1 to 3 and never entry 0, so wayList must hold at
	 * least four entries. Each button gets its own listener instance, but they all dispatch on the
	 * clicked view's id.
	 */
	protected void showChooseWayDialog() {
		dialog.showDialog();
		dialog.btn1.setText(wayList.get(1));
		dialog.btn2.setText(wayList.get(2));
		dialog.btn3.setText(wayList.get(3));
		dialog.btn1.setOnClickListener(new DialogonClickListener());
		dialog.btn2.setOnClickListener(new DialogonClickListener());
		dialog.btn3.setOnClickListener(new DialogonClickListener());

	}

	/**
	 * Hides the dialog before switching, so every recognised choice and any unknown id (which
	 * falls to the default branch and changes nothing) leaves it closed.
	 */
	class DialogonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			dialog.hide();
			switch (v.getId()) {
			case R.id.dialog_pop_btn1:
				MobclickAgent.onEvent(WayUploadorderActivity.this,
						"upload_order_gohome");
				WayNameT.setText(wayList.get(1));
				// 设置物流标记
				WayFlag = 1;
				AddRessT.setText("上门地址：");
				DoorPriceNamrT.setText("上门取送服务费：");
				TimerT.setVisibility(View.VISIBLE);
				TimeT.setText("预约上门时间：");
				TimeT.setTextColor(getResources().getColor(R.color.black));
				TimeT.setTextSize(15);
				phoneT.setVisibility(View.VISIBLE);
				userNameT.setVisibility(View.VISIBLE);
				TimeRela.setClickable(true);
				AddreT.setVisibility(View.GONE);
				// Name and phone are emptied on each home-pickup or shop choice, so switching
				// between these ways drops whatever the user typed before.
				userNameT.setText("");
				phoneT.setText("");
				break;
			case R.id.dialog_pop_btn2:
				MobclickAgent.onEvent(WayUploadorderActivity.this,
						"upload_order_kuaidi");
				WayNameT.setText(wayList.get(2));
				// 设置物流标记
				WayFlag = 2;
				AddRessT.setText("收货地址：");
				DoorPriceNamrT.setText("邮寄费：");
				// The courier way hides the time row and reuses TimeT for a small, differently
				// coloured hint with 1.2x line spacing. Unlike the other two cases it does not
				// touch phoneT, userNameT, AddreT or TimeRela, so those keep whatever the previous
				// choice set.
				TimerT.setVisibility(View.GONE);
				TimeT.setText(KuaidiHint);
				TimeT.setTextColor(getResources().getColor(R.color.b));
				TimeT.setTextSize(11);
				TimeT.setLineSpacing(1, 1.2f);
				break;
			case R.id.dialog_pop_btn3:
				MobclickAgent.onEvent(WayUploadorderActivity.this,
						"upload_order_goshop");
				WayNameT.setText(wayList.get(3));
				// 设置物流标记
				WayFlag = 3;
				AddRessT.setText("选择自送门店：");
				DoorPriceNamrT.setText("上门取送服务费：");
				TimerT.setVisibility(View.VISIBLE);
				TimeT.setText("预约时间：");
				TimeT.setTextColor(getResources().getColor(R.color.black));
				TimeT.setTextSize(15);
				phoneT.setVisibility(View.VISIBLE);
				userNameT.setVisibility(View.VISIBLE);
				TimeRela.setClickable(true);
				AddreT.setVisibility(View.GONE);
				userNameT.setText("");
				phoneT.setText("");
				break;
			default:
				break;
			}
		}
	}

}
