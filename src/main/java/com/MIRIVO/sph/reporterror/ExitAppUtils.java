package com.MIRIVO.sph.reporterror;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * Keeps the live screens, so that the app can close them all at once and a screen can tell
 * whether it is the last one.
 */
public class ExitAppUtils {

	private static ExitAppUtils instance = new ExitAppUtils();

	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitAppUtils() {
	}

	public static ExitAppUtils getInstance() {
		return instance;
	}

	public List<Activity> getList() {
		return activityList;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void delActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every registered screen.
	 */
	public void destory() {
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
