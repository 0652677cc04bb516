/*
 * Follows an item's pictures from SecondHandWareDetailAct into the full-screen ScanNetPicAct under
 * Robolectric. The picture list is fetched from the backend first, so the page count and the
 * n/total title can be checked against it. The test drags to the second page and taps its picture
 * to close the viewer, then opens the viewer again the way an advert does, with showTitle false.
 */
package com.MIRIVO.sph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** An item's pictures full screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanNetPicActTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from the fresh preferences that StartSupport gives.
		StartSupport.freshPreferences();
	}

	@Test
	public void aTapOnTheItemsPictureShowsAllItsPictures_swipesThroughThem_aTapCloses() throws Exception {
		JSONArray pictures = StartSupport.backend("ProductSecond/GetProductSecondInfo", new JSONObject().put("ProductID", "1")).getJSONArray("data");
		SecondHandWareDetailAct detail = SecondHandWareDetailActTest.open("1");
		ViewPager itemPager = (ViewPager) detail.findViewById(R.id.activity_secondhand_waredetail_midlayout_vp);
		// Tapping the image on the detail pager's first page starts ScanNetPicAct; its KEY_IMGLIST
		// is reused for the advert case below.
		itemPager.getChildAt(0).findViewById(R.id.secondhand_item_page_image).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ScanNetPicAct.class.getName(), intent.getComponent().getClassName());

		ScanNetPicAct act = Robolectric.buildActivity(ScanNetPicAct.class, intent).setup().get();
		ViewPager pager = (ViewPager) act.findViewById(R.id.viewpager);
		TextView title = (TextView) act.findViewById(R.id.top_bar_titleTv);
		assertEquals(pictures.length(), pager.getAdapter().getCount());
		assertEquals("1/" + pictures.length(), title.getText().toString());
		// The first page counts as loaded once its image has a drawable and its progress bar is
		// gone.
		TestSupport.await(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable() != null
				&& pager.getChildAt(0).findViewById(R.id.pb_load_local).getVisibility() == View.GONE);

		pager.beginFakeDrag();
		// A leftward drag of 0.7 of the pager's width carries it onto the next page, item 1, after
		// which the title must read 2/total.
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		TestSupport.await(() -> pager.getCurrentItem() == 1);
		assertEquals("2/" + pictures.length(), title.getText().toString());

		// Pages are added in the order they are made: the second child shows the second picture.
		View picture = pager.getChildAt(1).findViewById(R.id.image);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make one tap; idling 500 ms lets any
		// delayed tap handling run before finishing is checked.
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(act.isFinishing());

		// An advert's picture opens without the title bar.
		act = Robolectric.buildActivity(ScanNetPicAct.class, new Intent().putStringArrayListExtra("KEY_IMGLIST",
				intent.getStringArrayListExtra("KEY_IMGLIST")).putExtra("showTitle", false)).setup().get();
		// The advert intent carries only the picture list and showTitle false, and the top bar
		// must then be gone.
		assertEquals(View.GONE, act.findViewById(R.id.top_bar).getVisibility());
	}
}
