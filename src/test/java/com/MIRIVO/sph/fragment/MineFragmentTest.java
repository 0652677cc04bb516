/*
 * Tests of the Mine tab and the screens it opens: web pages, the hotline, the version row and
 * update download. setUp resets preferences and reports external storage as mounted. openMine
 * waits for the version check that MainActivity starts, until an update dialog appears or the
 * update flag clears, before tapping the tab. Web page tests fetch the same URLs with page() and
 * compare the real content from the test server.
 */
package com.MIRIVO.sph.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MIRIVO.sph.LoginActivity;
import com.MIRIVO.sph.MainActivity;
import com.MIRIVO.sph.MaintainOrderListActivity;
import com.MIRIVO.sph.MyCoupon;
import com.MIRIVO.sph.MyReleaseAct;
import com.MIRIVO.sph.Myearm;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.SphApplication;
import com.MIRIVO.sph.StartSupport;
import com.MIRIVO.sph.TestSupport;
import com.MIRIVO.sph.WebViewAct;
import com.MIRIVO.sph.WebViewClientAct;
import com.MIRIVO.sph.hx.activity.ChatActivity;
import com.MIRIVO.sph.util.PreferenceUtils;

/** The Mine tab, its web pages, the hotline and the version row. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

	/**
	 * The head picture URL that signIn stores; the signed-in test waits for it to replace the
	 * default icon.
	 */
	private static final String HEAD = "http://app.shop.example/img/head_1.png";

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StartSupport.freshPreferences();
		PreferenceUtils.setFistStar(SphApplication.getInstance());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** As LoginActivity leaves it. */
	private static void signIn() {
		SphApplication app = SphApplication.getInstance();
		PreferenceUtils.setLoginStatus(app, true);
		PreferenceUtils.setCustomerID(app, "1");
		PreferenceUtils.setPhone(app, "13800000001");
		PreferenceUtils.setNickName(app, "小明");
		PreferenceUtils.setHeadImgUrl(app, HEAD);
	}

	/** Starts the app's main screen, lets its version check answer, and taps the Mine tab. */
	private void openMine(boolean updateOffered) {
		// With an update offered, the check shows a dialog; otherwise it clears the need-to-update
		// flag, which the version test sets beforehand so this wait proves the check ran.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (updateOffered) {
			TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
		} else {
			TestSupport.await(() -> !PreferenceUtils.isNeedToUpdate(main));
		}
		main.findViewById(R.id.mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Asserts a click listener is set and runs work posted to the main looper. Returns the next
	 * started intent, or null when the click only showed a dialog or did nothing.
	 */
	private Intent tap(int id) {
		assertTrue(main.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	private static void assertOpens(Class<? extends Activity> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Opens a real connection to the test server and decodes the whole body as UTF-8;
	 * try-with-resources closes the stream even if reading fails.
	 */
	private static String page(String url) throws Exception {
		try (InputStream is = new URL(url).openStream()) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static Dialog dialog() {
		// The latest dialog must still be showing; with no dialog at all, the call on null throws.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void signedOut_showsTheSignInHeader_andRowsThatNeedAnAccountSendToLogin() {
		openMine(true);
		assertEquals("点击登录", text(R.id.mine_fragment_loginBtn));
		assertEquals(View.GONE, main.findViewById(R.id.mine_fragment_logout).getVisibility());
		// Signed out, the photo keeps the default profile icon resource.
		assertEquals(R.drawable.default_profile_icon,
				shadowOf(((android.widget.ImageView) main.findViewById(R.id.mine_fragment_photo)).getDrawable()).getCreatedFromResId());
		// Signed out, the header area and each of these rows open LoginActivity rather than their
		// screens.
		for (int row : new int[] { R.id.mine_fragment_topBgLayout, R.id.mine_fragment_item1, R.id.mine_fragment_item2,
				R.id.mine_fragment_item3, R.id.mine_fragment_item4, R.id.mine_fragment_item5, R.id.mine_fragment_item7 }) {
			assertOpens(LoginActivity.class, tap(row));
		}
	}

	@Test
	public void signedIn_showsNicknameAndHeadPicture_andEachRowOpensItsScreen() {
		signIn();
		openMine(true);
		assertEquals("小明", text(R.id.mine_fragment_loginBtn));
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_fragment_logout).getVisibility());
		android.widget.ImageView photo = (android.widget.ImageView) main.findViewById(R.id.mine_fragment_photo);
		TestSupport.await(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.default_profile_icon);

		// Signed in, tapping the header starts nothing.
		assertNull(tap(R.id.mine_fragment_topBgLayout));
		Intent intent = tap(R.id.mine_fragment_item1);
		assertOpens(MaintainOrderListActivity.class, intent);
		// A default of -1 tells a missing extra apart: the first row sends order type 1, the
		// second 0.
		assertEquals(1, intent.getIntExtra("Ordertype", -1));
		intent = tap(R.id.mine_fragment_item2);
		assertOpens(MaintainOrderListActivity.class, intent);
		assertEquals(0, intent.getIntExtra("Ordertype", -1));
		assertOpens(MyReleaseAct.class, tap(R.id.mine_fragment_item3));
		intent = tap(R.id.mine_fragment_item4);
		assertOpens(MyCoupon.class, intent);
		assertEquals(0, intent.getIntExtra("from", -1));
		assertOpens(Myearm.class, tap(R.id.mine_fragment_item5));
		intent = tap(R.id.mine_fragment_item7);
		assertOpens(ChatActivity.class, intent);
		// The seventh row opens a chat whose user id is the hotline number.
		assertEquals("400-000-0000", intent.getStringExtra("userId"));
		assertOpens(WebViewAct.class, tap(R.id.mine_fragment_item6));
		assertOpens(WebViewClientAct.class, tap(R.id.mine_fragment_item11));
	}

	@Test
	public void aboutUsAndQqGroup_openTheGivenPageWithItsTitle_theClientKeepsLinksInsideAndOffersARetry() throws Exception {
		openMine(true);
		Intent about = tap(R.id.mine_fragment_item6);
		WebViewAct aboutAct = Robolectric.buildActivity(WebViewAct.class, about).setup().get();
		assertEquals("关于我们", ((TextView) aboutAct.findViewById(R.id.top_bar_titleTv)).getText().toString());
		String aboutUrl = shadowOf((WebView) aboutAct.findViewById(R.id.activity_wev_view_wv)).getLastLoadedUrl();
		assertEquals("http://www.shop.example/YHPage/About.html", aboutUrl);
		assertTrue(page(aboutUrl).contains("<title>关于我们</title>"));

		Intent group = tap(R.id.mine_fragment_item11);
		ActivityController<WebViewClientAct> groupPage = Robolectric.buildActivity(WebViewClientAct.class, group).setup();
		WebViewClientAct groupAct = groupPage.get();
		assertEquals("官方QQ群", ((TextView) groupAct.findViewById(R.id.top_bar_titleTv)).getText().toString());
		WebView wv = (WebView) groupAct.findViewById(R.id.activity_wev_view_wv);
		ShadowWebView shadow = shadowOf(wv);
		String groupUrl = shadow.getLastLoadedUrl();
		assertEquals("http://www.shop.example/YHPage/Group.html", groupUrl);
		String html = page(groupUrl);
		assertTrue(html.contains("<title>官方QQ群</title>"));
		// With (?s) a dot also matches newlines, and the greedy .* before the anchor makes the
		// regex capture the href of the last link in the page. Resolving it against the page URL
		// turns a relative link into an absolute one.
		String link = new URL(new URL(groupUrl), html.replaceAll("(?s).*<a href=\"([^\"]+)\".*", "$1")).toString();
		// true from shouldOverrideUrlLoading, together with the link becoming the last loaded URL,
		// shows the client loads links in the same WebView.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(wv, link));
		assertEquals(link, shadow.getLastLoadedUrl());
		assertTrue(page(link).contains("关于我们"));

		// A failed host lookup for the link shows the retry view and hides the WebView; tapping
		// retry loads the page's own URL again, not the failed link.
		shadow.getWebViewClient().onReceivedError(wv, -2, "net::ERR_NAME_NOT_RESOLVED", link);
		shadowOf(Looper.getMainLooper()).idle();
		View retry = groupAct.findViewById(R.id.activity_web_view_neterr);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.VISIBLE, groupAct.findViewById(R.id.net_err_imageView).getVisibility());
		assertEquals(View.GONE, wv.getVisibility());
		retry.performClick();
		assertEquals(groupUrl, shadow.getLastLoadedUrl());

		// The page starts again and the user leaves before it finishes: its progress stops.
		shadow.getWebViewClient().onPageStarted(wv, groupUrl, null);
		ProgressBar bar = (ProgressBar) groupAct.findViewById(R.id.activity_web_view_progresss);
		TestSupport.await(() -> bar.getProgress() > 0);
		groupAct.findViewById(R.id.top_bar_backBtn).performClick();
		// After leaving and destroying the activity, the test reads the progress once things
		// settle, then waits a real second more. An unchanged value shows nothing keeps advancing
		// the bar.
		groupPage.pause().stop().destroy();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		int left = bar.getProgress();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(left, bar.getProgress());
	}

	@Test
	public void hotline_asksFirst_thenDialsTheNumber() {
		openMine(true);
		// Null here means the hotline row only asks first; the left button cancels, closing the
		// dialog without starting any screen.
		assertNull(tap(R.id.mine_fragment_item8));
		Dialog dialog = dialog();
		assertEquals("拨打官方客服电话400-000-0000", text(dialog, R.id.dialog_sph_msg));
		dialog.findViewById(R.id.dialog_sph_btn_left).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		tap(R.id.mine_fragment_item8);
		dialog = dialog();
		assertEquals("拨打", text(dialog, R.id.dialog_sph_btn_right));
		// Confirming starts ACTION_CALL with a tel: URI, which dials straight away, and closes the
		// dialog.
		dialog.findViewById(R.id.dialog_sph_btn_right).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:400-000-0000"), call.getData());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void version_upToDate_opensTheVersionPageOfTheInstalledVersion() throws Exception {
		// The installed version code is set to 2 and the update flag forced on; openMine(false)
		// returns only after the check clears that flag.
		shadowOf(SphApplication.getInstance().getPackageManager())
				.getInternalMutablePackageInfo(SphApplication.getInstance().getPackageName()).versionCode = 2;
		PreferenceUtils.setNeedToUpdate(SphApplication.getInstance(), true);
		openMine(false);
		assertEquals("版本信息V1.0", text(R.id.mine_fragment_version_name));
		Intent intent = tap(R.id.mine_fragment_item10);
		// With no newer version, the update marker stays GONE and the row opens the version page
		// for the installed version name.
		assertEquals(View.GONE, main.findViewById(R.id.mine_fragment_update).getVisibility());
		assertOpens(WebViewAct.class, intent);
		WebViewAct act = Robolectric.buildActivity(WebViewAct.class, intent).setup().get();
		assertEquals("版本信息", ((TextView) act.findViewById(R.id.top_bar_titleTv)).getText().toString());
		String url = shadowOf((WebView) act.findViewById(R.id.activity_wev_view_wv)).getLastLoadedUrl();
		assertEquals("http://www.shop.example/About/AppVersion?DeviceType=Android&VersionName=1.0", url);
		assertTrue(page(url).contains("当前版本：V1.0"));
	}

	@Test
	public void version_newerOne_showsTheHints_andAPackageNotSignedLikeTheAppIsRefused() throws Exception {
		JSONObject version = StartSupport.backend("ApiConfig/GetAppVersion", new JSONObject());
		// The backend's update description holds the hint lines separated by '|'; the first three
		// appear in the dialog in order.
		String[] hints = version.getString("UpdateDescription").split("\\|");
		openMine(true);
		assertNull(tap(R.id.mine_fragment_item10));
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_fragment_update).getVisibility());
		Dialog dialog = dialog();
		assertEquals(hints[0], text(dialog, R.id.dialog_update_line1));
		assertEquals(hints[1], text(dialog, R.id.dialog_update_line2));
		assertEquals(hints[2], text(dialog, R.id.dialog_update_line3));

		// Watches the download folder while the app fetches and checks the package.
		File dir = SphApplication.getInstance().getExternalFilesDir("download");
		Set<String> seen = Collections.synchronizedSet(new HashSet<>());
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		// The watcher polls the folder without pause, so every file name that exists even briefly
		// is recorded in a thread-safe set.
		Thread watcher = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				String[] names = dir.list();
				if (names != null) {
					Collections.addAll(seen, names);
				}
			}
		});
		watcher.start();
		dialog.findViewById(R.id.dialog_update_btn).performClick();
		assertEquals("程序正在后台下载", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// Threads not running before the tap and named with the default "Thread-" prefix are taken
		// as the download work; each is joined for at most 30 seconds.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t != watcher && t.getName().startsWith("Thread-")) {
				t.join(30000);
			}
		}
		watcher.interrupt();
		watcher.join();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one package name matching NEW, digits and .apk was seen. It is gone afterwards
		// and no install screen was started, so the downloaded package was deleted rather than
		// offered.
		assertEquals(1, seen.size());
		assertTrue(seen.iterator().next().matches("NEW\\d+\\.apk"));
		assertEquals(0, dir.list().length);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
