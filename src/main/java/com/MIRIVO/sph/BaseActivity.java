/*
 * Base for the app's screens. onCreate runs the three abstract hooks in a fixed order. On top of
 * that, the class adds a lazily built loading dialog, a shared back rule, and keyboard hiding on
 * touch. The back rule opens SplashActivity when MainActivity.INSTANCE is null and fewer than two
 * activities are registered in ExitAppUtils; otherwise it just finishes with the exit animation.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.Util;
import com.MIRIVO.sph.util.ViewUtils;
import com.MIRIVO.sph.widget.dialog.LoadingDialog;

/**
 * 基类
 */
public abstract class BaseActivity extends FragmentActivity
{
	public static final String SUCCESS = "Success";
	public static final String ERRORMESSAGE = "ErrorMessage";
	public Bundle bundle;
	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Saved state kept for subclasses; it is null on a first launch.
		bundle = savedInstanceState;
		// Order matters: findView needs the layout to be set, and init uses the views that
		// findView stored.
		setContentView();
		findView();
		init();
	}

	protected abstract void setContentView();

	protected abstract void findView();

	protected abstract void init();

	public void showLoadingDialog() 
	{
		// The dialog is built once and reused; later calls only show it again.
		if (loadingDialog != null) 
		{
			loadingDialog.show();
		} else{
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading_main, null);
			ImageView img = (ImageView) view.findViewById(R.id.dialog_loading_main_animIv);
			AnimationDrawable aDrawable = ViewUtils.getAnimDrawable();
			img.setImageDrawable(aDrawable);
			aDrawable.start();

			loadingDialog = new LoadingDialog(this);
			loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Neither an outside touch nor the back key closes the dialog, so dismissLoadingDialog
			// must be called.
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			loadingDialog.setContentView(view);
		}
	}

	public void dismissLoadingDialog() 
	{
		if (loadingDialog != null) 
		{
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// "< 2" also covers an empty list. back() applies the same rule for on-screen back
		// buttons.
		if(MainActivity.INSTANCE == null && ExitAppUtils.getInstance().getList().size() < 2) {
			startActivity(new Intent(this, SplashActivity.class));
			overridePendingTransition(R.anim.activity_start_out_anim, R.anim.activity_exit_out_anim);
			finish();
		} else {
			finish();
			overridePendingTransition(R.anim.activity_start_out_anim, R.anim.activity_exit_out_anim);
		}
	}
	
	protected void back() {
		if(MainActivity.INSTANCE == null && ExitAppUtils.getInstance().getList().size() < 2) {
			startActivity(new Intent(this, SplashActivity.class));
			overridePendingTransition(R.anim.activity_start_out_anim, R.anim.activity_exit_out_anim);
			finish();
		} else {
			finish();
			overridePendingTransition(R.anim.activity_start_out_anim, R.anim.activity_exit_out_anim);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Touches that reach the activity itself hide the soft keyboard when a view has focus,
		// then fall through to the default handling.
		if(getCurrentFocus() != null) {
			Util.hideInputMethod(this);
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Goes through ViewUtils rather than the loadingDialog field, matching screens that show
		// their dialog through ViewUtils.
		ViewUtils.dismissLoadingDialog(this);
	}
}
