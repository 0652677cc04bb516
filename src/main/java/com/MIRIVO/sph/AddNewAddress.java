/*
 * Collects a consignee name, phone, region and street address, checks them, and posts them to the
 * Customer/AddCustomerAddress endpoint through NetController. The region text comes back from the
 * AddAreaAct chain, started with level "1". onNetResult stores the response's Success value in
 * state. onNetComplete reads that value to close the loading dialog and then either returns the
 * new address to the caller or shows a failure toast. The activity registers itself with
 * ExitAppUtils when created, and on destroy it removes itself and cancels any network task.
 */
package com.MIRIVO.sph;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 新增收货地址
 */
public class AddNewAddress extends BaseActivity implements View.OnClickListener, OnNetResultListener
{
	private NetController mNetController;
	private ImageButton back;
	private TextView title;
	private ImageButton rightbtn;
	/**
	 * Request code for the region picker; onActivityResult accepts a name only for this code.
	 */
	private static final int FLAG_ADD_PROVINCE = 0x125;
	/**
	 * Used as a result code, not a request code. A successful save passes ADDNEWADD to setResult
	 * instead of RESULT_OK, so the caller must compare resultCode with this value.
	 */
	public static final int ADDNEWADD=0x123;
	private ArrayList<String> itemData;
	/**
	 * Success value text from the response, read in onNetComplete; only the exact string "true"
	 * counts as saved.
	 */
	private String state;
	private Button saveBtn;
	private EditText nameE;
	private EditText phoneE;
	private TextView cityTV;
	private EditText addressE;
	/**
	 * Request flag passed to requestNet; the callbacks here receive it but do not check it.
	 */
	private int FLAG=0x124;
	
	@Override
	protected void setContentView() 
	{
		this.setContentView(R.layout.add_new_address);
		// Registered here because BaseActivity.onCreate calls setContentView first, and the
		// back-button check counts the entries in this list.
		ExitAppUtils.getInstance().addActivity(this);
		if (mNetController==null)
		{
			mNetController=new NetController();
		}
	}

	@Override
	protected void findView() 
	{
		back=(ImageButton) findViewById(R.id.top_bar_backBtn);
		rightbtn=(ImageButton) findViewById(R.id.top_bar_rightBtn);
		title=(TextView) findViewById(R.id.top_bar_titleTv);
		saveBtn=(Button) findViewById(R.id.add_new_address_saveBtn);
		nameE=(EditText) findViewById(R.id.add_new_address_item1_right);
		phoneE=(EditText) findViewById(R.id.add_new_address_item2_right);
		cityTV=(TextView) findViewById(R.id.add_new_address_item3_right);
		addressE=(EditText) findViewById(R.id.add_new_address_item4_right);
	}

	@Override
	protected void init() 
	{
		title.setText("新增地址");
		back.setOnClickListener(this);
		rightbtn.setVisibility(View.GONE);
		cityTV.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController!=null)
		{
			mNetController.cancelTask();
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			// With no MainActivity instance and this as the only registered screen, back opens the
			// splash screen. Otherwise it finishes, back to the ChooseAddress that opened it.
			if(MainActivity.INSTANCE == null && ExitAppUtils.getInstance().getList().size() == 1) {
				startActivity(new Intent(this, SplashActivity.class));
				overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
				finish();
			} else {
				finish();
				overridePendingTransition(R.anim.activity_exit_out_anim, R.anim.activity_start_out_anim);
			}

			break;
		case R.id.add_new_address_item3_right:
			Intent chooseAreaIntent = new Intent(AddNewAddress.this, AddAreaAct.class);
			chooseAreaIntent.putExtra("level", "1");
			startActivityForResult(chooseAreaIntent, FLAG_ADD_PROVINCE);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			break;
		case R.id.add_new_address_saveBtn:
			// The checks run in this order. Each failing check shows its toast and breaks out of
			// the switch, so only the first problem is reported. The length check comes last, so a
			// blank phone gets the fill-in message, while "0123456789" (10 digits) gets the
			// wrong-number message.
			if (nameE.getText().toString().trim().length()==0)
			{
				SToast.showToast("请填写收货人", this);
				break;
			}
			if (phoneE.getText().toString().trim().length()==0)
			{
				SToast.showToast("请填写手机号", this);
				break;
			}
			if (cityTV.getText().toString().trim().length()==0)
			{
				SToast.showToast("请填写省市区", this);
				break;
			}
			if (addressE.getText().toString().trim().length()==0)
			{
				SToast.showToast("请填写详细地址", this);
				break;
			}
			if (phoneE.getText().toString().trim().length()!=11)
			{
				SToast.showToast("请填写正确的手机号", this);
				break;
			}
			addNewAddress();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == FLAG_ADD_PROVINCE && resultCode == Activity.RESULT_OK && data != null) {
			String name = data.getStringExtra("name");
			cityTV.setText(name);
		}
	}
	
	public void addNewAddress()
	{
		// Uses the ViewUtils loading dialog, which onNetComplete dismisses. If building the
		// request throws, the exception is only printed.
		ViewUtils.showLoadingDialog(AddNewAddress.this);
		try 
		{
			// Keys and values are listed in the same order, so each key lines up with the value at
			// the same index. Every value is trimmed form text except the stored customer id.
			String[] keyStrs=mNetController.getStrArr("CustomerID","Consignee","Phone","City","DetailAddress");
			String[] valueStrs=mNetController.getStrArr(PreferenceUtils.getCustomerID(this),nameE.getText().toString().trim(),phoneE.getText().toString().trim(),cityTV.getText().toString().trim(),addressE.getText().toString().trim());
			String param=mNetController.getJsonStr(keyStrs, valueStrs);
			mNetController.requestNet("Customer/AddCustomerAddress", param, this, FLAG);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String result, int flag) 
	{
		try 
		{
			JSONObject jo=new JSONObject(result);
			if (jo.has("Success"))
			{
				state=jo.getString("Success");
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) 
	{
		ViewUtils.dismissLoadingDialog(AddNewAddress.this);
		if ("true".equals(state))
		{
			MobclickAgent.onEvent(this, "upload_order_add_address");
			SToast.showToast("保存成功", AddNewAddress.this);
			// item_data holds three strings: the name, the phone, and the region joined directly
			// to the street address with no separator. For example, "A B C" and "D" give "A B CD".
			itemData = new ArrayList<String>();
			itemData.add(nameE.getText().toString().trim());
			itemData.add(phoneE.getText().toString().trim());
			itemData.add(cityTV.getText().toString().trim()+addressE.getText().toString().trim());
			setResult(ADDNEWADD, new Intent().putStringArrayListExtra("item_data", itemData));
			finish();
			overridePendingTransition(R.anim.activity_start_out_anim, R.anim.activity_exit_out_anim);
		}else{
			SToast.showToast("保存失败，请重试", AddNewAddress.this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 // Umeng session tracking is paired with the activity's resume and pause.
		 MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);
	}

}
