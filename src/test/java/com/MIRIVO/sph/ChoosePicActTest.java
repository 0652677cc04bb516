/*
 * Robolectric tests of choosing pictures for the publish screen. A fake media provider, registered
 * under the "media" authority before each test, answers queries from a static row list that
 * picture() fills with real PNG files. Its call hook records the path the camera will write to.
 * Helpers open the picker, open a folder by its label and tap cells, idling the main looper so
 * posted updates land. The tests drive the folder grid, the strip of chosen pictures, the viewer,
 * the camera and its preview, and they feed each screen's result back by hand with receiveResult.
 */
package com.MIRIVO.sph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sph.util.PreferenceUtils;

/**
 * Pictures from the device's media store (rows this test puts there) and from the
 * camera, through ChoosePicAct, ScanPicAct and CameraPreviewAct, into the publish screen's grid.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoosePicActTest {

	/** The media store: one row (folder, path) per picture, queried by bucket name as the picker does. */
	public static class Media extends ContentProvider {
		/**
		 * Rows are static, so every query from any screen sees the same pictures; setUp replaces
		 * the list before each test.
		 */
		static List<String[]> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each row is stored folder first, then path, while the cursor's columns put the path
			// (_data) first, so the values are swapped when added.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data", "bucket_display_name" });
			for (String[] row : rows) {
				// A query with no selection returns every picture, which is how folders are
				// counted. Otherwise only rows whose folder equals the first selection argument
				// are returned, and other selection text is ignored.
				if (selection == null || row[0].equals(args[0])) {
					cursor.addRow(new Object[] { row[1], row[0] });
				}
			}
			return cursor;
		}

		/** The camera's output file, scanned in before the shot as the platform does for a file uri. */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Keeps the requested path so the test can write the camera's picture there. The reply
			// is a fixed image uri under EXTRA_STREAM.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99"));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// External storage is reported mounted, and the user is signed in as customer "1".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceUtils.setLoginStatus(RuntimeEnvironment.getApplication(), true);
		PreferenceUtils.setCustomerID(RuntimeEnvironment.getApplication(), "1");
		// MediaStore's authority is "media", so image queries from the app reach this provider.
		Robolectric.setupContentProvider(Media.class, "media");
		Media.rows = new ArrayList<>();
	}

	/** Puts a picture file of the given folder into the media store. */
	static String picture(String folder, String name) throws Exception {
		// Each folder name gets its own directory under the app's external files, and the picture
		// is a real PNG so it can be decoded.
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(folder), name);
		ReleaseSecondHandActTest.png(file);
		Media.rows.add(new String[] { folder, file.getAbsolutePath() });
		return file.getAbsolutePath();
	}

	/**
	 * Collects the texts of visible TextViews depth first. A hidden ViewGroup is skipped with all
	 * its children, so texts under it never count.
	 */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** Opens the picker as the publish screen's add cell does and waits for the folder grid. */
	static ChoosePicAct openPicker(Intent intent) {
		// setup takes the activity through create, start and resume; the wait ends once the folder
		// grid has at least one tile.
		ChoosePicAct choose = Robolectric.buildActivity(ChoosePicAct.class, intent).setup().get();
		TestSupport.await(() -> {
			GridView gv = choose.findViewById(R.id.choose_fragment_Gv);
			return gv != null && gv.getChildCount() > 0;
		});
		return choose;
	}

	/** Taps the folder with this name and waits for its pictures. */
	static GridView openFolder(ChoosePicAct choose, String folder) {
		GridView gv = choose.findViewById(R.id.choose_fragment_Gv);
		// Taps every tile whose texts include exactly this folder name, then waits until the
		// second grid, the folder's pictures, has cells.
		for (int i = 0; i < gv.getChildCount(); i++) {
			if (texts(gv.getChildAt(i)).contains(folder)) {
				gv.performItemClick(gv.getChildAt(i), i, i);
			}
		}
		TestSupport.await(() -> {
			GridView cells = choose.findViewById(R.id.choose_fragment2_Gv);
			return cells != null && cells.getChildCount() > 0;
		});
		return choose.findViewById(R.id.choose_fragment2_Gv);
	}

	static void tap(GridView cells, int position) {
		cells.getChildAt(position).findViewById(R.id.choose_fragment2_cell_iv).performClick();
		// Idling the main looper runs the updates the click posted, so the strip and marks are
		// current when the caller checks them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void picturesFromFoldersAndCameraReachThePublishGrid() throws Exception {
		picture("Camera", "a.png");
		picture("Camera", "b.png");
		picture("Camera", "c.png");
		picture("Screenshots", "s.png");
		ReleaseSecondHandAct release = ReleaseSecondHandActTest.open();
		GridView picGv = release.findViewById(R.id.release_secondhand_new_picGv);
		// The last cell of the publish grid is the add cell, and tapping it starts the picker for
		// a result.
		picGv.performItemClick(null, picGv.getAdapter().getCount() - 1, 0);
		Intent pick = shadowOf(release).getNextStartedActivityForResult().intent;
		assertEquals(ChoosePicAct.class.getName(), pick.getComponent().getClassName());

		ChoosePicAct choose = openPicker(pick);
		List<String> folders = texts(choose.findViewById(R.id.choose_fragment_Gv));
		// A folder tile shows its name and its picture count, 3 for Camera.
		assertTrue(folders.toString(), folders.contains("Camera") && folders.contains("3"));
		assertTrue(folders.toString(), folders.contains("Screenshots"));
		GridView cells = openFolder(choose, "Camera");
		assertEquals("  Camera", ((TextView) choose.findViewById(R.id.choose_title_back)).getText().toString());
		assertEquals(3, cells.getChildCount());
		for (int i = 0; i < 3; i++) {
			tap(cells, i);
		}
		LinearLayout strip = choose.findViewById(R.id.choose_bottom_layout);
		assertEquals(3, strip.getChildCount());
		// The limit is nine pictures, so three chosen leaves 9 - 3 = 6.
		assertEquals("您还可以选择6张图片", ((TextView) choose.findViewById(R.id.choose_tv)).getText().toString());
		assertEquals(View.VISIBLE, cells.getChildAt(0).findViewById(R.id.choose_fragment2_select_iv).getVisibility());

		// one picture full screen, then back: all three stay
		strip.getChildAt(1).findViewById(R.id.sw_choose_bottom_cell_iv).performClick();
		Intent scanIntent = shadowOf(choose).getNextStartedActivityForResult().intent;
		ScanPicAct scan = Robolectric.buildActivity(ScanPicAct.class, scanIntent).setup().get();
		// The title reads position over total: the second thumbnail of three gives "2/3".
		assertEquals("2/3", ((TextView) scan.findViewById(R.id.top_bar_titleTv)).getText().toString());
		scan.findViewById(R.id.top_bar_backBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		// The viewer's result is handed back by hand; the strip keeps all three.
		shadowOf(choose).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		assertEquals(3, strip.getChildCount());

		// the first one out with its ×: the next one's thumbnail opens as the first of two
		strip.getChildAt(0).findViewById(R.id.sw_choose_bottom_cell_btn).performClick();
		strip.getChildAt(0).findViewById(R.id.sw_choose_bottom_cell_iv).performClick();
		scanIntent = shadowOf(choose).getNextStartedActivityForResult().intent;
		scan = Robolectric.buildActivity(ScanPicAct.class, scanIntent).setup().get();
		assertEquals("1/2", ((TextView) scan.findViewById(R.id.top_bar_titleTv)).getText().toString());

		// back to the folder list, and a picture from another folder
		choose.findViewById(R.id.choose_title_back).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("  选择图片", ((TextView) choose.findViewById(R.id.choose_title_back)).getText().toString());
		// Going back removes the folder's picture grid from the view tree and shows the folder
		// grid again.
		assertEquals(null, choose.findViewById(R.id.choose_fragment2_Gv));
		assertTrue(choose.findViewById(R.id.choose_fragment_Gv).isShown());
		tap(openFolder(choose, "Screenshots"), 0);
		// Two pictures left plus one from Screenshots make three: the choice survives the change
		// of folder.
		assertEquals(3, strip.getChildCount());

		// a photo from the camera, confirmed in the preview
		choose.findViewById(R.id.choose_title_camera).performClick();
		Intent camera = shadowOf(choose).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertTrue(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
		// The camera's file exists only once the test writes it; the picker's later read of that
		// path depends on it.
		ReleaseSecondHandActTest.png(new File(Media.scanned));
		// Data is null because the photo goes to the EXTRA_OUTPUT path, not into the result
		// intent.
		shadowOf(choose).receiveResult(camera, Activity.RESULT_OK, null);
		Intent previewIntent = shadowOf(choose).getNextStartedActivityForResult().intent;
		CameraPreviewAct preview = Robolectric.buildActivity(CameraPreviewAct.class, previewIntent).setup().get();
		preview.findViewById(R.id.camerapre_okBtn).performClick();
		shadowOf(choose).receiveResult(previewIntent, shadowOf(preview).getResultCode(), null);
		assertEquals(4, strip.getChildCount());

		choose.findViewById(R.id.choose_OkBtn).performClick();
		ArrayList<String> chosen = shadowOf(choose).getResultIntent().getStringArrayListExtra("KEY_IMGLIST");
		assertEquals(4, chosen.size());
		// The camera photo comes last, after the three chosen in the grids, and under the path the
		// provider recorded.
		assertEquals(Media.scanned, chosen.get(3));
		shadowOf(release).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Four pictures plus the add cell make five entries in the publish grid.
		assertEquals(5, picGv.getAdapter().getCount());
		assertEquals(5, picGv.getChildCount());
	}

	@Test
	public void takesNineAtMost() throws Exception {
		// Ten pictures, one more than the limit of nine.
		for (int i = 0; i < 10; i++) {
			picture("Camera", "p" + i + ".png");
		}
		ChoosePicAct choose = openPicker(new Intent(RuntimeEnvironment.getApplication(), ChoosePicAct.class));
		GridView cells = openFolder(choose, "Camera");
		for (int i = 0; i < 10; i++) {
			tap(cells, i);
		}
		assertEquals(9, ((LinearLayout) choose.findViewById(R.id.choose_bottom_layout)).getChildCount());
		assertEquals("上传照片已满9张", ShadowToast.getTextOfLatestToast());
		// The tenth tap is refused with the toast, and its cell stays unmarked.
		assertEquals(View.INVISIBLE, cells.getChildAt(9).findViewById(R.id.choose_fragment2_select_iv).getVisibility());
		// a second tap on a chosen picture takes it out again
		tap(cells, 0);
		// Taking one out leaves 8, so 9 - 8 = 1 more may be chosen.
		assertEquals(8, ((LinearLayout) choose.findViewById(R.id.choose_bottom_layout)).getChildCount());
		assertEquals("您还可以选择1张图片", ((TextView) choose.findViewById(R.id.choose_tv)).getText().toString());
	}

	/**
	 * Returns the visibility of the selection mark on the grid cell at this position.
	 */
	static int mark(GridView cells, int position) {
		return cells.getChildAt(position).findViewById(R.id.choose_fragment2_select_iv).getVisibility();
	}

	@Test
	public void stripAndGridMarksStayInStep() throws Exception {
		String a = picture("Camera", "a.png");
		File bad = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Camera"), "b.png");
		// Text bytes under a .png name; with invalid image data disallowed, this file does not
		// decode as a bitmap.
		Files.write(bad.toPath(), "not a picture".getBytes());
		Media.rows.add(new String[] { "Camera", bad.getAbsolutePath() });
		picture("Camera", "c.png");
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Picture a starts out chosen, as if the publish screen already had it, and is passed in
		// through KEY_IMGLIST.
		ArrayList<String> preset = new ArrayList<>(List.of(a));
		ChoosePicAct choose = openPicker(new Intent(RuntimeEnvironment.getApplication(), ChoosePicAct.class)
				.putStringArrayListExtra("KEY_IMGLIST", preset));
		LinearLayout strip = choose.findViewById(R.id.choose_bottom_layout);
		GridView cells = openFolder(choose, "Camera"); // newest first: c, b, a

		// the picture the publish screen had, out with its ×: a tap in the grid chooses it again
		strip.getChildAt(0).findViewById(R.id.sw_choose_bottom_cell_btn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// a is at grid position 2, since the grid lists newest first (c, b, a); the strip's × also
		// clears its mark in the grid.
		assertEquals(View.INVISIBLE, mark(cells, 2));
		tap(cells, 2);
		assertEquals(View.VISIBLE, mark(cells, 2));
		// one that can't be read gets its cell too, and the next goes in after it
		tap(cells, 1);
		tap(cells, 0);
		assertEquals(3, strip.getChildCount());
		assertEquals("您还可以选择6张图片", ((TextView) choose.findViewById(R.id.choose_tv)).getText().toString());

		// all deleted in the viewer: no marks left, and a tap chooses again
		strip.getChildAt(0).findViewById(R.id.sw_choose_bottom_cell_iv).performClick();
		Intent scanIntent = shadowOf(choose).getNextStartedActivityForResult().intent;
		ScanPicAct scan = Robolectric.buildActivity(ScanPicAct.class, scanIntent).setup().get();
		for (int i = 0; i < 3; i++) {
			// Three deletes in the viewer remove every chosen picture.
			scan.findViewById(R.id.top_bar_rightTextBtn).performClick();
		}
		// The viewer's result is passed with a null intent, and the picker still clears the strip
		// and every mark.
		shadowOf(choose).receiveResult(scanIntent, shadowOf(scan).getResultCode(), null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, strip.getChildCount());
		assertEquals(View.INVISIBLE, mark(cells, 0));
		tap(cells, 0);
		assertEquals(View.VISIBLE, mark(cells, 0));
		assertEquals(1, strip.getChildCount());

		// the folder opened anew: the × clears the new grid's mark too
		choose.findViewById(R.id.choose_title_back).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Reopening the folder builds a new grid, and the × on the strip must reach that grid
		// rather than the one from before.
		cells = openFolder(choose, "Camera");
		strip.getChildAt(0).findViewById(R.id.sw_choose_bottom_cell_btn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, mark(cells, 0));
	}

	@Test
	public void turningTheScreenWhileAFolderLoads() throws Exception {
		picture("Camera", "a.png");
		ActivityController<ChoosePicAct> controller = Robolectric.buildActivity(ChoosePicAct.class,
				new Intent(RuntimeEnvironment.getApplication(), ChoosePicAct.class)).setup();
		ChoosePicAct choose = controller.get();
		TestSupport.await(() -> {
			GridView gv = choose.findViewById(R.id.choose_fragment_Gv);
			return gv != null && gv.getChildCount() > 0;
		});
		GridView folders = choose.findViewById(R.id.choose_fragment_Gv);
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		// runOneTask runs just the single posted task that puts up the folder's screen, so the
		// screen turns before the folder's pictures are shown.
		shadowOf(android.os.Looper.getMainLooper()).runOneTask(); // the folder's screen, its pictures not yet shown
		// recreate rebuilds the activity as a configuration change would, so the fragments are
		// restored onto a new instance.
		controller.recreate();
		ChoosePicAct turned = controller.get();
		// the folders come again on top, and the picker can still be left
		TestSupport.await(() -> {
			// The folder list must come back as the fragment tagged "fragment", with its grid
			// filled again.
			Fragment top = turned.getSupportFragmentManager().findFragmentByTag("fragment");
			return top != null && top.getView() != null
					&& ((GridView) top.getView().findViewById(R.id.choose_fragment_Gv)).getChildCount() > 0;
		});
		assertTrue(texts(turned.getSupportFragmentManager().findFragmentByTag("fragment").getView()).contains("Camera"));
		// Driving the rebuilt picker through pause, stop and destroy checks that it can be left
		// without failing.
		controller.pause().stop().destroy();
	}

	@Test
	public void viewerDeletesFromThePublishGrid() throws Exception {
		ArrayList<String> paths = new ArrayList<>();
		paths.add(picture("Camera", "x.png"));
		paths.add(picture("Camera", "y.png"));
		ReleaseSecondHandAct release = ReleaseSecondHandActTest.open();
		// Fills the publish grid with both pictures in order, x then y.
		ReleaseSecondHandActTest.pick(release, paths);
		GridView picGv = release.findViewById(R.id.release_secondhand_new_picGv);
		picGv.performItemClick(null, 1, 1);
		Intent intent = shadowOf(release).getNextStartedActivityForResult().intent;
		ScanPicAct scan = Robolectric.buildActivity(ScanPicAct.class, intent).setup().get();
		// Tapping publish cell 1 opens the viewer on the second of two, shown as "2/2".
		assertEquals("2/2", ((TextView) scan.findViewById(R.id.top_bar_titleTv)).getText().toString());
		scan.findViewById(R.id.top_bar_rightTextBtn).performClick();
		assertEquals("1/1", ((TextView) scan.findViewById(R.id.top_bar_titleTv)).getText().toString());
		scan.onBackPressed();
		shadowOf(release).receiveResult(intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		// One picture is left, and with the add cell the publish grid counts 2; the remaining
		// picture is x.
		assertEquals(2, picGv.getAdapter().getCount());
		assertEquals(paths.get(0), picGv.getAdapter().getItem(0));

		// deleting the last one leaves the grid empty
		picGv.performItemClick(null, 0, 0);
		intent = shadowOf(release).getNextStartedActivityForResult().intent;
		scan = Robolectric.buildActivity(ScanPicAct.class, intent).setup().get();
		scan.findViewById(R.id.top_bar_rightTextBtn).performClick();
		// Deleting the only picture finishes the viewer on its own, with no back press.
		assertTrue(scan.isFinishing());
		shadowOf(release).receiveResult(intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		// Only the add cell remains.
		assertEquals(1, picGv.getAdapter().getCount());
	}
}
