/*
 * Robolectric tests of the messages tab in MainActivity: chat conversations with their unread
 * counts, paging of system messages, and the red dot on the tab. Each test starts from fresh
 * preferences and signs in as customer 1. The conversation test sends a message from a second chat
 * account and then logs back in as the first, so the message arrives unread. The system-message
 * test pulls the list by synthetic touches and checks the pages against the backend's own answers.
 */
package com.MIRIVO.sph.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.MainActivity;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.SphApplication;
import com.MIRIVO.sph.StartSupport;
import com.MIRIVO.sph.TestSupport;
import com.MIRIVO.sph.hx.activity.ChatActivity;
import com.MIRIVO.sph.hx.controller.HXSDKHelper;
import com.MIRIVO.sph.util.DbUtils;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;

/**
 * The messages tab: the chat conversations with their unread counts, the system messages paged,
 * and the red dot on the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentTest {

	private MainActivity main;

	@Before
	public void signIn() throws Exception {
		StartSupport.freshPreferences();
		// Chat account names in these tests are the prefix sph followed by this phone number.
		StartSupport.signIn("1", "13800000001");
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return main.findViewById(id).getVisibility();
	}

	/** A pull at the list's top (down) or bottom (up), by touch. */
	private static void pull(PullToRefreshListView view, boolean up) {
		// Twenty scrolls of 500 px move the list fully to its end (up) or start (down), because a
		// pull only takes effect from an edge.
		ListView list = view.getRefreshableView();
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(up ? 500 : -500);
		}
		long t = SystemClock.uptimeMillis();
		// The gesture starts at mid height and travels 80% of that distance in two moves. For a
		// view 800 px high, y is 400 and dy is ±320, moved 160 px at a time. All four events share
		// downTime t and are 10 ms apart.
		float y = view.getHeight() / 2f;
		float dy = up ? -y * 0.8f : y * 0.8f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	@Test
	public void listsConversationsWithUnreadCounts() {
		// the seller writes from his account, then the buyer is signed in again
		HXSDKHelper.getInstance().login("sph13800000002", "pw2", null);
		ChatActivity seller = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("userId", "sph13800000001")).setup().get();
		((EditText) seller.findViewById(R.id.et_sendmessage)).setText("你好，还在吗");
		seller.findViewById(R.id.btn_send).performClick();
		// Logging back in as the buyer makes the seller's message an unread one in the buyer's
		// conversations.
		HXSDKHelper.getInstance().login("sph13800000001", "pw1", null);
		ContentValues profile = new ContentValues();
		profile.put("hxid", "sph13800000002");
		profile.put("nickname", "数码老王");
		// The stored profile links the seller's chat id to a nickname, which the conversation row
		// shows instead of the id.
		DbUtils.handleUserDb(SphApplication.getInstance(), profile);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// The tab dot already counts the unread message before the messages tab is opened.
		assertEquals(View.VISIBLE, visibility(R.id.activity_main_unreadPointTv));
		assertEquals("1", text(R.id.activity_main_unreadPointTv));
		main.findViewById(R.id.msg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(R.id.message_list_fragment_leftTv));

		ListView list = (ListView) main.findViewById(R.id.msg_fragment_listView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("数码老王", ((TextView) row.findViewById(R.id.msg_fragment_item_nickNameTv)).getText().toString());
		assertEquals("你好，还在吗", ((TextView) row.findViewById(R.id.msg_fragment_item_contentTv)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.msg_fragment_item_warmTv)).getText().toString());

		// opening it reads it
		list.performItemClick(row, 0, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals("sph13800000002", chat.getStringExtra("userId"));
		// Running the chat screen through to destroy opens the conversation. Pausing and resuming
		// MainActivity then makes the list read its counts again, so the row's counter, the tab
		// dot and the left counter all disappear.
		Robolectric.buildActivity(ChatActivity.class, chat).setup().pause().stop().destroy();
		controller.pause().resume();
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.msg_fragment_item_warmTv).getVisibility());
		assertEquals(View.INVISIBLE, visibility(R.id.activity_main_unreadPointTv));
		assertEquals(View.INVISIBLE, visibility(R.id.message_list_fragment_leftTv));

		// a seller saved without a name is listed under his account
		profile.putNull("nickname");
		// With the nickname saved as null, the row falls back to the chat id.
		DbUtils.handleUserDb(SphApplication.getInstance(), profile);
		row = list.getAdapter().getView(0, null, list);
		assertEquals("sph13800000002", ((TextView) row.findViewById(R.id.msg_fragment_item_nickNameTv)).getText().toString());
	}

	@Test
	public void pagesSystemMessagesAndClearsTheRedDot() throws Exception {
		// The unReadSysMsgCount extra alone sets the tab dot to 3.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("unReadSysMsgCount", 3)).setup().get();
		assertEquals("3", text(R.id.activity_main_unreadPointTv));
		assertEquals(View.VISIBLE, visibility(R.id.activity_main_unreadPointTv));
		main.findViewById(R.id.msg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, visibility(R.id.message_list_fragment_rightTv));
		main.findViewById(R.id.message_list_fragment_sysMsgBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		PullToRefreshListView view = (PullToRefreshListView) main.findViewById(R.id.sys_msg_fragment_listView);
		ListView list = view.getRefreshableView();
		// The count is 20 messages plus the two loading views that the pull-to-refresh list adds
		// at top and bottom.
		TestSupport.await(() -> list.getAdapter().getCount() == 22); // 20 and the loading rows
		assertEquals(View.INVISIBLE, visibility(R.id.activity_main_unreadPointTv));
		assertEquals(View.INVISIBLE, visibility(R.id.message_list_fragment_rightTv));

		// a page that gets no answer adds nothing and says so
		StartSupport.backendRunning(false);
		try {
			pull(view, true);
			TestSupport.await(() -> !view.isRefreshing());
		} finally {
			StartSupport.backendRunning(true);
		}
		assertEquals(22, list.getAdapter().getCount());
		assertEquals(main.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());

		// The expected total is the first page's 20 plus however many records the backend returns
		// for page 2.
		int all = 20 + StartSupport.backend("Customer/GetSystemCustomerMessage",
				new JSONObject().put("CustomerID", "1").put("PageIndex", "2")).getJSONArray("data").length();
		pull(view, true);
		TestSupport.await(() -> !view.isRefreshing());
		HashSet<Object> shown = new HashSet<Object>();
		// Skipping the first and last positions leaves out the loading rows; a set as large as the
		// total shows that no item object was added twice.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			shown.add(list.getAdapter().getItem(i));
		}
		assertEquals(all, list.getAdapter().getCount() - 2);
		assertEquals(all, shown.size());

		// A pull down reloads page 1 and replaces the list, back to 20 messages and the two
		// loading rows.
		pull(view, false);
		TestSupport.await(() -> !view.isRefreshing());
		assertEquals(22, list.getAdapter().getCount());
	}
}
