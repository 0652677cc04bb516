/*
 * Robolectric tests of MainActivity: switching tabs and the messages badge, the app-version dialog
 * and its download, the signed-in-elsewhere notice, and chat-service connection events. Each test
 * starts with fresh preferences and builds its own activity into the main field, which text,
 * shown, assertTab and tap all read. tap idles the main looper after each click, so fragment
 * changes are in place before anything is asserted. chatEvent calls the chat manager's private
 * notifyConnection by reflection, raising the events the service raises itself; the version test
 * watches the download folder with a WatchService to see the package created and then deleted.
 */
package com.MIRIVO.sph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sph.fragment.MessageFragment;
import com.MIRIVO.sph.util.FileUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.easemob.chat.EMChatManager;

/** The main screen's tabs, the version check, signed in elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StartSupport.freshPreferences();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		// A view that is not there, such as one from a fragment not yet attached, counts as not
		// shown instead of throwing.
		return main.findViewById(id) != null && main.findViewById(id).isShown();
	}

	/** Only the tab at index is drawn as chosen: black text and its highlighted icon. */
	private void assertTab(int index) {
		// Four parallel tables indexed by tab: its text ID, its icon ID, and its {normal,
		// highlighted} drawable pair.
		int[] texts = { R.id.home_t, R.id.second_t, R.id.msg_t, R.id.mine_t };
		int[] icons = { R.id.home_image, R.id.second_image, R.id.life_image, R.id.mine_image };
		int[][] art = { { R.drawable.tab_home_n, R.drawable.tab_home_h }, { R.drawable.tab_secondary_n, R.drawable.tab_secondary_h },
				{ R.drawable.tab_information_n, R.drawable.tab_information_h }, { R.drawable.tab_me_n, R.drawable.tab_me_h } };
		for (int i = 0; i < 4; i++) {
			int color = main.getResources().getColor(i == index ? R.color.black : R.color.i);
			assertEquals(color, ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
			ImageView icon = (ImageView) main.findViewById(icons[i]);
			// Index 1 of the pair is expected for the chosen tab and index 0 for the others.
			assertEquals(art[i][i == index ? 1 : 0], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	private void tap(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fourTabsSwitchTheirFragments_messagesAskToSignInFirst_unreadCountShowsOnTheMessagesTab() {
		// The intent carries 3 unread system messages, which the badge is expected to show.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("unReadSysMsgCount", 3)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("首页", text(R.id.home_t));
		assertTab(0);
		assertTrue(shown(R.id.home_listView));
		// The message list is there from the start, behind the home tab, and reports the badge.
		assertTrue(shown(R.id.activity_main_unreadPointTv));
		assertEquals("3", text(R.id.activity_main_unreadPointTv));

		tap(R.id.second_hand);
		assertTab(1);
		assertTrue(shown(R.id.secondhand_fragment_container));
		assertFalse(shown(R.id.home_listView));

		// Signed out, the messages tab opens LoginActivity and the previous tab stays chosen.
		tap(R.id.msg);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTab(1);
		assertFalse(shown(R.id.message_list_fragment_msgBtn));

		tap(R.id.mine);
		assertTab(3);
		assertTrue(shown(R.id.mine_fragment_logout) || shown(R.id.mine_fragment_loginBtn));
		assertFalse(shown(R.id.secondhand_fragment_container));

		// Signing out from Mine hides the badge; Mine shown or hidden while signed in brings it back.
		StartSupport.signIn("1", "13800000001");
		tap(R.id.home);
		tap(R.id.mine);
		tap(R.id.mine_fragment_logout);
		// The right dialog button confirms signing out.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sph_btn_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown(R.id.activity_main_unreadPointTv));
		StartSupport.signIn("1", "13800000001");
		tap(R.id.home);
		assertTrue(shown(R.id.activity_main_unreadPointTv));
		assertEquals("3", text(R.id.activity_main_unreadPointTv));

		// Signed in, the messages tab now opens in place.
		tap(R.id.msg);
		assertTab(2);
		assertTrue(shown(R.id.message_list_fragment_msgBtn));
		assertFalse(shown(R.id.mine_fragment_logout));

		tap(R.id.home);
		assertTab(0);
		assertTrue(shown(R.id.home_listView));
	}

	@Test
	public void newerVersionShowsTheUpdateHints_aPackageSignedByOthersIsRefused_onlyOncePerVersion() throws Exception {
		// External storage is mounted so the package has a download folder to go into.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JSONObject version = StartSupport.backend("ApiConfig/GetAppVersion", new JSONObject());
		// The backend's update description holds the three dialog lines separated by "|".
		String[] hints = version.getString("UpdateDescription").split("\\|");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(hints[0], ((TextView) dialog.findViewById(R.id.dialog_update_line1)).getText().toString());
		assertEquals(hints[1], ((TextView) dialog.findViewById(R.id.dialog_update_line2)).getText().toString());
		assertEquals(hints[2], ((TextView) dialog.findViewById(R.id.dialog_update_line3)).getText().toString());
		// Showing the dialog stores the offered version code in preferences.
		assertEquals(version.getInt("VersionCode"), PreferenceUtils.getVersionCode(main));

		// The package is downloaded into the download folder, checked, and deleted unopened.
		Path dir = Paths.get(FileUtils.getDir("download"));
		List<String> events = new ArrayList<String>();
		try (WatchService watcher = FileSystems.getDefault().newWatchService()) {
			// The folder is registered before the tap, so the creation event cannot come and go
			// unseen.
			dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE);
			dialog.findViewById(R.id.dialog_update_btn).performClick();
			assertEquals("程序正在后台下载", ShadowToast.getTextOfLatestToast());
			assertFalse(dialog.isShowing());
			// Polls until a deletion is seen; each poll waits up to 15 seconds, and an empty poll
			// fails the test.
			while (!events.contains("ENTRY_DELETE")) {
				WatchKey key = watcher.poll(15, TimeUnit.SECONDS);
				assertTrue("no package downloaded and deleted", key != null);
				for (WatchEvent<?> event : key.pollEvents()) {
					events.add(event.kind().name());
					// Every file seen must be named NEW, then digits, then .apk.
					assertTrue(event.context().toString().matches("NEW\\d+\\.apk"));
				}
				key.reset();
			}
		}
		// The package was created before it was deleted, the folder ends empty, and no screen is
		// started to install it.
		assertEquals("ENTRY_CREATE", events.get(0));
		assertEquals(0, dir.toFile().list().length);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());

		// The next start with the same version on the server asks no more.
		ShadowDialog.reset();
		// The need-to-update flag is cleared so the next start's check can be seen setting it
		// again.
		PreferenceUtils.setNeedToUpdate(main, false);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.await(() -> PreferenceUtils.isNeedToUpdate(main));
		shadowOf(Looper.getMainLooper()).idle();
		// The check ran, yet no dialog opens, because the offered version is the one already
		// stored.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void signedInElsewhere_theNoticeRestartsTheSplash() {
		// The conflict extra makes the screen open with the signed-in-elsewhere notice.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("conflict", true)).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("账号在别处登录，请注意密码安全", ((TextView) dialog.findViewById(R.id.dialog_sph_msg)).getText().toString());
		assertEquals("知道了", ((TextView) dialog.findViewById(R.id.dialog_sph_btn_left)).getText().toString());
		dialog.findViewById(R.id.dialog_sph_btn_left).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		// The splash is started as a new task.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(dialog.isShowing());
		// Only the notice: the first start is not marked done and no version is asked for.
		assertTrue(PreferenceUtils.isFirstStar(main));
	}
	/** The chat service tells its connection listeners of an event, as it does on its own. */
	private static void chatEvent(boolean connected, int error) throws Exception {
		// notifyConnection is private, so reflection makes it callable from the test.
		Method notify = EMChatManager.class.getDeclaredMethod("notifyConnection", boolean.class, int.class);
		notify.setAccessible(true);
		notify.invoke(EMChatManager.getInstance(), connected, error);
		// Idling runs whatever the listeners posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chatServiceEvents_accountRemovedAndConflictShowTheChatListsDialogs_othersItsErrorRow() throws Exception {
		StartSupport.signIn("1", "13800000001");
		// The chat manager must be signed in for its connection events to reach the screen.
		EMChatManager.getInstance().login("sph13800000001", "pwd", null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MessageFragment chats = MessageFragment.INSTANCE;

		// The network goes: the chat list's error row says so; it comes back: the row goes.
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The live network info is kept so it can be put back after the offline step.
		NetworkInfo active = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network, the connectivity broadcast looks to the screen like the network
		// going away.
		network.setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, chats.errorItem.getVisibility());
		assertEquals(main.getString(R.string.the_current_network), chats.errorText.getText().toString());
		network.setActiveNetworkInfo(active);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, chats.errorItem.getVisibility());
		// The chat server is out of reach while the network is there.
		chatEvent(false, -1001);
		assertEquals(View.VISIBLE, chats.errorItem.getVisibility());
		assertEquals(main.getString(R.string.Less_than_chat_server_connection), chats.errorText.getText().toString());

		// Mine is chosen first, so the test can see the account-removed dialog's button take the
		// screen back to tab 0.
		tap(R.id.mine);
		// This error makes the screen show the account-removed message and sign the customer out.
		chatEvent(false, -1023);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.em_user_remove), ((TextView) dialog.findViewById(R.id.dialog_sph_msg)).getText().toString());
		assertFalse(PreferenceUtils.isLogin(main));
		dialog.findViewById(R.id.dialog_sph_btn_left).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTab(0);

		// Signed in again, so the sign-out caused by the conflict event can be seen.
		StartSupport.signIn("1", "13800000001");
		chatEvent(false, -1014);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.connect_conflict), ((TextView) dialog.findViewById(R.id.dialog_sph_msg)).getText().toString());
		assertFalse(PreferenceUtils.isLogin(main));
	}
}
