/*
 * Exercises the second-hand publish form under Robolectric against an HTTP backend replacement at
 * app.shop.example. The static helpers chain the flow: pictures() writes blank PNGs, open() waits
 * for the form, pick() answers the ChoosePicAct request with those paths, and grade() runs
 * QualityAct and hands its result back. post(), send() and published() call the backend directly
 * so the tests can check what it stored, and publish() posts a one-picture multipart form the way
 * ReleaseSecondThread does. The tests cover a full publish, each validation refusal in order, and
 * an upload that fails once storage is removed.
 */
package com.MIRIVO.sph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.util.PreferenceUtils;

/**
 * Publishing a second-hand item through ReleaseSecondHandAct and QualityAct to
 * Customer/GetCuOldDegree and Customer/AddCustomerPublish, and the form's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseSecondHandActTest {

	@Before
	public void setUp() {
		// External storage starts mounted in every test; the failed-upload test switches it to
		// removed later on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Customer "1" is signed in, the same customer published() queries afterwards.
		PreferenceUtils.setLoginStatus(RuntimeEnvironment.getApplication(), true);
		PreferenceUtils.setCustomerID(RuntimeEnvironment.getApplication(), "1");
	}

	static void png(File file) throws IOException {
		file.getParentFile().mkdirs();
		// A blank 48 by 36 RGB image is enough for a picture file; mkdirs creates the DCIM
		// directory on first use.
		ImageIO.write(new BufferedImage(48, 36, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	static ArrayList<String> pictures(int count) throws IOException {
		ArrayList<String> paths = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Files are named r0.png, r1.png and so on, so a later call overwrites the same files
			// instead of adding new ones.
			File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), "r" + i + ".png");
			png(file);
			paths.add(file.getAbsolutePath());
		}
		return paths;
	}

	/** The publish screen once its grades and options are loaded. */
	static ReleaseSecondHandAct open() {
		ReleaseSecondHandAct act = Robolectric.buildActivity(ReleaseSecondHandAct.class).setup().get();
		// Both conditions matter: the scroll view shows once the grades and options are loaded,
		// and pick() needs the grid's adapter.
		TestSupport.await(() -> act.findViewById(R.id.release_secondhand_new_sv).getVisibility() == View.VISIBLE
				&& ((GridView) act.findViewById(R.id.release_secondhand_new_picGv)).getAdapter() != null);
		return act;
	}

	/** The grid's add cell, answered by the picker with these pictures. */
	static void pick(ReleaseSecondHandAct act, ArrayList<String> paths) {
		GridView picGv = act.findViewById(R.id.release_secondhand_new_picGv);
		// The add cell is the grid's last item, so its position is count minus one; with no
		// pictures yet that is position 0.
		picGv.performItemClick(null, picGv.getAdapter().getCount() - 1, 0);
		Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(ChoosePicAct.class.getName(), intent.getComponent().getClassName());
		// The paths come back under KEY_IMGLIST as an OK result, and idling the main looper lets
		// the grid update before the caller goes on.
		shadowOf(act).receiveResult(intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("KEY_IMGLIST", paths));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses a grade in QualityAct; gives the grade list it showed. */
	static List<String> grade(ReleaseSecondHandAct act, int position) {
		act.findViewById(R.id.release_secondhand_new_qualityrela).performClick();
		Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
		// The quality row asks for a result, and QualityAct is built here from that same intent
		// instead of being started by Robolectric.
		QualityAct quality = Robolectric.buildActivity(QualityAct.class, intent).setup().get();
		ListView lv = quality.findViewById(R.id.activity_quality_lv);
		List<String> shown = ChoosePicActTest.texts(lv);
		lv.performItemClick(lv.getChildAt(position), position, position);
		// QualityAct's own result code and intent go back to the form, the same route a real
		// return takes.
		shadowOf(act).receiveResult(intent, shadowOf(quality).getResultCode(), shadowOf(quality).getResultIntent());
		return shown;
	}

	static void fill(ReleaseSecondHandAct act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/** An ApiKey of the backend replacement, called as the app calls it. */
	static JSONObject post(String apiKey, JSONObject request) throws Exception {
		return send(apiKey, "application/json", request.toString().getBytes(StandardCharsets.UTF_8));
	}

	static JSONObject send(String path, String type, byte[] body) throws Exception {
		// Each call opens a new connection; setDoOutput together with writing the body makes
		// HttpURLConnection send a POST.
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.shop.example/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(body);
		// Reading the input stream completes the request; the whole reply is parsed as one JSON
		// object, so a reply that is not JSON throws.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** A customer's items of a My releases tab, as the backend replacement holds them. */
	static JSONArray published(String customer, String state) throws Exception {
		// Only page 1 is read, so find() would miss an item that falls onto a later page.
		return post("Customer/GetProductPublish", new JSONObject().put("CustomerID", customer).put("StateID", state)
				.put("PageIndex", "1")).getJSONArray("PublishData");
	}

	/** The publish form as ReleaseSecondThread posts it, with one picture. */
	static void publish(String customer, String description) throws Exception {
		// The boundary is the literal b, and the picture part is the single byte x named 0.jpg;
		// parts are CRLF-separated and the form closes with --b--.
		StringBuilder form = new StringBuilder("--b\r\nContent-Disposition: form-data; name=\"0.jpg\"; filename=\"0.jpg\"\r\n\r\nx\r\n");
		String[] fields = { "CustomerID", customer, "Description", description, "OldDegreeID", "0", "PublishPrice", "100" };
		// fields holds name and value pairs, so the loop steps by two, making four text parts.
		for (int i = 0; i < fields.length; i += 2) {
			form.append("--b\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n");
		}
		form.append("--b--\r\n");
		assertTrue(send("Customer/AddCustomerPublish", "multipart/form-data; boundary=b", form.toString().getBytes(StandardCharsets.UTF_8))
				.getBoolean("Success"));
	}

	/**
	 * Gives the first item whose ProductTitle is exactly title, or null when none is, which
	 * assertNotNull in the caller turns into a failure.
	 */
	static JSONObject find(JSONArray items, String title) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("ProductTitle").equals(title)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void publishesWithPicturesAndGradeThenShowsMyReleases() throws Exception {
		ReleaseSecondHandAct act = open();
		List<String> shown = ChoosePicActTest.texts(act.findViewById(R.id.release_secondhand_new_sv));
		// The expert-grading notes must be among the form's texts before anything is entered.
		assertTrue(shown.toString(), shown.contains("专家免费鉴定成色") && shown.contains("成色以专家鉴定为准"));
		// the photo example first
		act.findViewById(R.id.top_bar_rightTextBtn).performClick();
		// The example dialog is the latest dialog, and its OK button must close it.
		Dialog example = ShadowDialog.getLatestDialog();
		example.findViewById(R.id.dialog_release_eg_main_okBtn).performClick();
		assertFalse(example.isShowing());
		// Four pictures is the least the form accepts, as the refusal test shows.
		pick(act, pictures(4));
		fill(act, R.id.release_secondhand_new_aboutGoodsE, "自用小米Note 64G，无拆修");
		// Picks entry 1 of QualityAct's five grades, after which the form's grade label reads 99新.
		List<String> grades = grade(act, 1);
		assertEquals(5, grades.size());
		assertEquals("全新\n未拆封或未激活，配件齐全", grades.get(0));
		assertEquals("99新", ((TextView) act.findViewById(R.id.release_secondhand_new_qualotyTv)).getText().toString());
		GridView fitting = act.findViewById(R.id.release_secondhand_new_fittingGv);
		assertEquals("充电器", ChoosePicActTest.texts(fitting.getChildAt(0)).get(0));
		// Selects the first accessory, 充电器, whose cell is the grid's first child.
		fitting.getChildAt(0).findViewById(R.id.fitting_item_linear).performClick();
		fill(act, R.id.release_secondhand_new_priceE, "1999");
		act.findViewById(R.id.release_secondhand_new_commitBtn).performClick();
		// The dialog with a left button appears only after the upload answers, so the backend is
		// checked after this wait.
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sph_btn_left) != null);

		// The stored title is the description up to its comma, 自用小米Note 64G.
		JSONObject item = find(published("1", "1"), "自用小米Note 64G");
		assertNotNull(item);
		// The stored item must have state "01", the typed price and all four pictures.
		assertEquals("01", item.getString("ProductStateID"));
		assertEquals("1999", item.getString("ProductPrice"));
		assertEquals(4, item.getJSONArray("ProductImage").length());

		Dialog done = ShadowDialog.getLatestDialog();
		// The done dialog's left button opens MyReleaseAct and finishes the form.
		done.findViewById(R.id.dialog_sph_btn_left).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(MyReleaseAct.class.getName(), next.getComponent().getClassName());
		assertTrue(act.isFinishing());
		MyReleaseAct mine = Robolectric.buildActivity(MyReleaseAct.class, next).setup().get();
		// MyReleaseAct built from that intent must list the new item once its pages load.
		TestSupport.await(() -> ChoosePicActTest.texts(mine.findViewById(R.id.activity_my_release_viewpager)).contains("自用小米Note 64G"));
	}

	@Test
	public void refusesAnIncompleteFormAndAsksToSignIn() throws Exception {
		// This count, compared at the end, proves that no refused attempt stored an item.
		int before = published("1", "1").length();
		ReleaseSecondHandAct act = open();
		View commit = act.findViewById(R.id.release_secondhand_new_commitBtn);
		commit.performClick();
		// Commit checks run in order: pictures, description, grade, price, then sign-in, and each
		// press stops at the first one that fails.
		assertEquals("请上传至少4张图片", ShadowToast.getTextOfLatestToast());
		pick(act, pictures(3));
		commit.performClick();
		// Three pictures are still too few.
		assertEquals("请上传至少4张图片", ShadowToast.getTextOfLatestToast());
		pick(act, pictures(4));
		commit.performClick();
		assertEquals("请描述一下您的宝贝", ShadowToast.getTextOfLatestToast());
		fill(act, R.id.release_secondhand_new_aboutGoodsE, "备用机");
		commit.performClick();
		assertEquals("请选择成色", ShadowToast.getTextOfLatestToast());
		grade(act, 0);
		commit.performClick();
		assertEquals("请填写期望售卖价格", ShadowToast.getTextOfLatestToast());
		fill(act, R.id.release_secondhand_new_priceE, "100");
		// Signing out after the form is complete makes the last commit open LoginActivity instead
		// of posting.
		PreferenceUtils.setLoginStatus(act, false);
		commit.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals(before, published("1", "1").length());
	}

	@Test
	public void aFailedUploadClosesTheLoadingDialog() throws Exception {
		ReleaseSecondHandAct act = open();
		ArrayList<String> paths = pictures(4);
		pick(act, paths);
		fill(act, R.id.release_secondhand_new_aboutGoodsE, "存储卡随后被取出");
		grade(act, 2);
		fill(act, R.id.release_secondhand_new_priceE, "300");
		// the card with the pictures is taken out
		assertTrue(new File(paths.get(3)).delete());
		// The deleted picture and the removed storage state are both in place before the commit
		// starts the upload.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		act.findViewById(R.id.release_secondhand_new_commitBtn).performClick();
		// The loading dialog is the latest dialog right after commit; it must close when the
		// upload fails, leaving a toast and the form still open.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		TestSupport.await(() -> !loading.isShowing());
		assertEquals("提交失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
	}
}
