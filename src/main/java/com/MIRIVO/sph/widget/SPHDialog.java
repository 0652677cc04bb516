/*
 * Message dialog with one button, two buttons, or two buttons plus a bottom text. The setters only
 * store values; show() copies them into the inner dialog's views and applies the stored cancel
 * setting, so set everything before calling show. The two click listeners come in through the
 * constructor and are bound at each show.
 */
package com.MIRIVO.sph.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.util.Util;

/**
 * 弹框
 */
public class SPHDialog extends Dialog {
	private Context context;
	private View.OnClickListener leftonClickListener,rightonClickListener;
	private Dialog dialog;
	private Button leftBtn,rightBtn;
	private String msg,leftText="取消",rightText,bottomText;
	/**
	 * Only 1 and 3 are handled specially; any other value gives the two-button layout.
	 */
	private int btnCount=2;//初始默认值显示俩按钮
	private TextView msgT;
	private boolean isCancelable = false;//默认按返回键不能退出
	public TextView bottomTextView;

	public SPHDialog(Context context, View.OnClickListener leftonClickListener, View.OnClickListener rightonClickListener) {
		super(context);
		this.context = context;
		this.leftonClickListener = leftonClickListener;
		this.rightonClickListener = rightonClickListener;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_sph);
		// Touching outside never closes the dialog. The back key follows isCancelable, false by
		// default; show() applies the value setCancelable stored.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(isCancelable);
		msgT = (TextView) dialog.findViewById(R.id.dialog_sph_msg);
		leftBtn = (Button) dialog.findViewById(R.id.dialog_sph_btn_left);
		rightBtn = (Button) dialog.findViewById(R.id.dialog_sph_btn_right);
		bottomTextView=(TextView) dialog.findViewById(R.id.dialog_sph_bottom_btn);
	}
	
	public void setMessage(String msg) {
		this.msg = msg;
	}
	
	public void setBtnCount(int count){
		this.btnCount = count;
	}
	
	public void setleftBtnText(String text){
		this.leftText = text;
	}
	
	public void setrightBtnText(String text){
		this.rightText = text;
	}
	
	/**
	 * Only stores the flag, without calling the superclass; it reaches the inner dialog at the
	 * next show().
	 */
	@Override
	public void setCancelable(boolean Cancelable){
		this.isCancelable = Cancelable;
	}
	
	public void setBottomText(String text){
		 this.bottomText=text;
	}
	
	
	
	@Override
	public void show() {
		if (dialog != null) {
			msgT.setText(msg);
			
			if(btnCount == 1){
				leftBtn.setText(leftText);
				leftBtn.setOnClickListener(leftonClickListener);
				rightBtn.setVisibility(View.GONE);
				// The single button's width is the value from Util.getwidth scaled by 350/750,
				// multiplied first so integer division loses little: 1080 gives 1080*350/750 =
				// 504.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.getwidth(context)*350/750, ViewGroup.LayoutParams.MATCH_PARENT);
				leftBtn.setLayoutParams(layoutParams);
			}else if(btnCount == 3){
				bottomTextView.setVisibility(View.VISIBLE);
				bottomTextView.setText(bottomText);
				rightBtn.setVisibility(View.VISIBLE);
				leftBtn.setText(leftText);
				rightBtn.setText(rightText);
				
				leftBtn.setOnClickListener(leftonClickListener);
				rightBtn.setOnClickListener(rightonClickListener);
			}else{
				// Making the right button visible again undoes a hide left by an earlier
				// one-button show of the same dialog.
				rightBtn.setVisibility(View.VISIBLE);
				leftBtn.setText(leftText);
				rightBtn.setText(rightText);
				
				leftBtn.setOnClickListener(leftonClickListener);
				rightBtn.setOnClickListener(rightonClickListener);
			}
			
			
			dialog.setCancelable(isCancelable);
			dialog.show();
		}
	}

	
	@Override
	public void hide() {
		super.hide();
		// The inner dialog is hidden only while it is showing.
		if (dialog.isShowing()) {
			dialog.hide();
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if(dialog != null){
			dialog.dismiss();
		}
	}
}
