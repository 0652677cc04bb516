/*
 * Lets the user pick a province, city and district, one level per screen, from the local t_area
 * SQLite table, with each screen a new instance of the same activity. The intent extra "level"
 * ("1", "2" or "3") picks which rows to list. Below level 1, "id" and "name" carry the parent
 * row's id and the path chosen so far. A pick at level 1 or 2 starts the next level for a result,
 * and a pick at level 3 returns the full name. onActivityResult then hands that name back through
 * each earlier screen, so the whole stack closes at once.
 */
package com.MIRIVO.sph;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.AddrAdapter;
import com.MIRIVO.sph.bean.AddrBean;
import com.MIRIVO.sph.util.DbUtils;
import com.MIRIVO.sph.util.SToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择
 * @Class:AddAreaAct
 */
public class AddAreaAct extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private ImageButton backBtn;
	private TextView titleTv;
	private ListView lv;
	private TextView nameTv;
	/**
	 * Rows of the current level, built once in init and handed to AddrAdapter.
	 */
	private List<AddrBean> data;
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_add_area);

	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		lv = (ListView) findViewById(R.id.activity_add_areaListView);
		nameTv = (TextView) findViewById(R.id.activity_add_areaNameLayout).findViewById(R.id.item_text_choose_addr_tv);
	}

	@Override
	protected void init() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		titleTv.setText("选择省市区");
		
		// "level" must be present in the starting intent; if the extra is missing, this equals
		// call throws.
		if(getIntent().getStringExtra("level").equals("1")) {
			nameTv.setVisibility(View.GONE);
		} else {
			nameTv.setVisibility(View.VISIBLE);
			nameTv.setBackgroundColor(Color.parseColor("#e7e7e7"));
			nameTv.setText(getIntent().getStringExtra("name"));
		}
		
		String path = DbUtils.getAreaDbPath(this);
		if(path != null) {
			Cursor cursor=null;
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(path), null);
			if(getIntent().getStringExtra("level").equals("1")){
				String str = "SELECT * FROM t_area WHERE level = 1 ORDER BY first_letter;";
				cursor = db.rawQuery(str, null);
			} else {
				// Lists the children of the parent picked on the previous screen: rows at this
				// level whose upid equals the passed id, sorted by first_letter.
				String str = "SELECT * FROM t_area WHERE level = "+getIntent().getStringExtra("level")+" and upid = "+getIntent().getStringExtra("id")+" ORDER BY first_letter;";
				cursor = db.rawQuery(str, null);
			}
			data = new ArrayList<AddrBean>();
			 while (cursor.moveToNext()) {
				 data.add(new AddrBean(cursor.getString(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("name"))));
			}
			// The rows are already copied into data, so the cursor and database can be closed
			// before the adapter is set.
			cursor.close();
			db.close();
			lv.setAdapter(new AddrAdapter(data, getIntent().getStringExtra("level")));
		} else {
			SToast.showToast("未检测到SDCard，请插入后重试", this);
		}
		
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AddrBean bean = (AddrBean) parent.getItemAtPosition(position);
		if(!getIntent().getStringExtra("level").equals("3")) {
			Intent intent = new Intent(AddAreaAct.this, AddAreaAct.class); 
			if(getIntent().getStringExtra("level").equals("1")) {
				intent.putExtra("level", "2");
			} else if(getIntent().getStringExtra("level").equals("2")){
				intent.putExtra("level", "3");
			}
			
			// The chosen path grows by one name per level: if this screen shows "A B" and "C" is
			// tapped, the next screen, or the caller at level 3, gets "A B C".
			intent.putExtra("name", nameTv.getText().toString()+" "+bean.getName());
			intent.putExtra("id", bean.getId());
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
		}else {
			Intent data = new Intent();
			data.putExtra("name", nameTv.getText().toString()+" "+bean.getName());
			setResult(Activity.RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.activity_start_out_anim, R.anim.activity_exit_out_anim);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked. Any OK result with data is passed up unchanged and this
		// screen finishes, so a level 3 pick unwinds level 2 and then level 1.
		if(resultCode == Activity.RESULT_OK && data != null) {
			setResult(Activity.RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.activity_start_out_anim, R.anim.activity_exit_out_anim);
		}
	}

}
