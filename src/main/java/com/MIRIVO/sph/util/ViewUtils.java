/*
 * Keeps one loading dialog per screen in a static map. showLoadingDialog builds a screen's dialog
 * on first use and shows the same one on later calls. dismissLoadingDialog hides it, and drops the
 * map entry once the screen is finishing or destroyed, so a later show builds a new dialog.
 */
package com.MIRIVO.sph.util;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.SphApplication;
import com.MIRIVO.sph.widget.dialog.LoadingDialog;

public class ViewUtils {

	private static Map<Activity, LoadingDialog> dialogs = new HashMap<Activity, LoadingDialog>();

	/**
	 * A new loading animation; the caller starts it.
	 */
	public static AnimationDrawable getAnimDrawable() {
		// mutate gives this drawable its own state, so starting one dialog's animation doesn't
		// touch another made from the same resource.
		return (AnimationDrawable) SphApplication.getInstance().getResources().getDrawable(R.drawable.loading_anim).mutate();
	}

	/**
	 * A modal loading dialog over the screen, one per screen.
	 */
	public static void showLoadingDialog(Activity activity) {
		LoadingDialog dialog = dialogs.get(activity);
		if (dialog == null) {
			View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading_main, null);
			AnimationDrawable aDrawable = getAnimDrawable();
			((ImageView) view.findViewById(R.id.dialog_loading_main_animIv)).setImageDrawable(aDrawable);
			aDrawable.start();
			dialog = new LoadingDialog(activity);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Neither a touch outside nor the back key closes it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setContentView(view);
			dialogs.put(activity, dialog);
		}
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}

	public static void dismissLoadingDialog(Activity activity) {
		// A screen that is still alive keeps its entry, so the next show reuses the same dialog.
		LoadingDialog dialog = activity.isFinishing() || activity.isDestroyed() ? dialogs.remove(activity) : dialogs.get(activity);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
