/*
 * Shows the condition list passed in degreeMap, marks the caller's previous choice and returns the
 * index of the tapped row. init reads both extras and hands the list to QualityAdapter, which
 * draws each entry and shows the check mark where the row equals selPos. onItemClick then sets
 * RESULT_OK and closes the screen.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 选择成色。"degreeMap" holds the condition names from Customer/GetCuOldDegree ("名称|说明"), and
 * "position" is the caller's last choice minus one (-2 when nothing is chosen yet). A tapped row
 * goes back as "selQuality", its index in degreeMap.
 */
public class QualityAct extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageButton backBtn;
	private TextView titleTv;
	private ListView lv;
	private ArrayList<String> degreeMap; // 成色
	private int selPos = -1; // 已选中的成色

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_quality);
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		lv = (ListView) findViewById(R.id.activity_quality_lv);
	}

	@Override
	protected void init() {
		titleTv.setText("选择成色");
		backBtn.setOnClickListener(this);
		degreeMap = getIntent().getStringArrayListExtra("degreeMap");
		// The caller's position is shifted by one, so 0 marks row 1. The default -2 becomes -1,
		// which matches no row, so nothing is marked.
		selPos = getIntent().getIntExtra("position", -2) + 1;
		lv.setAdapter(new QualityAdapter());
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_bar_backBtn) {
			finish();
			overridePendingTransition(R.anim.activity_start_out_anim,
					R.anim.activity_exit_out_anim);
		}
	}

	/**
	 * Back sets no result, so the caller receives RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_start_out_anim,
				R.anim.activity_exit_out_anim);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The row position is also the index in degreeMap, because the adapter maps rows one to
		// one.
		intent.putExtra("selQuality", position);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.activity_start_out_anim,
				R.anim.activity_exit_out_anim);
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

	class QualityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A missing degreeMap extra gives an empty list instead of a crash.
			return degreeMap == null ? 0 : degreeMap.size();
		}

		@Override
		public String getItem(int position) {
			return degreeMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when the ListView has none to reuse; a reused row gets its
			// text and check mark set again below.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_textview, parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.item_quality_tv);
			ImageView flagIv = (ImageView) convertView.findViewById(R.id.item_quality_flagIv);
			// 名称在前，"|"后为说明
			String degreeName[] = degreeMap.get(position).split("\\|", 2);
			// The split is limited to two parts, so any later "|" stays in the description.
			// "A|B|C" shows A with B|C on the next line, and an entry without "|" shows its name
			// alone.
			tv.setText(degreeName.length > 1 ? degreeName[0] + "\n" + degreeName[1] : degreeName[0]);
			flagIv.setVisibility(position == selPos ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
