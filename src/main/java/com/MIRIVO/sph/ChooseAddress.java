/*
 * Loads the customer's saved addresses from Customer/GetCustomerAddress and lets the user pick one
 * to return to the caller. getAddress shows the loading frame and sends the request. onNetResult
 * turns each element of the JSON data array into a ChooseAddressBean appended to list, and records
 * success or the error message. onNetComplete then either shows the list through a new
 * ChooseAddressAdapter or shows the error frame, which retries on tap. A picked row is returned
 * under "item_data" with result code ADDRESS. The list footer opens AddNewAddress, and when that
 * reports ADDNEWADD its data Intent is passed back with the same code.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.ChooseAddressAdapter;
import com.MIRIVO.sph.bean.ChooseAddressBean;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择地址Activity
 *
 */
public class ChooseAddress extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnNetResultListener {

	/**
	 * JSON keys read from each element of the data array; a missing key leaves that bean field
	 * unset.
	 */
	private static final String CONSIGNEE = "Consignee";
	private static final String PHONE = "Phone";
	private static final String CITY = "City";
	private static final String DATA = "data";
	private static final String DETAILADDRESS = "DetailAddress";

	/**
	 * Passed to requestNet; the callbacks in this class do not check it.
	 */
	private static int FLAG = 0x123;

	/**
	 * Used both as the request code for AddNewAddress and as the result code this screen returns,
	 * whether a row was picked or a new address was added.
	 */
	public static final int ADDRESS = 0x1;

	private View list_footView;
	private TextView title;
	private ImageButton back, rightbtn;

	private ListView listView;

	private LinearLayout addBtn;

	private List<ChooseAddressBean> list;
	private ChooseAddressBean bean;
	private ChooseAddressAdapter adapter;

	private RelativeLayout frame;

	private ImageView errImage;
	private TextView errText;
	private ImageView loading;

	private NetController mNetController;
	private boolean isSucc;
	private String errMsg;
	/**
	 * Rebuilt on each pick in a fixed order: consignee at index 0, phone at 1, city plus detail
	 * address at 2.
	 */
	private ArrayList<String> itemData;

	@Override
	protected void setContentView() {
		setContentView(R.layout.choose_address);
		ExitAppUtils.getInstance().addActivity(this);
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		// The footer is inflated without a parent and is not part of the content view yet, so its
		// add button is looked up on the footer itself.
		list_footView = getLayoutInflater().inflate(
				R.layout.choose_address_list_foot, null);

		title = (TextView) findViewById(R.id.top_bar_titleTv);

		back = (ImageButton) findViewById(R.id.top_bar_backBtn);

		rightbtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);

		listView = (ListView) findViewById(R.id.choose_address_listView);

		addBtn = (LinearLayout) list_footView
				.findViewById(R.id.choose_address_list_foot_addBtn);

		frame = (RelativeLayout) findViewById(R.id.net_err);
		errImage = (ImageView) findViewById(R.id.net_err_imageView);
		errText = (TextView) findViewById(R.id.net_err_textview);
		loading = (ImageView) findViewById(R.id.net_err_iv);
	}

	@Override
	protected void init() {
		// The spinner starts here so it is already running while the first request is pending;
		// getAddress and onNetComplete only toggle its visibility.
		AnimationDrawable animDrawable = ViewUtils.getAnimDrawable();
		loading.setImageDrawable(animDrawable);
		animDrawable.start();

		rightbtn.setVisibility(View.GONE);
		title.setText("选择地址");
		back.setOnClickListener(this);

		// Older Android versions require footers to be added before setAdapter, so this call stays
		// ahead of it.
		listView.addFooterView(list_footView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		addBtn.setOnClickListener(this);

		// list must exist before getAddress runs, because onNetResult appends every parsed address
		// to it.
		list = new ArrayList<ChooseAddressBean>();

		getAddress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null) {
			mNetController.cancelTask();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.choose_address_list_foot_addBtn:
			startActivityForResult(new Intent(this, AddNewAddress.class),
					ADDRESS);
			overridePendingTransition(R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// AddNewAddress returns 0x123 once a new address has been saved
		switch (resultCode) {
		// Only ADDNEWADD is acted on; any other result, including a cancel, leaves this screen
		// open.
		case AddNewAddress.ADDNEWADD:
			setResult(ADDRESS, data);
			finish();
			overridePendingTransition(R.anim.activity_exit_out_anim,
					R.anim.activity_start_out_anim);
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (list != null) {
			itemData = new ArrayList<String>();
			// The third entry joins city and detail with no separator. For example, city
			// "Shanghai" and detail "Road 1" become "ShanghaiRoad 1".
			itemData.add(list.get(position).getConsignee());
			itemData.add(list.get(position).getPhone());
			itemData.add(list.get(position).getCity()
					+ list.get(position).getDetailAddress());
			setResult(ADDRESS, new Intent().putStringArrayListExtra("item_data",
					itemData));
			finish();
			overridePendingTransition(R.anim.activity_start_out_anim,
					R.anim.activity_exit_out_anim);
		}
	}

	public void getAddress() {
		// Enters the loading state: spinner on, error image and text off, list hidden.
		// onNetComplete switches out of this state.
		errImage.setVisibility(View.GONE);
		errText.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);

		try {
			String[] keys = mNetController.getStrArr("CustomerID");
			String[] values = mNetController.getStrArr(PreferenceUtils
					.getCustomerID(this));
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/GetCustomerAddress",
					param, this, FLAG);
		} catch (Exception e) {
		
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		JSONObject jsonobj;
		try {
			jsonobj = new JSONObject(jsonResult);
			if (jsonobj.has("Success")
					&& "true".equals(jsonobj.getString("Success"))) {
				isSucc = true;
				if (jsonobj.has("data")) {
					JSONArray jarr = jsonobj.getJSONArray("data");
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject jobj = jarr.getJSONObject(i);
						bean = new ChooseAddressBean();
						if (jobj.has(CONSIGNEE)) {
							bean.setConsignee(jobj.getString(CONSIGNEE));
						}
						if (jobj.has(PHONE)) {
							bean.setPhone(jobj.getString(PHONE));
						}
						if (jobj.has(CITY)) {
							bean.setCity(jobj.getString(CITY));
						}
						if (jobj.has(DETAILADDRESS)) {
							bean.setDetailAddress(jobj.getString(DETAILADDRESS));
						}
						list.add(bean);
					}
				}
			} else {
				isSucc = false;
				if (jsonobj.has("ErrorMessage")) {
					errMsg = jsonobj.getString("ErrorMessage");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		// The branch follows the isSucc value set by the most recent onNetResult. If no
		// ErrorMessage was sent, errText keeps whatever text it already had.
		if (isSucc) {
			frame.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			adapter = new ChooseAddressAdapter(list, this);
			listView.setAdapter(adapter);
		} else {
			frame.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			errImage.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);

			if (errMsg != null) {
				errText.setText(errMsg);
			}

			// The whole error frame becomes a retry target: a tap reruns getAddress, which
			// restores the loading state.
			frame.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getAddress();
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new Intent so that a later getIntent returns it rather than the one that
		// first started the activity.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
