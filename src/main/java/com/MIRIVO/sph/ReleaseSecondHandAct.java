/*
 * Screen for posting a second-hand item for sale: the user adds at least four photos, writes a
 * description, picks a condition grade and enters a price, may tick accessories and a service,
 * then submits. On start it asks the server, keyed by the stored customer ID, for the grade names
 * and for several pipe-separated strings that fill labels and the accessory grid. Photo picking,
 * photo preview and grade choice run in other activities, and their results come back through
 * onActivityResult to update imgList, the picture adapter and the grade label. Both server calls
 * report through onNetResult, which parses JSON into the shared success and errorMsg fields, and
 * then onNetComplete, which updates the screen from them and resets them. Leaving by the back key
 * or the top back button goes through a confirm dialog.
 */
package com.MIRIVO.sph;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.ChooseFittingAdapter;
import com.MIRIVO.sph.adapter.ReleasePicAdapter;
import com.MIRIVO.sph.bean.FittingBean;
import com.MIRIVO.sph.listener.FittingOnCliCkListener;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.net.ReleaseSecondThread;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.util.ViewUtils;
import com.MIRIVO.sph.widget.NestGridView;
import com.MIRIVO.sph.widget.NewPickTime;
import com.MIRIVO.sph.widget.SPHDialog;
import com.MIRIVO.sph.widget.dialog.ReleaseEgDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, grid-item and network-result listener, so one onClick switch serves the
 * page, the date picker buttons and the error layout, and both network flags land in the same two
 * callbacks.
 */
public class ReleaseSecondHandAct extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, OnNetResultListener {
	private RelativeLayout sevenLayout;
	private TextView sevenWarm;
	private Button psBtn; // 注意事项
	private NestGridView serviceGv; //服务
	private NestGridView picGv; // 相册
	private EditText toBuyerEt; // 想对买主说 即宝贝描述
	private TextView qualityTv,serviceTitle1,serviceTitle2,serviceTitle3,DeliverT1,DeliverT2,QualityT1,QualityT2; // 成色
	private RelativeLayout qualityBtn; // 选择成色
	private EditText priceEt; // 期望售卖价格
	private TextView serviceName; // 服务（杂项）
	private ImageView serviceCbox; // 是否选择服务（杂项）
	private Button commitBtn; // 提交
	private ReleasePicAdapter adapter;
	private ChooseFittingAdapter fittinAdapter ;
	private List<String> imgList; // 相册图片Url集合
	private List<FittingBean> serviceList;
	private FittingBean bean;
	private NetController mNetController;
	private SPHDialog dialog;
	private ImageButton rightBtn, backBtn; // 右边按钮
	private Button rightTextBtn; // 后边文字按钮
	private TextView titleTv; // 标题
	/**
	 * Set on the first pre-draw pass so the width calculation and adapter creation in
	 * getLayoutWidHei run only once, even though the listener stays attached.
	 */
	private boolean hasFatherMeasured = false;
	private int fatherWidth = 0;
	private int subWidth = 0;
	/**
	 * Width in pixels of one picture cell, a third of the screen width after margins; it is also
	 * saved to preferences and reused for the accessory grid.
	 */
	private int ivWidth;
	/**
	 * Request codes for startActivityForResult, each one more than the previous; the two network
	 * flags continue the sequence, so all five values differ and can share switches.
	 */
	private final int FLAG_TAKE_PIC = 0X123; // 相册
	private final int FLAG_SCAN_PIC = FLAG_TAKE_PIC + 1; // 放大
	private final int FLAG_SEL_QUALITY = FLAG_SCAN_PIC + 1; // 选择成色

	private final int NET_FLAG_DEGREE = FLAG_SEL_QUALITY + 1; // 请求成色
	private final int NET_FLAG_RELEASE = NET_FLAG_DEGREE + 1; // 发布二手

	/**
	 * Grade names in server order; the index chosen in QualityAct is both the key into this list
	 * and the value sent as the grade on submit.
	 */
	private ArrayList<String> degreeMap; // 成色

	/**
	 * Shared between onNetResult, which sets them from the JSON, and onNetComplete, which reads
	 * them and then puts success back to false and errorMsg back to null.
	 */
	private boolean success = false;
	private String errorMsg = null;

	private SPHDialog exitDialog;
	/**
	 * Service ID and title from the grade response; they go out with the release only while
	 * isCheckService is true, otherwise an empty title and ID "0" are sent.
	 */
	private String selectServiceID = null;
	private String selectServiceTitle = null;
	private String GratisServiceTitle=null;
	/**
	 * Pipe-separated label strings from the grade response, split in onNetComplete into the
	 * service title, delivery, grade and accessory views.
	 */
	private String ServiceTitle,Deliver,Quality,Accessories;
	private ReleaseEgDialog egDialog;
	private NewPickTime pickTimeDialog = null; // 购入时间

	private ScrollView sv;
	/**
	 * Index last returned by QualityAct, -1 until a grade is chosen.
	 */
	private int qualitySelPos = -1;
	private boolean isCheckService = false;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_release_secondhand_new);
		// Added to the app-wide activity list here and removed again in onDestroy.
		ExitAppUtils.getInstance().addActivity(this);
		// Created here, before init runs, because requestDegree at the end of init uses it.
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null) {
			// Cancels the controller's pending task and closes both dialogs so none stay attached
			// to the finished screen.
			mNetController.cancelTask();
		}
		if (dialog != null) {
			dialog.dismiss();
		}

		if (exitDialog != null) {
			exitDialog.dismiss();
		}
		// The picture adapter exists only after the first pre-draw pass in getLayoutWidHei.
		adapter.gcBitmap();
	}

	@Override
	protected void findView() {
		psBtn = (Button) findViewById(R.id.release_secondhand_new_psBtn);
		rightBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		rightTextBtn = (Button) findViewById(R.id.top_bar_rightTextBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		picGv = (NestGridView) findViewById(R.id.release_secondhand_new_picGv);
		toBuyerEt = (EditText) findViewById(R.id.release_secondhand_new_aboutGoodsE);
		qualityBtn = (RelativeLayout) findViewById(R.id.release_secondhand_new_qualityrela);
		qualityTv = (TextView) findViewById(R.id.release_secondhand_new_qualotyTv);
		priceEt = (EditText) findViewById(R.id.release_secondhand_new_priceE);
		serviceName = (TextView) findViewById(R.id.release_secondhand_new_serviceName);
		serviceCbox = (ImageView) findViewById(R.id.release_secondhand_new_serviceCbox);
		commitBtn = (Button) findViewById(R.id.release_secondhand_new_commitBtn);
		sevenWarm = (TextView) findViewById(R.id.release_secondhand_new_sevenWarmTv);
		sevenLayout = (RelativeLayout) findViewById(R.id.release_secondhand_new_serviceLayout);
		sv = (ScrollView) findViewById(R.id.release_secondhand_new_sv);
		serviceGv = (NestGridView) findViewById(R.id.release_secondhand_new_fittingGv);
		serviceTitle1 = (TextView) findViewById(R.id.release_secondhand_new_servicetitle1);
		serviceTitle2 = (TextView) findViewById(R.id.release_secondhand_new_servicetitle2);
		serviceTitle3 = (TextView) findViewById(R.id.release_secondhand_new_servicetitle3);
		DeliverT1 = (TextView) findViewById(R.id.release_secondhand_new_DeliverT1);
		DeliverT2 = (TextView) findViewById(R.id.release_secondhand_new_DeliverT2);
		QualityT1 = (TextView) findViewById(R.id.release_secondhand_new_QualityT1);
		QualityT2 = (TextView) findViewById(R.id.release_secondhand_new_QualityT2);

		// 加载失败
		netErrLayout = (RelativeLayout) findViewById(R.id.net_err);
		netErrIv = (ImageView) findViewById(R.id.net_err_imageView);
		netErrTv = (TextView) findViewById(R.id.net_err_textview);
		netErrLoadingIv = (ImageView) findViewById(R.id.net_err_iv);
	}

	@Override
	protected void init() {


		// The loading animation in the error layout starts at once and runs while the first grade
		// request is pending.
		AnimationDrawable animDrawable= ViewUtils.getAnimDrawable();
		netErrLoadingIv.setImageDrawable(animDrawable);
		animDrawable.start();

		rightBtn.setImageResource(R.drawable.detaile_talk);
		// The image button is hidden; the text button in its place opens the photo example dialog.
		rightBtn.setVisibility(View.GONE);
		rightTextBtn.setVisibility(View.VISIBLE);
		rightTextBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		titleTv.setText("发布闲置");
		picGv.setOnItemClickListener(this);
		psBtn.setOnClickListener(this); // 注意事项
		qualityBtn.setOnClickListener(this); // 成色选择
		commitBtn.setOnClickListener(this); // 提交
		netErrLayout.setOnClickListener(this);
		sevenLayout.setOnClickListener(this);
		// Created before the request so onNetComplete can append accessory entries to it.
		serviceList = new ArrayList<FittingBean>();

		getLayoutWidHei();
		requestDegree();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		// Builds the purchase date picker on the first tap and only reshows it afterwards.
		case R.id.activity_release_secondhand_buyTimeLayout:
			if (pickTimeDialog != null) {
				pickTimeDialog.show();
			} else {
				List<String> yearList = new ArrayList<String>();
				List<String> monList = new ArrayList<String>();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				String s = sdf.format(new Date(System.currentTimeMillis()));
				String[] timeArr = s.split("-");
				int curYear = Integer.valueOf(timeArr[0]);
				int curMon = Integer.valueOf(timeArr[1]);
				// A current year Y gives Y-1969 entries, from 1970 up to Y, which are then
				// reversed so the newest year comes first.
				int yearCount = curYear - 1969;
				for (int i = 0; i < yearCount; i++) {
					yearList.add(String.valueOf(i + 1970) + "年");
				}
				Collections.reverse(yearList);
				yearList.add(0, "");
				yearList.add("");
				// Only months up to the current one are listed whatever year is picked, e.g. a
				// current month of 3 gives 1月 to 3月 between the two empty entries.
				for (int i = 0; i < curMon; i++) {
					monList.add(String.valueOf(i + 1) + "月");
				}
				monList.add(0, "");
				monList.add("");
				pickTimeDialog = new NewPickTime(this, yearList, monList, true);
				// The picker's cancel and ok buttons are handled by this same onClick switch.
				pickTimeDialog.cancel.setOnClickListener(this);
				pickTimeDialog.ok.setOnClickListener(this);
				pickTimeDialog.titleTv.setText("请选择购入时间");
				pickTimeDialog.show();
			}
			break;

		case R.id.release_secondhand_new_commitBtn: // 提交发布

			// Checks run in order and stop at the first failure: at least four photos, then
			// description, grade and price; a null list and a list of fewer than four get the same
			// message.
			if (imgList == null || imgList.size() <= 0) {
				SToast.showToast("请上传至少4张图片", this);
			} else {
				if (imgList.size() < 4) {
					SToast.showToast("请上传至少4张图片", this);
				} else if (TextUtils.isEmpty(toBuyerEt.getText().toString())) {
					SToast.showToast("请描述一下您的宝贝", this);
				} else if (TextUtils.isEmpty(qualityTv.getText().toString())) {
					SToast.showToast("请选择成色", this);
				} else if (TextUtils.isEmpty(priceEt.getText().toString())) {
					SToast.showToast("请填写期望售卖价格", this);
				} else {
					String timeUpStr = "";
					// A user who is not logged in is only sent to the login screen; nothing is
					// submitted, so the form must be sent again afterwards.
					if (!PreferenceUtils.isLogin(this)) {
						Intent loginIntent = new Intent(this,LoginActivity.class);
						startActivity(loginIntent);
						overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
					} else {
						StringBuffer buffer = new StringBuffer();
						// Joins selected accessory names with '|' and drops the last separator,
						// e.g. selected A and B give "A|B|" and then "A|B"; with none selected an
						// empty string is sent.
						for (FittingBean fitting : serviceList) {
							if (fitting.isSelected()) {
								buffer.append(fitting.getServiceName()+"|");
							}
						}
						if (buffer != null && buffer.length() > 1) {
							chooseAccessories = buffer.substring(0,buffer.lastIndexOf("|"));
						} else {
							chooseAccessories = "";
						}
						// Runs the upload on its own thread; the result comes back through
						// onNetResult and onNetComplete with NET_FLAG_RELEASE, which close the
						// loading dialog shown below.
						ReleaseSecondThread sendThread = new ReleaseSecondThread(this, NET_FLAG_RELEASE);
						sendThread.setOnNetResultListener(this);
						// The grade sent is the tag set in onActivityResult, the grade index as a
						// string, not the displayed name.
						sendThread.setParam(imgList, toBuyerEt.getText()
								.toString(), (String) qualityTv.getTag(),
								priceEt.getText().toString(), "2",
								timeUpStr,
								isCheckService ? selectServiceTitle : "", isCheckService ? selectServiceID : "0",chooseAccessories); 
						sendThread.start();
						ViewUtils.showLoadingDialog(this);
					}
				}
			}

			break;
		case R.id.release_secondhand_new_qualityrela: // 选择成色
				// Passes the grade list and qualitySelPos minus one, e.g. -2 before any choice and
				// 1 after index 2 was picked.
				Intent qualityIntent = new Intent(this,QualityAct.class);
				qualityIntent.putStringArrayListExtra("degreeMap", degreeMap);
				qualityIntent.putExtra("position", qualitySelPos-1);
				startActivityForResult(qualityIntent, FLAG_SEL_QUALITY);
				overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			break;
		case R.id.release_secondhand_new_serviceLayout:
			// Only flips the flag and the checkbox image; the service is read at submit time.
			if (isCheckService) {
				serviceCbox.setBackgroundResource(R.drawable.release_n1);
				isCheckService = false;
			} else {
				serviceCbox.setBackgroundResource(R.drawable.release_h1);
				isCheckService = true;
			}
			// 服务（杂项）选择
			break;
		case R.id.release_secondhand_new_psBtn: // 注意事项
			Intent psIntent = new Intent(this, WebViewAct.class);
			psIntent.putExtra("key_title", "注意事项");
			psIntent.putExtra("key_url", "http://shop.example/YHPage/Note.html");
			startActivity(psIntent);
			overridePendingTransition(R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
			break;
		// Retry: hides the error views and requests the grades again.
		case R.id.net_err: 
			netErrLayout.setVisibility(View.GONE);
			netErrIv.setVisibility(View.GONE);
			netErrTv.setVisibility(View.GONE);
			requestDegree();
			break;
		case R.id.picktime_new_cancel:
			if (pickTimeDialog != null) {
				pickTimeDialog.dismiss();
			}
			break;
		case R.id.picktime_new_ok:
			String dateTime = pickTimeDialog.getCurrentItem();
			dateTime = dateTime.replace("年", "/");
			dateTime.replace("月", "");
			if (pickTimeDialog != null) {
				pickTimeDialog.dismiss();
			}
			break;
		case R.id.top_bar_backBtn:
			// Leaving needs confirmation; only the right button calls back(), the left one just
			// dismisses the dialog. A new dialog replaces the field on every tap.
			exitDialog = new SPHDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();

				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					ReleaseSecondHandAct.this.back();
				}
			});
			exitDialog.setCancelable(true);
			exitDialog.setCanceledOnTouchOutside(false);
			exitDialog.setleftBtnText("取消");
			exitDialog.setrightBtnText("确定");

			exitDialog.setMessage("是否放弃提交");
			exitDialog.show();
			break;
		case R.id.top_bar_rightTextBtn: // 添加闲置图片示范
			// Logs an analytics event, then creates the example dialog on the first tap and only
			// reshows it later.
			MobclickAgent.onEvent(this, "release_secondhand_img_eg");
			if (egDialog == null) {
				egDialog = new ReleaseEgDialog(this,R.style.Theme_LoginWarmDialog);
				egDialog.showDialog(-1);
			} else {
				egDialog.show();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 请求成色
	 */
	private void requestDegree() {
		// This loading dialog is dismissed by onNetComplete for NET_FLAG_DEGREE.
		ViewUtils.showLoadingDialog(this);
		// The request body is a JSON object with a single CustomerID key whose value comes from
		// preferences.
		String[] keys = mNetController.getStrArr("CustomerID");
		String[] values = mNetController.getStrArr(PreferenceUtils
				.getCustomerID(this));
		try {
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet(
					"Customer/GetCuOldDegree", param, this,
					NET_FLAG_DEGREE);
		} catch (UnsupportedEncodingException e) {
			// If building the parameters throws, only the stack trace is printed and no request is
			// sent.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据屏幕宽度计算图片宽度
	 */
	private void getLayoutWidHei() {
		// Hooks the pre-draw pass so the size is worked out just before drawing; returning true
		// lets drawing go on.
		ViewTreeObserver vto = qualityBtn.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasFatherMeasured) {
					hasFatherMeasured = true;

					WindowManager wm = (WindowManager) ReleaseSecondHandAct.this
							.getSystemService(Context.WINDOW_SERVICE);

					// Uses the full display width, not a measured parent width.
					fatherWidth = wm.getDefaultDisplay().getWidth(); // 得到屏幕的宽度

					subWidth = 2 * CommonUtils.dp2px(
							ReleaseSecondHandAct.this, 10); // 两侧边距

					subWidth += 3 * CommonUtils.dp2px(
							ReleaseSecondHandAct.this, 5); // 图片间距

					if (hasFatherMeasured) {
						// Example: a 1080 px screen at 3 px per dp gives subWidth 2×30 + 3×15 =
						// 105 and ivWidth (1080 − 105) / 3 = 325, integer division dropping any
						// remainder.
						ivWidth = (fatherWidth - subWidth) / 3;
						PreferenceUtils.setIvWidth(ReleaseSecondHandAct.this, ivWidth);
						// imgList is still null here unless photos have already come back.
						adapter = new ReleasePicAdapter(imgList , ivWidth);
						picGv.setAdapter(adapter);
					}
				}
				return true;
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == FLAG_SEL_QUALITY) {
			if (data != null) {
				if (resultCode == RESULT_OK) {
					// The chosen index becomes the tag sent on submit, and the text shown is the
					// part of that grade's string before the first '|', e.g. "A|B" shows A.
					qualityTv.setTag(data.getIntExtra("selQuality", 1) + "");
					String degreeName[] = degreeMap.get(
							data.getIntExtra("selQuality", 1)).split("\\|");
					qualityTv.setText(degreeName[0]);
					
					//选中的position
					qualitySelPos = data.getIntExtra("selQuality", -1);
					
				}
			}
		} else if (requestCode == FLAG_TAKE_PIC) {
			if (resultCode == RESULT_OK && data != null) {
				// Replaces the list with the one the picker returns; the picker was started with
				// the current list.
				imgList = data.getStringArrayListExtra("KEY_IMGLIST");
				adapter.refresh(imgList);
			}
		} else if (requestCode == FLAG_SCAN_PIC) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					imgList = data
							.getStringArrayListExtra("KEY_IMGLIST");
					adapter.refresh(imgList);
				}
			} else if (resultCode == RESULT_CANCELED) {
				// Cancelling the preview clears every photo.
				imgList.clear();
				adapter.refresh(imgList);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// While fewer than nine photos are held, the last cell is the add button and opens the
		// picker; any other cell, and every cell at nine, opens the preview at that position with
		// editing on.
		if (adapter.getSize() < 9
				&& position == (adapter.getCount() - 1)) {
			// 不足9张时最后一项为添加按钮
			MobclickAgent.onEvent(this, "release_secondhand_upload");
			Intent picIntent = new Intent(this, ChoosePicAct.class);
			// The current photos are passed only when there are some, so otherwise the picker
			// starts empty.
			if (imgList != null && imgList.size() > 0) {
				picIntent.putStringArrayListExtra("KEY_IMGLIST",
						(ArrayList<String>) imgList);
			}
			startActivityForResult(picIntent, FLAG_TAKE_PIC);
			overridePendingTransition(R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
		} else {
			Intent scanPicIntent = new Intent(this, ScanPicAct.class);
			scanPicIntent.putStringArrayListExtra("KEY_IMGLIST", (ArrayList<String>) imgList);
			scanPicIntent.putExtra("position", position);
			scanPicIntent.putExtra("isEdit", true);
			startActivityForResult(scanPicIntent, FLAG_SCAN_PIC);
			overridePendingTransition(R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
		}

	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		JSONObject obj;
		JSONArray degreeArr;
		JSONObject degreeObj;
		switch (flag) {
		// On Success it collects grade names and the service and label strings; on failure it
		// keeps ErrorMessage if present. A missing Success key leaves success as it was.
		case NET_FLAG_DEGREE:
			try {
				obj = new JSONObject(jsonResult);
				if (CommonUtils.checkKey(obj, "Success")) {
					success = obj.getBoolean("Success");
					if (success) {
						if (CommonUtils.checkKey(obj, "data")) {
							degreeArr = obj.getJSONArray("data");
							if (degreeArr != null) {
								degreeMap = new ArrayList<String>();
								for (int i = 0; i < degreeArr.length(); i++) {
									degreeObj = degreeArr.getJSONObject(i);
									// An entry lacking either key is skipped, so indices in
									// degreeMap count only kept entries.
									if (CommonUtils.checkKey(degreeObj,
											"OldDegreeID")
											&& CommonUtils.checkKey(degreeObj,
													"OldDegreeName")) {
										degreeMap.add(degreeObj
												.getString("OldDegreeName"));
									}
								}
							}
						}
						if (CommonUtils.checkKey(obj, "SelectSeveiceID")) {
							selectServiceID = obj.getString("SelectSeveiceID");
						}
						if (CommonUtils.checkKey(obj, "SelectSeveiceTitle")) {
							selectServiceTitle = obj
									.getString("SelectSeveiceTitle");
						}
						
						if (CommonUtils.checkKey(obj, "GratisServiceTitle")) {
							GratisServiceTitle = obj
									.getString("GratisServiceTitle");
						}
						if (CommonUtils.checkKey(obj, "PublishGratisServiceTitleV2")) {
							ServiceTitle = obj
									.getString("PublishGratisServiceTitleV2");
						}
						if (CommonUtils.checkKey(obj, "PublishDeliverV2")) {
							Deliver = obj
									.getString("PublishDeliverV2");
						}
						if (CommonUtils.checkKey(obj, "PublishQualityV2")) {
							Quality = obj
									.getString("PublishQualityV2");
						}
						if (CommonUtils.checkKey(obj, "PublishAccessoriesV2")) {
							Accessories = obj
									.getString("PublishAccessoriesV2");
						}
					} else {
						if (CommonUtils.checkKey(obj, "ErrorMessage")) {
							errorMsg = obj.getString("ErrorMessage");
						}
					}
				}
			} catch (JSONException e) {
				// Parse errors are only printed; onNetComplete still runs and reads whatever
				// success holds.
				e.printStackTrace();
			}
			break;

		// Only records success and any ErrorMessage; all screen changes for the release happen in
		// onNetComplete.
		case NET_FLAG_RELEASE:
			try {
				obj = new JSONObject(jsonResult);
				if (CommonUtils.checkKey(obj, "Success")) {
					success = obj.getBoolean("Success");
					if (!success) {
						if (CommonUtils.checkKey(obj, "ErrorMessage")) {
							errorMsg = obj.getString("ErrorMessage");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetComplete(int flag) {

		switch (flag) {
		// Runs after onNetResult for the same flag and fills the page from the parsed fields.
		case NET_FLAG_DEGREE:
			ViewUtils.dismissLoadingDialog(this);
			if (success) {
				// 服务标题
				if (ServiceTitle!=null&&!("".equals(ServiceTitle))) {
					String ServiceTitles[]= ServiceTitle.split("\\|");
					if (ServiceTitles!=null&&ServiceTitles.length>0) {
						serviceTitle1.setText(ServiceTitles[0]);
						if (ServiceTitles.length>1) {
							serviceTitle2.setText(ServiceTitles[1]);
							if (ServiceTitles.length>2) {
								serviceTitle3.setText(ServiceTitles[2]);
							} else {
								serviceTitle3.setVisibility(View.GONE);
							}
						} else {
							serviceTitle2.setVisibility(View.GONE);
							serviceTitle3.setVisibility(View.GONE);
						}
					} else {
						serviceTitle1.setVisibility(View.GONE);
						serviceTitle2.setVisibility(View.GONE);
						serviceTitle3.setVisibility(View.GONE);
					}
				} else {
					serviceTitle1.setVisibility(View.GONE);
					serviceTitle2.setVisibility(View.GONE);
					serviceTitle3.setVisibility(View.GONE);
				}
				
				
				//包邮信息
				if (Deliver!=null&&!("".equals(Deliver))) {
					String Delivers[]= Deliver.split("\\|");
					if (Delivers!=null&&Delivers.length>0) {
						DeliverT1.setText(Delivers[0]);
						if (Delivers.length>1) {
							DeliverT2.setText(Delivers[1]);
						} else {
							DeliverT2.setVisibility(View.GONE);
						}
					} else {
						DeliverT1.setVisibility(View.GONE);
						DeliverT2.setVisibility(View.GONE);
					}
				} else {
					DeliverT1.setVisibility(View.GONE);
					DeliverT2.setVisibility(View.GONE);
				}
				
				//成色
				if (Quality!=null&&!("".equals(Quality))) {
					String Qualitys[]= Quality.split("\\|");
					if (Qualitys!=null&&Qualitys.length>0) {
						QualityT1.setText(Qualitys[0]);
						if (Qualitys.length>1) {
							QualityT2.setText(Qualitys[1]);
						} else {
							QualityT2.setVisibility(View.GONE);
						}
					} else {
						QualityT1.setVisibility(View.GONE);
						QualityT2.setVisibility(View.GONE);
					}
				} else {
					QualityT1.setVisibility(View.GONE);
					QualityT2.setVisibility(View.GONE);
				}
				
				// Each accessory part becomes an unselected entry in serviceList; the grid reuses
				// ivWidth, and clicks write isSelected back into the list that submit reads.
				if (Accessories!=null&&!("".equals(Accessories))) {
					String Accessoriey[]= Accessories.split("\\|");
					if (Accessoriey!=null&&Accessoriey.length>0) {
					for (String accessory:Accessoriey) {
						bean = new FittingBean();
						bean.setServiceName(accessory);
						serviceList.add(bean);
						}
					}
				 fittinAdapter = new ChooseFittingAdapter(serviceList,ivWidth,this);
				 fittinAdapter.setFittingOnCliCkListener(new FittingOnCliCkListener() {
					
					@Override
					public void onFittingOnClick(int Position, boolean isSelected) {
						serviceList.get(Position).setSelected(isSelected);
					}
				});
				 serviceGv.setAdapter(fittinAdapter);
				}
				// 服务
				if (selectServiceID != null && !selectServiceID.equals("")
						&& selectServiceTitle != null && !selectServiceTitle.equals("")) {
					serviceName.setText(selectServiceTitle);
					sevenLayout.setVisibility(View.VISIBLE);
					sevenWarm.setVisibility(View.VISIBLE);
				} else {
					sevenLayout.setVisibility(View.GONE);
					sevenWarm.setVisibility(View.GONE);
				}  
				if (GratisServiceTitle != null) {
					GratisServiceTitle.equals("");
				}  

				// Success hides the error layout and shows the form.
				netErrLayout.setVisibility(View.GONE);
				sv.setVisibility(View.VISIBLE);
			} else {
				// Without a server message the generic network text is shown; otherwise the server
				// text is shown and then cleared.
				if (errorMsg == null) {
					SToast.showToast(R.string.net_err,this);
					netErrLayout.setVisibility(View.VISIBLE); // 显示加载失败 
					netErrIv.setVisibility(View.VISIBLE);
					sv.setVisibility(View.GONE); // 隐藏主页面
					netErrLoadingIv.setVisibility(View.GONE);
					netErrTv.setVisibility(View.VISIBLE);
					netErrTv.setText(R.string.no_wlan_text);
				} else {
					SToast.showToast(errorMsg, this);
					netErrLayout.setVisibility(View.VISIBLE);
					netErrIv.setVisibility(View.VISIBLE);
					sv.setVisibility(View.GONE); 
					netErrLoadingIv.setVisibility(View.GONE);
					netErrTv.setVisibility(View.VISIBLE);
					netErrTv.setText(errorMsg);
					errorMsg = null; // 重置
				}
			}
			// Reset so the next callback starts from failure.
			success = false;
			break;

		case NET_FLAG_RELEASE:
			ViewUtils.dismissLoadingDialog(this);
			if (success) {

				MobclickAgent.onEvent(this, "commit_release_secondhand");

				if (isCheckService) {
					MobclickAgent.onEvent(this, "release_secondhand_service_total");
				}

				// Success dialog: the left button opens the user's release list and closes this
				// screen, the right one only closes it.
				dialog = new SPHDialog(this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.hide();
						startActivity(new Intent(ReleaseSecondHandAct.this,MyReleaseAct.class));
						overridePendingTransition(R.anim.activity_start_int_anim,
								R.anim.activity_start_out_anim);
						finish();

					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.hide();
						finish();
						overridePendingTransition(R.anim.activity_start_out_anim,
								R.anim.activity_exit_out_anim);
					}
				});
				dialog.setMessage("工作人员会尽快在后台审核并电话或短信通知您审核结果！");
				dialog.setBtnCount(3);
				dialog.setleftBtnText("查看发布");
				dialog.setrightBtnText("继续逛逛");

				dialog.show();

			} else {
				// Falls back to a generic message when the server sent none.
				if (errorMsg == null) {
					SToast.showToast("提交失败，请稍后再试", this);
				} else {
					SToast.showToast(errorMsg, this);
					errorMsg = null; // 重置
				}
			}
			success = false;
			break;
		}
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

	/**
	 * The back key never leaves directly; only the confirm button of a new dialog calls back(),
	 * the same flow as the top back button.
	 */
	@Override
	public void onBackPressed() {

		exitDialog = new SPHDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();

			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				ReleaseSecondHandAct.this.back();
			}
		});
		exitDialog.setCancelable(true);
		exitDialog.setCanceledOnTouchOutside(false);
		exitDialog.setleftBtnText("取消");
		exitDialog.setrightBtnText("确定");

		exitDialog.setMessage("是否放弃提交");
		exitDialog.show();

	}
	/**
	 * Accessory string built at submit time from the selected entries.
	 */
	private String chooseAccessories;
	/**
	 * Error layout views, assigned in findView and used by init, the retry click and
	 * onNetComplete.
	 */
	private ImageView netErrIv,netErrLoadingIv;
	private RelativeLayout netErrLayout;
	private TextView netErrTv;
}
