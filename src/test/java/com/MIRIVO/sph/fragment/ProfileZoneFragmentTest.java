/*
 * Hosts ProfileZoneFragment(true) in a plain FragmentActivity under android.R.id.content, as a
 * caller would. After the main looper runs for 100 ms, the test checks a two-column grid of 100
 * goods and the fields of the first item. It then recreates the activity and checks that the grid
 * is rebuilt with the same count.
 */
package com.MIRIVO.sph.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.MIRIVO.sph.R;

/** A seller's space, hosted as a caller would: its goods in a grid of two columns, marked 在售. */
@RunWith(RobolectricTestRunner.class)
public class ProfileZoneFragmentTest {

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void aSellersSpaceShowsItsGoodsMarkedOnSale() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity host = controller.get();
		// The transaction commits asynchronously; idling the looper for 100 ms runs it along with
		// any work posted within that time.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProfileZoneFragment(true)).commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GridView grid = (GridView) host.findViewById(R.id.profile_zone_fragment_gv);
		assertTrue(grid.isShown());
		assertEquals(2, grid.getNumColumns());
		assertEquals(100, grid.getAdapter().getCount());
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals("2015-09-06", text(item, R.id.profile_zone_fragment_item_timeTv));
		assertEquals("Salvatore Ferragamo", text(item, R.id.profile_zone_fragment_item_brandTv));
		// The price text puts the condition label in brackets before the yen price.
		assertEquals("【95新】 ¥4099", text(item, R.id.profile_zone_fragment_item_priceTv));
		assertEquals("在售", text(item, R.id.profile_zone_fragment_item_saleingTv));
		assertEquals(View.VISIBLE, item.findViewById(R.id.profile_zone_fragment_item_saleingTv).getVisibility());

		// the system builds the space again after a configuration change
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		grid = (GridView) controller.get().findViewById(R.id.profile_zone_fragment_gv);
		assertTrue(grid.isShown());
		assertEquals(100, grid.getAdapter().getCount());
	}
}
