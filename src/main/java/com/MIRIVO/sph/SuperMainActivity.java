package com.MIRIVO.sph;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 主界面基类: the main screen builds itself in the same order as BaseActivity, layout, then views,
 * then init, so init can rely on the views already found.
 */
public abstract class SuperMainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		findView();
		init();
	}

	protected abstract void setContentView();

	protected abstract void findView();

	protected abstract void init();
}
