/*
 * Shows a paged, pull-to-refresh list of second-hand listings that the user narrows with four
 * drop-down filters: sort, brand, model and price. Each resume first fetches the brand and
 * category lists under the stored phone number, and only when that succeeds are the four menus
 * built and the first list request sent. Each list answer is parsed into tmpGoodsList in
 * onNetResult and then merged into goodsList in onNetComplete, so for one flag the two callbacks
 * must run in that order. Picking a different menu entry resets paging to page 1 and requests
 * again.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.MenuAdapter;
import com.MIRIVO.sph.adapter.SecondHandListAdapter;
import com.MIRIVO.sph.bean.BrandBean;
import com.MIRIVO.sph.bean.CategoryBean;
import com.MIRIVO.sph.bean.SecondHandListBean;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.util.ViewUtils;
import com.MIRIVO.sph.widget.OrderMenu;
import com.MIRIVO.sph.widget.PopMenu.Item;
import com.MIRIVO.sph.widget.PopMenu.OnItemSelectedListener;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, network-result and refresh listener, so every request, menu pick and pull
 * gesture returns into this instance and shares its filter and paging fields.
 */
public class SecondHand_ListAct extends BaseActivity implements
		OnClickListener, OnNetResultListener, OnRefreshListener2<ListView> {

	private ImageButton backBtn;
	private Button sortBtn;//选择排序
	private Button brandBtn;//选择品牌
	private Button typeBtn;//选择型号
	private Button priceBtn;//选择价格范围
	private TextView titleTv;
	private PullToRefreshListView listView;
	private List<SecondHandListBean> goodsList;
	private SecondHandListBean bean;
	private List<BrandBean> BransStrs;
	private BrandBean brandbean;
	private List<CategoryBean> TypeStrs;
	private CategoryBean categoryBean;
	private SecondHandListAdapter adapter;
	private NetController mNetController;
	/**
	 * Menu labels for sorting; a choice sends its index, e.g. 价格由高到低 at index 2 sends Sort "2".
	 */
	private String[] sortStrs = { "全部", "价格由低到高", "价格由高到低" };
	/**
	 * Menu labels for price; a choice sends its index, e.g. 2000-5000 at index 2 sends PriceRange
	 * "2".
	 */
	private String[] priceStrs = { "全部", "2000以下", "2000-5000", "5000-10000",
			"10000以上" };
	/**
	 * Flags echoed back in onNetResult and onNetComplete to tell a list answer from a search-model
	 * answer.
	 */
	private final static int PUBLISH_FLAG = 0x123;
	private final static int MODEL_FLAG = 0x124;
	/**
	 * Outcome of the last parsed answer for each flag, written in onNetResult and read in
	 * onNetComplete.
	 */
	private boolean isSucc, isModelSucc;
	/**
	 * Holds only the items of the latest answered page until onNetComplete adds them to goodsList.
	 */
	private List<SecondHandListBean> tmpGoodsList;
	private RelativeLayout frame;
	private TextView errText;
	private ImageView errImg;
	/**
	 * Filter values sent with every list request, all starting at "0"; Sort and PriceRange hold
	 * menu indexes, while BrandID and CategoryID hold IDs from the search model.
	 */
	private String Sort = "0";
	private String BrandID = "0";
	private String CategoryID = "0";
	private String PriceRange = "0";
	/**
	 * 1-based page number; pull-up adds one, and pull-down or a filter change sets it back to 1.
	 */
	private int PageIndex=1;

	private OrderMenu sortMenu,brandMenu,typeMenu, priceMenu;
	/**
	 * Read from the starting intent, with a missing extra counting as true; when false, the brand
	 * menu opens once after the first successful list load.
	 */
	private boolean isFromHome;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_secondhand_list);
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void init() {
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}

	private void initView() {
		isFromHome = getIntent().getBooleanExtra("isFromHome", true);
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		sortBtn = (Button) findViewById(R.id.activity_secondhand_list_sortBtn);
		brandBtn= (Button) findViewById(R.id.activity_secondhand_list_brandBtn);
		typeBtn = (Button) findViewById(R.id.activity_secondhand_list_typeBtn);
		priceBtn = (Button) findViewById(R.id.activity_secondhand_list_priceBtn);
		listView = (PullToRefreshListView) findViewById(R.id.activity_secondhand_list_lv);
		frame = (RelativeLayout) findViewById(R.id.net_err);
		errText = (TextView) findViewById(R.id.net_err_textview);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);

		titleTv.setText("闲置列表");
		backBtn.setOnClickListener(this);
		sortBtn.setOnClickListener(this);
		brandBtn.setOnClickListener(this);
		typeBtn.setOnClickListener(this);
		priceBtn.setOnClickListener(this);
		BransStrs = new ArrayList<BrandBean>();
		TypeStrs = new ArrayList<CategoryBean>();
		// Each filter button's tag holds the label of its current choice, which the menu listeners
		// compare against to skip a request when the choice is unchanged; brand and model start
		// empty, so their first pick reloads.
		sortBtn.setTag(sortStrs[0]);
		brandBtn.setTag("");
		typeBtn.setTag("");
		priceBtn.setTag(priceStrs[0]);
		goodsList = new ArrayList<SecondHandListBean>();
		tmpGoodsList = new ArrayList<SecondHandListBean>();
		if (mNetController == null)
			mNetController = new NetController();
		// The adapter is built on goodsList, the same list onNetComplete clears and fills.
		adapter = new SecondHandListAdapter(goodsList, this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		// BOTH also enables pull-up paging; onNetComplete narrows it to pull-down when a page
		// comes back short.
		listView.setMode(Mode.BOTH);
	}

	/**
	 * Sends the stored phone number to fetch the brand and category lists; the loading dialog
	 * opened here is dismissed in onNetComplete for MODEL_FLAG.
	 */
	private void getSearchModel() {
		ViewUtils.showLoadingDialog(this);
		String[] key = mNetController.getStrArr("Phone");
		String[] value = mNetController
				.getStrArr(PreferenceUtils.getPhone(this));
		String params;
		try {
			params = mNetController.getJsonStr(key, value);
			mNetController.requestNet("ProductSecond/GetSearchModel", params,
					this, MODEL_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests one page with the current filters and PageIndex, e.g. Sort "1", BrandID "0",
	 * CategoryID "0", PriceRange "2", PageIndex "1"; the refresh spinner shown here stops in
	 * onNetComplete.
	 */
	private void getData() {
		listView.setRefreshing(true);
		if(tmpGoodsList.size()>0){
			tmpGoodsList.clear();
		}
		String[] key = mNetController.getStrArr("Sort","BrandID","CategoryID","PriceRange","PageIndex");
		String[] value = mNetController.getStrArr(Sort,BrandID,CategoryID,PriceRange,PageIndex+"");
		String params;
		try {
			params = mNetController.getJsonStr(key, value);
			mNetController.requestNet("ProductSecond/GetProdectPublishList",
					params, this, PUBLISH_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// A filter menu opens only after a search model has loaded, since the menus are created in
		// initMenu.
		switch (v.getId()) {
		case R.id.activity_secondhand_list_sortBtn:// 排序
			if (sortMenu != null) {
				sortMenu.showAsDropDown(v);
			}
			break;
		case R.id.activity_secondhand_list_brandBtn:// 品牌
			if (brandMenu != null) {
				brandMenu.showAsDropDown(v);
			}
			break;
		case R.id.activity_secondhand_list_typeBtn:// 型号
			if (typeMenu != null) {
				typeMenu.showAsDropDown(v);
			}
			break;
		case R.id.activity_secondhand_list_priceBtn:// 价格
			if (priceMenu != null) {
				priceMenu.showAsDropDown(v);
			}
			break;
		case R.id.top_bar_backBtn:// 返回
			// Finishes normally when the main screen exists or another tracked activity remains;
			// otherwise this is the only tracked activity, so it starts SplashActivity before
			// finishing.
			if (MainActivity.INSTANCE != null
					|| ExitAppUtils.getInstance().getList().size() >= 2) {
				finish();
				overridePendingTransition(R.anim.activity_start_out_anim,
						R.anim.activity_exit_out_anim);
			} else {
				startActivity(new Intent(this, SplashActivity.class));
				overridePendingTransition(R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
				finish();
			}
			break;
		}
	}

	/**
	 * Rebuilds all four menus from the label arrays and the search-model lists; each listener
	 * marks the picked row, reloads from page 1 when the label differs from the button's tag, and
	 * then stores the new label in the tag.
	 */
	private void initMenu() {
		sortMenu = new OrderMenu(this);
		for (int i = 0; i < sortStrs.length; i++) {
			sortMenu.addItem(sortStrs[i], i);
		}
		sortMenu.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void selected(View view, Item item, int position,
					MenuAdapter adapter) {
				adapter.curPosition = position;
				
				// With the tag at 全部, picking 价格由低到高 at position 1 sets Sort to "1" and reloads,
				// while picking 全部 again sends nothing.
				if (!sortBtn.getTag().toString()
						.equals(sortStrs[position])) {
					Sort = position+"";
					// Scrolls to the top so the replaced list is seen from its start.
					listView.getRefreshableView().setSelection(0);
					PageIndex = 1;
					// Pull-up stays off until the reloaded first page shows whether more pages
					// exist.
					listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
					getData();
				}
				sortBtn.setTag(sortStrs[position]);
			}
		});
		
		brandMenu = new OrderMenu(this);
		for (int i = 0; i < BransStrs.size(); i++) {
			brandMenu.addItem(BransStrs.get(i).getBrandName(), i);
		}
		brandMenu.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void selected(View view, Item item, int position,
					MenuAdapter adapter) {
				adapter.curPosition = position;
				
				if (!brandBtn.getTag().toString()
						.equals(BransStrs.get(position).getBrandName())) {
					// Brand and model send the server's ID for the picked row rather than its
					// position.
					BrandID = BransStrs.get(position).getBrandID();
					listView.getRefreshableView().setSelection(0);
					PageIndex = 1;
					listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
					getData();
				}
				brandBtn.setTag(BransStrs.get(position).getBrandName());
			}
		});
		typeMenu = new OrderMenu(this);
		for (int i = 0; i < TypeStrs.size(); i++) {
			typeMenu.addItem(TypeStrs.get(i).getCategoryName(), i);
		}
		typeMenu.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void selected(View view, Item item, int position,
					MenuAdapter adapter) {
				adapter.curPosition = position;
				
				if (!typeBtn.getTag().toString()
						.equals(TypeStrs.get(position).getCategoryName())) {
					CategoryID = TypeStrs.get(position).getCategoryID();
					listView.getRefreshableView().setSelection(0);
					PageIndex = 1;
					listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
					getData();
				}
				typeBtn.setTag(TypeStrs.get(position).getCategoryName());
			}
		});
		priceMenu = new OrderMenu(this);
		for (int i = 0; i < priceStrs.length; i++) {
			priceMenu.addItem(priceStrs[i], i);
		}
		priceMenu.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void selected(View view, Item item, int position,
					MenuAdapter adapter) {
				adapter.curPosition = position;
				
				if (!priceBtn.getTag().toString()
						.equals(priceStrs[position])) {
					// Price sends its index, e.g. 5000-10000 at position 3 sends "3".
					PriceRange = position+"";
					listView.getRefreshableView().setSelection(0);
					PageIndex = 1;
					listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
					getData();
				}
				priceBtn.setTag(priceStrs[position]);
			}
		});
	}

	/**
	 * Each resume reloads the search model, which in turn rebuilds the menus and requests the list
	 * with the filters and page already chosen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can time this screen.
		MobclickAgent.onResume(this);
		getSearchModel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Only parses here: list items go into tmpGoodsList and model entries into TypeStrs and
	 * BransStrs, with the outcome stored in isSucc or isModelSucc for onNetComplete to act on. A
	 * key missing from an item leaves that bean property unset.
	 */
	@Override
	public void onNetResult(String result, int flag) {
		switch (flag) {
		case PUBLISH_FLAG:
			// An answer to a request that a later one cancelled still arrives here: only the last
			// answer may stay in the page, and only a successful answer counts as one.
			tmpGoodsList.clear();
			isSucc = false;
			try {
				JSONObject jobj = new JSONObject(result);
				// A Success value other than the string "true", or no Success key at all, leaves
				// isSucc false.
				if (jobj.has("Success") && jobj.getString("Success").equals("true")) {
					isSucc = true;
					if (CommonUtils.checkKey(jobj, "data")) {
						JSONArray jarr = jobj.getJSONArray("data");
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject obj = jarr.getJSONObject(i);
							bean = new SecondHandListBean();
							if (CommonUtils.checkKey(obj, "ProductID")) {
								bean.setProductID(obj.getString("ProductID"));
							}
							if (CommonUtils.checkKey(obj, "ProductTitle")) {
								bean.setProductTitle(obj.getString("ProductTitle"));
							}
							if (CommonUtils.checkKey(obj, "ProductPrice")) {
								bean.setGoodsPrice(obj.getString("ProductPrice"));
							}
							if (CommonUtils.checkKey(obj, "Thumbnail")) {
								bean.setGoodsImg(obj.getString("Thumbnail"));
							}
							if (CommonUtils.checkKey(obj, "OldDegree")) {
								bean.setOldDegree(obj.getString("OldDegree"));
							}
							tmpGoodsList.add(bean);
						}
					} else {
						// A successful answer without a data array still counts as a failure.
						isSucc = false;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MODEL_FLAG:
			try {
				JSONObject jobj = new JSONObject(result);
				if (jobj.has("Success")
						&& jobj.getString("Success").equals("true")) {
					isModelSucc = true;
					// the search model is reloaded on every resume
					TypeStrs.clear();
					BransStrs.clear();
					// A missing CategoryData or BrandData leaves that list empty, so its menu gets
					// no rows.
					if (CommonUtils.checkKey(jobj, "CategoryData")) {
						JSONArray jarr = jobj.getJSONArray("CategoryData");
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject obj = jarr.getJSONObject(i);
							categoryBean = new CategoryBean();
							if (CommonUtils.checkKey(obj, "CategoryID")) {
								categoryBean.setCategoryID(obj.getString("CategoryID"));
							}
							if (CommonUtils.checkKey(obj, "CategoryName")) {
								categoryBean.setCategoryName(obj
										.getString("CategoryName"));
							}
							TypeStrs.add(categoryBean);
						}
					}
					if (CommonUtils.checkKey(jobj, "BrandData")) {
						JSONArray jarr = jobj.getJSONArray("BrandData");
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject obj = jarr.getJSONObject(i);
							brandbean = new BrandBean();
							if (CommonUtils.checkKey(obj, "BrandID")) {
								brandbean.setBrandID(obj.getString("BrandID"));
							}
							if (CommonUtils.checkKey(obj, "BrandName")) {
								brandbean.setBrandName(obj.getString("BrandName"));
							}
							if (CommonUtils.checkKey(obj, "BrandImage")) {
								brandbean.setBrandImage(obj.getString("BrandImage"));
							}
							BransStrs.add(brandbean);
						}
					}
				} else {
					isModelSucc = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onNetComplete(int flag) {
		switch (flag) {
		case PUBLISH_FLAG:
			// Stops the refresh spinner whether or not the page loaded.
			listView.onRefreshComplete();
			if (isSucc) {
				// Page 1 replaces the shown list, while later pages append; e.g. pulling up to
				// page 3 keeps the 40 items already shown and adds the new ones.
				if(goodsList.size()>=0&&PageIndex==1){
					goodsList.clear();
				}		
				goodsList.addAll(tmpGoodsList);
				adapter.Refresh(goodsList);
				// A page of fewer than 20 items is taken as the last, so pull-up is turned off; a
				// full page of 20 keeps both directions.
				if(tmpGoodsList.size()<20){
					listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
				}else{
					listView.setMode(Mode.BOTH);
				}
				// The flag is set before the menu opens, so later loads do not open it again. Until a
				// search model has loaded there is no menu, and the flag waits for it.
				if(!isFromHome && brandMenu != null){
					isFromHome = true;
					brandMenu.showAsDropDown(brandBtn);
				}
				// An empty result hides the list and shows the no-matching-goods message in the
				// error frame.
				if(goodsList.size()==0){
					frame.setVisibility(View.VISIBLE);
					errImg.setVisibility(View.VISIBLE);
					errText.setVisibility(View.VISIBLE);
					errText.setText("没有符合条件的商品");
					listView.setVisibility(View.GONE);
				}else{
					frame.setVisibility(View.GONE);
					errImg.setVisibility(View.GONE);
					errText.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			} else {
				SToast.showToast("网络异常，请稍后重试", SecondHand_ListAct.this);
				// A failed later page keeps its number, so the next pull-up asks for it again.
				if (PageIndex > 1) {
					PageIndex--;
				}
			}
			break;
		case MODEL_FLAG:
			ViewUtils.dismissLoadingDialog(this);
			if (isModelSucc) {
				// The menus are built before the first list request, so the brand menu exists when
				// the list load may open it.
				initMenu();
				getData();
			} else {
				SToast.showToast("网络异常，请稍后重试", SecondHand_ListAct.this);
			}
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always reloads page 1 with the current filters.
		PageIndex=1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up asks for the next page; on failure onNetComplete steps PageIndex back.
		PageIndex = PageIndex + 1;
		getData();
	}
}
