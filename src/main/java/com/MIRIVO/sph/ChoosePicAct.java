/*
 * Lets the user choose up to totalChoosePicCount pictures from the device's image store or the
 * camera, then returns their paths under "KEY_IMGLIST". A worker thread reads MediaStore into one
 * bean per folder with its image count, and the handler then adds a ChooseFragment on the main
 * thread and dismisses the progress dialog. The selection is kept three ways: the ordered static
 * imgPathes, the static SELECT_MAP of marked paths, and a horizontal strip with one cell per path
 * in the same order. bottomLayoutAddView keeps these in step. Camera shots go through a preview
 * screen, and the viewer screen sends back the kept list, which rebuilds the whole selection.
 */
package com.MIRIVO.sph;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.ChooseCellAdapter;
import com.MIRIVO.sph.bean.ChoosePicBean;
import com.MIRIVO.sph.fragment.ChooseFragment;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.CompressImgUtils;
import com.MIRIVO.sph.util.FileUtils;
import com.MIRIVO.sph.util.SToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChoosePicAct extends BaseActivity implements View.OnClickListener {
	private Button okBtn, backBtn;
	private ImageButton cameraBtn;
	private LinearLayout layout;
	private HashSet<ChoosePicBean> choosePicSet = null;
	private ArrayList<ChoosePicBean> choosePicList = null;
	/**
	 * Ordered chosen paths; strip child i shows imgPathes.get(i). Created in init, so nothing may
	 * call bottomLayoutAddView before init runs.
	 */
	public static ArrayList<String> imgPathes = null;
	/**
	 * Only the value true is ever stored; what matters is whether a path is a key. It is cleared
	 * and set to null in onDestroy.
	 */
	public static Map<String, Boolean> SELECT_MAP;
	/**
	 * Request codes for the camera, the camera preview and the picture viewer, told apart in
	 * onActivityResult.
	 */
	private final int TAKE_PICTURE = 291, PRE_PICTURE = 292, FLAG_SCAN = 293;
	/**
	 * Kept across the camera round trip, because the result path is rebuilt from it rather than
	 * read from the returned Intent.
	 */
	private String cameraFileName = null;
	private ImageView iv;
	private TextView tv;
	public static ChoosePicAct INSTANCE = null;
	public int totalChoosePicCount = 9/* 外界设置的 （默认：9）最多选择的图片的张数 */;
	private String doneBtnTxt;// 外界设置的完成按钮的文字
	private HorizontalScrollView hsv;
	public ChooseCellAdapter gridAdapter;// 当前显示的图片格子的adapter
	private ProgressDialog pd;

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.choose_title_back:
			// The back label doubles as state: the top-level text means the folder list is
			// showing, and any other text means a folder is open, so back only goes one step.
			if (backBtn.getText().equals("  选择图片")) {
				back();
			} else {
				backStep();
			}
			break;
		case R.id.choose_title_camera:
			takePhoto();
			break;
		case R.id.choose_OkBtn:
			intent = new Intent();
			// Returns the live list itself; the order is the order of selection.
			intent.putStringArrayListExtra("KEY_IMGLIST", imgPathes);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.activity_start_out_anim,
					R.anim.activity_exit_out_anim);
			break;

		default:
			break;
		}
	}

	public void takePhoto() {
		String dirPath = FileUtils.getDir("camera");
		// A null directory stops here with a toast, and the camera is not launched.
		if (dirPath == null) {// 判断是否有SD卡
			SToast.showToast("SD卡不存在，请插入SD卡后重试", this);
		} else {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 调用系统相机，并把相机图片保存的文件路径作为intent的参数，这样就可以将拍照的图片保存到该路径中
			cameraFileName = getFileName();
			// The camera writes straight to this file, so onActivityResult rebuilds the same path
			// from the directory and cameraFileName.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile((new File(dirPath, cameraFileName))));
			startActivityForResult(intent, TAKE_PICTURE);
			overridePendingTransition(R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAKE_PICTURE) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, CameraPreviewAct.class);
				intent.putExtra("KEY_CAMERA_PATH", FileUtils.getDir("camera")
						+ "/" + cameraFileName);
				startActivityForResult(intent, PRE_PICTURE);
				overridePendingTransition(R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
			} else if (resultCode != RESULT_CANCELED) {
				SToast.showToast("SD卡不存在，请插入SD卡后重试", this);
			}
		} else if (requestCode == PRE_PICTURE) {
			if (resultCode == RESULT_OK) {
				String imgPath = FileUtils.getDir("camera") + "/"
						+ cameraFileName;
				// Appends the shot at the end of the strip. If the selection is full, this shakes
				// and toasts instead.
				bottomLayoutAddView(null, imgPath, imgPathes.size(), null);
			}
		} else if (requestCode == FLAG_SCAN) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					List<String> keptPathes = data
							.getStringArrayListExtra("KEY_IMGLIST");
					// Rebuilds everything from the kept list: for each path it marks SELECT_MAP
					// first, then appends it. For example, keeping [a, c] out of [a, b, c] leaves
					// a strip of a then c. A null data Intent leaves the selection unchanged.
					imgPathes.clear();
					SELECT_MAP.clear();
					layout.removeAllViews();
					if (keptPathes != null) {
						for (int i = 0; i < keptPathes.size(); i++) {
							SELECT_MAP.put(keptPathes.get(i), true);
							bottomLayoutAddView(null, keptPathes.get(i),
									imgPathes.size(), null);
						}
					}
				}
			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled viewer empties the strip, the path list and the grid's marks. The size
				// check below is then always true, so the placeholder shows and the count resets to
				// the full total.
				imgPathes.clear();
				SELECT_MAP.clear();
				layout.removeAllViews();
				if (null != gridAdapter) {
					gridAdapter.notifyDataSetChanged();
				}
				if (imgPathes.size() == 0) {
					iv.setVisibility(View.VISIBLE);
				}
				tv.setText("您还可以选择" + (totalChoosePicCount - imgPathes.size()) + "张图片");// 如果照片的数量是0，也同步文字
			}
		}

	}

	private String getFileName() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		// The name is "img" plus a 14-digit timestamp to the second plus ".jpg".
		String fileName = formatter.format(new Date(System.currentTimeMillis()));
		cameraFileName = "img" + fileName + ".jpg";
		return cameraFileName;
	}

	public void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						null, null, null, null);
				// Starting one row past the end and calling moveToPrevious walks the rows from
				// last to first. An empty cursor runs the loop zero times.
				cursor.moveToPosition(cursor.getCount());
				while (cursor.moveToPrevious()) {
					// One bean is made per image row with a count of 0. The set removes duplicates
					// only as far as ChoosePicBean's equals and hashCode allow.
					choosePicSet.add(new ChoosePicBean(cursor.getString(cursor
							.getColumnIndex("bucket_display_name")), cursor
							.getString(cursor
							.getColumnIndex("_data")), 0));
				}
				cursor.close();
				Iterator<ChoosePicBean> iterator = choosePicSet.iterator();
				choosePicList = new ArrayList<ChoosePicBean>();
				while (iterator.hasNext()) {
					ChoosePicBean bean = iterator.next();
					// A second query per bean counts the rows whose bucket name equals the bean's
					// folder name; that number becomes the bean's count.
					Cursor folderCursor = getContentResolver()
							.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									null,
									MediaStore.Images.Media.BUCKET_DISPLAY_NAME
											+ "=?",
									new String[] { bean.getDirName() }, null);
					bean.setCount(folderCursor.getCount());
					choosePicList.add(bean);
					folderCursor.close();
				}
				choosePicSet = null;
				// Views must not be touched from this worker thread, so an empty message hands the
				// finished list to the main-thread handler.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// Tagged "fragment" so that backStep can find it and show it again.
			// commitAllowingStateLoss still commits if the message arrives after state has been
			// saved.
			ChooseFragment fragment = new ChooseFragment(choosePicList);
			fragmentTransaction.add(R.id.choose_layout, fragment, "fragment");
			fragmentTransaction.commitAllowingStateLoss();
			pd.dismiss();
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (pd != null) {
			pd.dismiss();
		}
		// The map is static, so any other holder of SELECT_MAP sees null after this.
		SELECT_MAP.clear();
		SELECT_MAP = null;
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		// Uses the same label check as onClick. Only at top level does it stop ImageLoader and
		// leave.
		if (backBtn.getText().equals("  选择图片")) {
			ImageLoader.getInstance().stop();
			super.onBackPressed();
		} else {
			backStep();
		}
	}

	/**
	 * Takes the folder's pictures away, shows the fragment tagged "fragment" again and restores the
	 * label that onClick and onBackPressed treat as top level.
	 */
	public void backStep() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment fragment = fragmentManager.findFragmentByTag("fragment");// 获得Fragment
		fragmentTransaction.show(fragment);
		fragmentTransaction.setCustomAnimations(
				R.anim.activity_start_out_anim, R.anim.activity_exit_out_anim);
		fragmentTransaction.remove(fragmentManager.findFragmentById(R.id.choose_layout));
		fragmentTransaction.commit();
		backBtn.setText("  选择图片");
	}

	/**
	 * Toggles imgPath in the selection. bmp is an optional ready thumbnail; position is the strip
	 * index, and every caller here passes imgPathes.size(), so cells are appended. A non-null
	 * adapter also toggles SELECT_MAP and becomes gridAdapter; callers that pass null must mark
	 * SELECT_MAP themselves. The check passes when there is room, or when the path is already
	 * marked, so a full selection can still be undone. For example, with a total of 9 and 9
	 * chosen, tapping a new path shakes and toasts, while tapping a chosen one drops it and shows
	 * 1 left.
	 */
	public void bottomLayoutAddView(Bitmap bmp, String imgPath, int position,
			final ChooseCellAdapter adapter) {
		if (imgPathes.size() < totalChoosePicCount
				|| SELECT_MAP.containsKey(imgPath)/*
													 * 已选择的图片的长度小于外界设定的图片可选择数量或者已经包含当前
													 * 图片 , 选中时点击取消
													 */) {
			if (null != adapter) {
				gridAdapter = adapter;
				if (SELECT_MAP.containsKey(imgPath)) {
					SELECT_MAP.remove(imgPath);
				} else {
					SELECT_MAP.put(imgPath, true);
				}
			}
			if (null == adapter && null != gridAdapter) {
				gridAdapter.notifyDataSetChanged();
			} else if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
			// A path already chosen is removed instead of added, so a path that arrives twice
			// cancels itself out. Returning right after the removal keeps the for-each loop from
			// going on over a changed list.
			for (String chosenPath : imgPathes) {
				if (imgPath.equals(chosenPath)) {
					// Strip index equals list index because cells are appended in list order.
					layout.removeViewAt(imgPathes.indexOf(chosenPath));
					imgPathes.remove(chosenPath);
					if (imgPathes.size() == 0) {
						iv.setVisibility(View.VISIBLE);
					}
					tv.setText("您还可以选择" + (totalChoosePicCount - imgPathes.size()) + "张图片");
					return;
				}
			}
			final View bottomView = LayoutInflater.from(this).inflate(
					R.layout.choose_bottom_cell, null);
			ImageView bottomIv = (ImageView) bottomView
					.findViewById(R.id.sw_choose_bottom_cell_iv);
			ImageButton bottomBtn = (ImageButton) bottomView
					.findViewById(R.id.sw_choose_bottom_cell_btn);
			// The path counts toward the limit even when no bitmap can be decoded.
			imgPathes.add(imgPath);
			tv.setText("您还可以选择" + (totalChoosePicCount - imgPathes.size()) + "张图片");
			iv.setVisibility(View.GONE);
			if (bmp == null) {
				bmp = CompressImgUtils.getCompressBitmap(imgPath, 200, true);
			}
			// The cell's delete button removes by path, not index, so it stays right after earlier
			// cells are gone. It refreshes gridAdapter in preference to the adapter captured here.
			bottomBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imgPathes.remove(imgPath);
					layout.removeView(bottomView);
					if (SELECT_MAP.containsKey(imgPath)) {
						SELECT_MAP.remove(imgPath);
					}
					if (null != gridAdapter) {
						gridAdapter.notifyDataSetChanged();
					} else if (null != adapter) {
						adapter.notifyDataSetChanged();
					}
					if (imgPathes.size() == 0) {
						iv.setVisibility(View.VISIBLE);
					}
					tv.setText("您还可以选择"
							+ (totalChoosePicCount - imgPathes.size()) + "张图片");
				}
			});
			// Only a decoded bitmap gets a thumbnail and opens the viewer. Every counted path gets
			// its cell, so strip children follow imgPathes order.
			if (bmp != null) {
				bottomIv.setImageBitmap(bmp);
				bottomIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChoosePicAct.this,
								ScanPicAct.class);
						// The viewer gets the whole list and this path's current index, and its
						// result comes back under FLAG_SCAN.
						intent.putExtra("KEY_IMGLIST", imgPathes);
						intent.putExtra("isEdit", true);
						intent.putExtra("position", imgPathes.indexOf(imgPath));// 点击时获取当前选中图片在total中的位置
						startActivityForResult(intent, FLAG_SCAN);
						overridePendingTransition(R.anim.activity_start_int_anim,
								R.anim.activity_start_out_anim);
					}
				});
			}
			layout.addView(bottomView, position);
			// Posted so the scroll happens after the new child has been laid out.
			hsv.post(new Runnable() {

				@Override
				public void run() {
					/*
					 * 将hsv移动到最右端
					 */
					hsv.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			});
		} else {
			// Full selection: the count text shakes and a toast names the limit.
			tv.startAnimation(shakeAnimation(2));
			SToast.showToast("上传照片已满" + totalChoosePicCount + "张", this);
		}
	}

	private Animation shakeAnimation(int cycles) {
		// Moves 20 px to the right and back; CycleInterpolator repeats this cycles times within
		// the 300 ms.
		Animation animation = new TranslateAnimation(0, 20, 0, 0);
		animation.setInterpolator(new CycleInterpolator(cycles));// 设定震动次数
		animation.setDuration(300);
		return animation;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.choose_pic_main);
		ExitAppUtils.getInstance().addActivity(this);
		INSTANCE = this;
		ImageLoader.getInstance().clearMemoryCache();// 这里会等底部图片变化的时候再去展示， 所以先将内存先清理
	}

	@Override
	protected void findView() {

	}

	@Override
	protected void init() {
		// SELECT_MAP and imgPathes are recreated here, so each opening starts with an empty
		// selection before the presets are added.
		SELECT_MAP = new HashMap<String, Boolean>();
		choosePicSet = new HashSet<ChoosePicBean>();
		List<String> presetPathes = getIntent().getStringArrayListExtra(
				"KEY_IMGLIST");
		// The caller may set the limit with "totalCount"; otherwise it stays 9.
		totalChoosePicCount = getIntent().getIntExtra("totalCount",
				totalChoosePicCount/* 外界没有设置 获取的默认值 9 */);
		doneBtnTxt = getIntent().getStringExtra("doneBtnTxt");
		imgPathes = new ArrayList<String>();
		okBtn = (Button) findViewById(R.id.choose_OkBtn);
		if (null != doneBtnTxt && !doneBtnTxt.equals("")) {
			okBtn.setText(doneBtnTxt);
		}
		backBtn = (Button) findViewById(R.id.choose_title_back);
		cameraBtn = (ImageButton) findViewById(R.id.choose_title_camera);
		layout = (LinearLayout) findViewById(R.id.choose_bottom_layout);
		iv = (ImageView) findViewById(R.id.choose_bottom_iv);
		tv = (TextView) findViewById(R.id.choose_tv);
		hsv = (HorizontalScrollView) findViewById(R.id.choose_pic_hsv);
		okBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
		// Preset paths are marked and then appended in order, and bottomLayoutAddView sets the
		// count text. With no presets the text is set here.
		if (null != presetPathes && presetPathes.size() > 0) {
			/*
			 * 支持外界给一个传进来选中的图片
			 */
			for (int i = 0; i < presetPathes.size(); i++) {
				SELECT_MAP.put(presetPathes.get(i), true);
				bottomLayoutAddView(null, presetPathes.get(i), imgPathes.size(), null);
			}
		}else{
			tv.setText("您还可以选择" + totalChoosePicCount + "张图片");// 如果照片的数量是0，默认底下文字
		}
		// Not cancelable; it stays up until the handler has added the folder fragment.
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后...");
		pd.setCancelable(false);
		pd.show();
		/*
		 * 开启线程加载
		 */
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
