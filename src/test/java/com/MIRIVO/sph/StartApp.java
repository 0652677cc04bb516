package com.MIRIVO.sph;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;

/**
 * Starts the app (README: mvn -q test -Dtest=StartApp): the manifest's launcher, then the screens it
 * opens, tapping through the guide on a first start, up to the main screen; prints the visible text
 * of the main screen once the home tab has its data. Not a test: its name keeps it out of mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = SphApplication.getInstance();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = start(intent);
		while (!(screen instanceof MainActivity)) {
			if (screen instanceof GuideAct) {
				ViewPager vp = (ViewPager) screen.findViewById(R.id.activity_guide_vp);
				vp.setCurrentItem(vp.getAdapter().getCount() - 1, false);
				shadowOf(Looper.getMainLooper()).idle();
				for (int i = 0; i < vp.getChildCount(); i++) {
					if (vp.getChildAt(i).hasOnClickListeners()) {
						vp.getChildAt(i).performClick();
					}
				}
			}
			screen = start(StartSupport.nextScreen(screen));
		}
		ListView home = ((PullToRefreshListView) screen.findViewById(R.id.home_listView)).getRefreshableView();
		TestSupport.await(() -> ((HeaderViewListAdapter) home.getAdapter()).getWrappedAdapter().getCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + "\n");
		print(screen.getWindow().getDecorView(), out);
		// The first page of goods lies below the adverts: the list is moved on a screen at a time.
		int lastRow = home.getHeaderViewsCount() + ((HeaderViewListAdapter) home.getAdapter()).getWrappedAdapter().getCount() - 1;
		while (home.getLastVisiblePosition() < lastRow) {
			int shown = home.getLastVisiblePosition();
			home.scrollListBy(home.getHeight());
			shadowOf(Looper.getMainLooper()).idle();
			out.append("-- 向下滑动\n");
			for (int position = shown + 1; position <= Math.min(lastRow, home.getLastVisiblePosition()); position++) {
				print(home.getChildAt(position - home.getFirstVisiblePosition()), out);
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("== 对话框\n");
			print(dialog.getWindow().getDecorView(), out);
		}
		System.out.print(out);
	}

	private static Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("-> " + cls.getSimpleName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void print(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
