/*
 * Bottom-sheet picker built on two PickTimer wheels held in an inner Dialog, which is the one
 * shown. The first constructor fills the wheels with years and months capped at the current year
 * and month and selects those. The second fills the first wheel with a NumericWheelAdapter from 1
 * to 12 and the second with a HourWheelAdapter, both starting at index 0. Callers read the wheels
 * and attach listeners to ok and cancel through the public fields.
 */
package com.MIRIVO.sph.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.picktimer.HourWheelAdapter;
import com.MIRIVO.sph.picktimer.MonWheelAdapter;
import com.MIRIVO.sph.picktimer.NumericWheelAdapter;
import com.MIRIVO.sph.picktimer.PickTimer;
import com.MIRIVO.sph.picktimer.YearWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//弹窗选择时间工具
public class PickTime extends Dialog {

	/**
	 * Despite their names, these wheels hold year and month in the first constructor and numbers
	 * and hours in the second.
	 */
	public PickTimer day, hour;
	public Button ok, cancel;
	private TextView titleTv;
	private int curyear, curmonth, curday;
	private Dialog dialog;
	
	//增加了当前年和当前月，作为最大值
	public int curYear,curMon;
	public YearWheelAdapter yearAdapter;
	public MonWheelAdapter monAdapter;
	
	public PickTime(Context context, boolean is1970, String titleStr) {
		super(context);
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.picktime);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowAnimations(R.style.anim_dialog);
		window.getDecorView().setPadding(0, 0, 0, 0);
		day = (PickTimer) dialog.findViewById(R.id.picktime_day);
		hour = (PickTimer) dialog.findViewById(R.id.picktime_hour);
		ok = (Button) dialog.findViewById(R.id.picktime_ok);
		cancel = (Button) dialog.findViewById(R.id.picktime_cancel);
		titleTv = (TextView) dialog.findViewById(R.id.picktime_titleTv);
		
		if (titleStr != null)
			titleTv.setText(titleStr);
		
		// Formatting with "yyyy-MM" and splitting on "-" yields two parts; a month such as "05"
		// parses to 5.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		String str = sdf.format(new Date(System.currentTimeMillis()));
		String[] curTime = str.split("-");
		curYear = Integer.valueOf(curTime[0]);
		curMon = Integer.valueOf(curTime[1]);
		yearAdapter = new YearWheelAdapter(curYear);
		monAdapter = new MonWheelAdapter(curMon);
		day.setAdapter(yearAdapter);
		hour.setAdapter(monAdapter);
		// The year wheel index is counted as an offset from 1970, and the month wheel index is the
		// month minus one, so month 5 sits at index 4.
		day.setCurrentItem(curYear - 1970);
		hour.setCurrentItem(curMon - 1);
		
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
	}
	
	public PickTime(Context context) {
		super(context);
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.picktime);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowAnimations(R.style.anim_dialog);
		window.getDecorView().setPadding(0, 0, 0, 0);
		
		day = (PickTimer) dialog.findViewById(R.id.picktime_day);
		hour = (PickTimer) dialog.findViewById(R.id.picktime_hour);
		ok = (Button) dialog.findViewById(R.id.picktime_ok);
		cancel = (Button) dialog.findViewById(R.id.picktime_cancel);

		Calendar c = Calendar.getInstance();
		curyear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, unlike curMon in the other constructor, which is parsed
		// from the formatted date and starts at 1.
		curmonth = c.get(Calendar.MONTH);
		curday = c.get(Calendar.DAY_OF_MONTH);
		// The first wheel gets 1 to 12 formatted with "%04d", with curday passed as the adapter's
		// last argument.
		adapter(1, 12, "%04d", "", day, curday);
		hour.setAdapter(new HourWheelAdapter());
		// The hour wheel does not wrap, so it stops at its first and last entries.
		hour.setCyclic(false);
		day.setCurrentItem(0);
		hour.setCurrentItem(0);
		
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Only the inner dialog is shown, as in the other picker dialogs.
	 */
	@Override
	public void show() {
		dialog.show();
	}

	/**
	 * Builds a NumericWheelAdapter over minValue to maxValue and attaches it to the given wheel.
	 */
	private void adapter(int minValue, int maxValue, String format,
			String label, PickTimer pick, int date) {
		NumericWheelAdapter adapter = new NumericWheelAdapter(minValue,
				maxValue, format, date);
		pick.setAdapter(adapter);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (dialog != null || dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public void hide() {
		super.hide();
		dialog.hide();
	}
}
