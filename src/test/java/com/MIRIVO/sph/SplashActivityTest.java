/*
 * Follows the start routes out of SplashActivity. On a first start it goes to GuideAct, whose four
 * pages each light their own dot and whose last page's click opens MainActivity; after that,
 * isFirstStar reports false. Later starts go straight to MainActivity. When a stored second-splash
 * picture file exists, they go to Splash2Activity first, which holds for three seconds. Each hop
 * carries the unread system message count: 0 when signed out, and the backend's count for a
 * signed-in user. Preferences are reset before each test, and waits move the main looper's clock
 * rather than sleeping.
 */
package com.MIRIVO.sph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.MIRIVO.sph.util.PreferenceUtils;

/** The start routes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() throws Exception {
		StartSupport.freshPreferences();
	}

	@Test
	public void firstStartShowsTheGuideWhoseLastPageOpensTheMainScreen_secondStartSkipsIt() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// After 1.9 s of looper time, the splash has started nothing. nextScreen then idles in 200
		// ms steps until it does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		Intent next = StartSupport.nextScreen(splash);
		assertEquals(GuideAct.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		GuideAct guide = Robolectric.buildActivity(GuideAct.class, next).setup().get();
		ViewPager vp = (ViewPager) guide.findViewById(R.id.activity_guide_vp);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.activity_guide_pointLayout);
		assertEquals(4, vp.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		// Each page is set without animation, and the looper is idled so the dots are updated
		// before they are read.
		for (int page = 0; page < 4; page++) {
			vp.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < 4; i++) {
				// getCreatedFromResId shows which drawable a dot was made from: banner_glide_h for
				// the current page and banner_glide_n for the rest.
				int dot = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
				assertEquals(i == page ? R.drawable.banner_glide_h : R.drawable.banner_glide_n, dot);
			}
			int clickable = 0;
			// Counts attached pager children that have a click listener: none while page 0 or 1 is
			// current, and one from page 2 on. That child is clicked only once the last page is
			// current.
			for (int i = 0; i < vp.getChildCount(); i++) {
				if (vp.getChildAt(i).hasOnClickListeners()) {
					clickable++;
					if (page == 3) {
						vp.getChildAt(i).performClick();
					}
				}
			}
			assertEquals(page >= 2 ? 1 : 0, clickable);
			if (page < 3) {
				assertNull(shadowOf(guide).peekNextStartedActivity());
			}
		}
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// MainActivity is set up before the first-start flag is checked.
		Robolectric.buildActivity(MainActivity.class, next).setup();
		assertFalse(PreferenceUtils.isFirstStar(guide));

		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next = StartSupport.nextScreen(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Signed out, the count handed on is 0. The default of -1 makes a missing extra fail.
		assertEquals(0, next.getIntExtra("unReadSysMsgCount", -1));
	}

	@Test
	public void storedSecondSplashShowsForThreeSeconds_signedInUserGetsTheSystemMessageCount() throws Exception {
		// Marks the first start as done, so this start skips the guide.
		PreferenceUtils.setFistStar(SphApplication.getInstance());
		StartSupport.signIn("1", "13800000001");
		File picture = new File(SphApplication.getInstance().getCacheDir(), "splash2.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// The 30 by 50 PNG's width is checked on the second splash to show that this stored
			// file became the background.
			Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PreferenceUtils.setSecondSplashUrl(SphApplication.getInstance(), picture.getPath());
		int count = StartSupport.backend("Customer/GetSystemCustomerMessage",
				new JSONObject().put("CustomerID", "1").put("PageIndex", "1")).getInt("MessageCount");
		// A non-zero seed count is needed so the extra's value can be told apart from 0.
		assertTrue(count > 0);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = StartSupport.nextScreen(splash);
		assertEquals(Splash2Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(count, next.getIntExtra("unReadSysMsgCount", -1));

		// start is taken before the second splash is built. The next screen must not come sooner
		// than 3000 ms later.
		long start = System.currentTimeMillis();
		Splash2Activity splash2 = Robolectric.buildActivity(Splash2Activity.class, next).setup().get();
		BitmapDrawable shown = (BitmapDrawable) splash2.findViewById(R.id.activity_splash2_layout).getBackground();
		assertEquals(30, shown.getBitmap().getWidth());
		// Back is ignored during the hold: the activity is not finishing.
		splash2.onBackPressed();
		assertFalse(splash2.isFinishing());
		next = StartSupport.nextScreen(splash2);
		assertTrue(System.currentTimeMillis() - start >= 3000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(count, next.getIntExtra("unReadSysMsgCount", -1));

		// With the file deleted, the stored path alone no longer leads to the second splash.
		picture.delete();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), StartSupport.nextScreen(splash).getComponent().getClassName());
	}
}
