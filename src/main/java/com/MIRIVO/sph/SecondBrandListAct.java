/*
 * Shows a paged list of second-hand goods, two to a row, and opens a detail screen when an item is
 * tapped. A pull-down, or a tap on the error layout, asks for page 1, and a pull-up asks for the
 * current page. Both send the same filter: the link's Parameter query when opened by ACTION_VIEW,
 * otherwise the parameters extra. onNetResult parses each response into success, errMsg, pageCount
 * and goodsList. onNetComplete then reads them to update the adapter, the page number, the pull
 * mode and the error screen.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.SecondBrandGoodsAdapter;
import com.MIRIVO.sph.bean.SecondHandGoodsBean;
import com.MIRIVO.sph.listener.ISecondClickListener;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.util.ViewUtils;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sph.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二手品牌闲置列表
 */
public class SecondBrandListAct extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener,
		ISecondClickListener, OnNetResultListener {

	private PullToRefreshListView listView;
	private RelativeLayout netErrLayout;
	private ImageView netErrLoadingIv, netErrIv;
	private TextView netErrTv;
	private ImageButton backBtn;
	private TextView titleTv;
	private SecondBrandGoodsAdapter adapter;
	/**
	 * Rows of one or two items. The list is rebuilt on every response and handed to the adapter,
	 * so it holds only the latest page.
	 */
	private List<SecondHandGoodsBean[]> goodsList;
	/**
	 * Outcome of the latest response: set in onNetResult, read and reset to false by
	 * onNetComplete.
	 */
	private boolean success = false;
	/**
	 * Server error text of the latest failed response, cleared once it has been shown.
	 */
	private String errMsg = null;
	private NetController mNetController;
	/**
	 * Tag passed with each request so onNetComplete knows whether to replace the shown rows or
	 * append to them.
	 */
	private final int FLAG_LIST_PULL_DOWN = 0x124;
	private final int FLAG_LIST_PULL_UP = 0x125;
	/**
	 * Page a pull-up asks for. A refresh sets it back to 1, and a response reporting enough pages
	 * advances it.
	 */
	private int page = 1;
	/**
	 * PageCount from the server; a value of at least 20 enables pull-up.
	 */
	private int pageCount = 0;

	protected void setContentView() {
		setContentView(R.layout.activity_secondbrand_list);

		// Registers the screen with ExitAppUtils; onDestroy removes it again.
		ExitAppUtils.getInstance().addActivity(this);
		// The controller is created once here and used by both request methods.
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null) {
			// Cancels the controller's task when the screen is destroyed.
			mNetController.cancelTask();
		}
	}

	@Override
	protected void findView() {
		listView = (PullToRefreshListView) findViewById(R.id.activity_secondbrand_list_listView);
		netErrLayout = (RelativeLayout) findViewById(R.id.net_err);
		netErrLoadingIv = (ImageView) findViewById(R.id.net_err_iv);
		netErrIv = (ImageView) findViewById(R.id.net_err_imageView);
		netErrTv = (TextView) findViewById(R.id.net_err_textview);
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);

		// rightBtn
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
	}

	protected void init() {
		// netErrLoadingIv
		AnimationDrawable animDrawable = ViewUtils.getAnimDrawable();
		netErrLoadingIv.setImageDrawable(animDrawable);
		// The loading animation starts up front; onNetComplete hides it when it shows the error
		// state.
		animDrawable.start();
		// netErrLayout
		netErrLayout.setVisibility(View.GONE);
		// listView
		listView.setVisibility(View.VISIBLE);
		// Pauses image loading while the list scrolls or flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		backBtn.setOnClickListener(this);
		netErrLayout.setOnClickListener(this);
		titleTv.setText("闲置列表");
		// Only pull-down is allowed until a response reports enough pages.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// The adapter gets the list once here; later rows reach it through refresh and loadMore.
		goodsList = new ArrayList<SecondHandGoodsBean[]>();
		adapter = new SecondBrandGoodsAdapter(goodsList);
		adapter.setOnSecondClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		// Puts the list into its refreshing state for the first load.
		listView.setRefreshing(true);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshRequest();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMoreRequest();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry: hide the error screen and show the list refreshing again.
		case R.id.net_err:
			netErrLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setRefreshing(true);
			break;
		case R.id.top_bar_backBtn:
			back();
			break;
		}
	}

	/**
	 * 刷新
	 */
	private void refreshRequest() {
		// A refresh always starts over from the first page.
		page = 1;
		String[] listKeys = mNetController.getStrArr("PageIndex", "Parameter");
		String parameter = "";
		String action = getIntent().getAction();

		// From a link the filter is the URI's Parameter query; otherwise it is the parameters
		// extra, or empty when that is absent.
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				parameter = uri.getQueryParameter("Parameter");
			}
		} else {
			if (getIntent().getStringExtra("parameters") != null) {
				parameter = getIntent().getStringExtra("parameters");
			}
		}
		String[] listValues = mNetController.getStrArr(page + "", parameter);
		String listParam = "";
		try {
			// On an encoding or JSON error the exception is only logged and no request is sent.
			listParam = mNetController.getJsonStr(listKeys, listValues);
			mNetController.requestNet("ProductSecond/GetSecondAdvertList",
					listParam, SecondBrandListAct.this, FLAG_LIST_PULL_DOWN);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载更多
	 */
	private void loadMoreRequest() {
		String[] listKeys = mNetController.getStrArr("PageIndex", "Parameter");
		String parameter = getIntent().getStringExtra("parameters") == null ? ""
				: getIntent().getStringExtra("parameters");
		// Opened from a link, the filter comes from the URI query, as in refreshRequest.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
			parameter = getIntent().getData().getQueryParameter("Parameter");
		}

		// page is not advanced here. After a refresh whose PageCount is 20 or more it is already
		// 2, so this asks for PageIndex 2.
		String[] listValues = mNetController.getStrArr(page + "", parameter);
		String listParam = "";
		try {
			listParam = mNetController.getJsonStr(listKeys, listValues);
			mNetController.requestNet("ProductSecond/GetSecondAdvertList",
					listParam, SecondBrandListAct.this, FLAG_LIST_PULL_UP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSecondClick(SecondHandGoodsBean goodsBean) {
		// Records the tap as an analytics event, then opens the detail screen for the item's
		// ProductID.
		MobclickAgent.onEvent(this, "secondhand_ware_detail_total_count");
		Intent intent = new Intent(this, SecondHandWareDetailAct.class);
		intent.putExtra("ProductID", goodsBean.getProductID());
		startActivity(intent);
		overridePendingTransition(R.anim.activity_start_int_anim,
				R.anim.activity_start_out_anim);
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		// A fresh list for each response, so a response without data leaves it empty.
		goodsList = new ArrayList<SecondHandGoodsBean[]>();
		try {
			JSONObject wareDataObj = new JSONObject(jsonResult);

			// Nothing is set when Success is missing, so success stays false from the last reset.
			if (CommonUtils.checkKey(wareDataObj, "Success")) {
				success = wareDataObj.getBoolean("Success");

				if (success) {
					if (wareDataObj.has("PageCount")) {
						// Without PageCount the previous value stays.
						pageCount = wareDataObj.getInt("PageCount");
					}
					if (wareDataObj.has("data")) {
						final JSONArray wareDataArr = wareDataObj
								.getJSONArray("data");
						SecondHandGoodsBean[] beans = null;
						if (wareDataArr != null) {
							// Group items two per row; a trailing odd item gets a row of its own
							for (int i = 0; i < wareDataArr.length(); i++) {
								final JSONObject wareObj = wareDataArr
										.getJSONObject(i);
								int j = 0;
								// For 5 items: i=0 opens a 2-slot row and i=1 fills slot 1. Items
								// 2 and 3 do the same. i=4 is odd and last, so it gets a 1-slot
								// row. The rows come out as [0,1], [2,3], [4].
								if ((i + 1) % 2 == 1
										&& i + 1 != wareDataArr.length()) {
									beans = new SecondHandGoodsBean[2];
									j = 0;
								} else if ((i + 1) % 2 == 0) {
									j = 1;
								} else if ((i + 1) % 2 == 1
										&& i + 1 == wareDataArr.length()) {
									beans = new SecondHandGoodsBean[1];
									j = 0;
								}

								beans[j] = new SecondHandGoodsBean();
								if (wareObj.has("ProductID")) {
									beans[j].setProductID(wareObj
											.getString("ProductID"));
								}
								if (CommonUtils.checkKey(wareObj,
										"ProductStateID")) {
									beans[j].setProductStateID(wareObj
											.getString("ProductStateID"));
								}
								if (wareObj.has("ProductTitle")) {
									beans[j].setGoodsDescs(wareObj
											.getString("ProductTitle"));
								}
								if (wareObj.has("ProductPrice")) {
									beans[j].setGoodsPrices(wareObj
											.getString("ProductPrice"));
								}
								if (wareObj.has("Thumbnail")) {
									beans[j].setBrandImgUrl(wareObj
											.getString("Thumbnail"));
								}
								if (wareObj.has("OldDegree")) {
									beans[j].setQuality(wareObj.getString("OldDegree"));
								}
								// A row is added once its second slot is filled or the array ends.
								if (j == 1 || i + 1 == wareDataArr.length()) {
									goodsList.add(beans);
								}
							}
						}
					}
				} else {
					// The message is kept for onNetComplete to show.
					if (CommonUtils.checkKey(wareDataObj, "ErrorMessage")) {
						errMsg = wareDataObj.getString("ErrorMessage");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		switch (flag) {
		case FLAG_LIST_PULL_DOWN:
			// An empty result leaves the shown rows as they are and zeroes pageCount, which turns
			// pull-up off.
			if (adapter != null && goodsList != null && goodsList.size() > 0) {
				adapter.refresh(goodsList);
			} else {
				pageCount = 0;
			}

			listView.onRefreshComplete();
			// With 20 or more reported pages, page moves from 1 to 2 and pull-up is enabled;
			// otherwise only pull-down remains.
			if (pageCount < 20) {
				listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			} else {
				page++;
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}

			// Failures show a toast; the error screen appears only when the adapter has no rows.
			if (!success) {
				if (errMsg != null) {
					SToast.showToast(errMsg, this);
					// 如果没有数据，则显示默认页面
					if (adapter.getListSize() <= 0) {
						netErrLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						netErrIv.setVisibility(View.VISIBLE);
						netErrLoadingIv.setVisibility(View.GONE);
						netErrTv.setVisibility(View.VISIBLE);
						netErrTv.setText(errMsg);
					}
					errMsg = null;
				} else {
					SToast.showToast(R.string.net_err, this);
					// 如果没有数据，则显示默认页面
					if (adapter.getListSize() <= 0) {
						netErrLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						netErrIv.setVisibility(View.VISIBLE);
						netErrLoadingIv.setVisibility(View.GONE);
						netErrTv.setVisibility(View.VISIBLE);
						netErrTv.setText(R.string.no_wlan_text);
					}
				}
			}
			// Reset, so the next response counts as a failure until it reports Success.
			success = false;
			break;

		case FLAG_LIST_PULL_UP:
			if (adapter != null) {
				// Appends this page's rows to those already shown.
				adapter.loadMore(goodsList);
			}

			listView.onRefreshComplete();
			// A failed page keeps its number, so the next pull-up asks for it again.
			if (pageCount < 20) {
				listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			} else {
				if (success) {
					page++;
				}
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}

			// A failed pull-up only shows a toast, never the error screen.
			if (!success) {
				if (errMsg != null) {
					SToast.showToast(errMsg, this);
					errMsg = null;
				} else {
					SToast.showToast(R.string.net_err, this);
				}
			}
			success = false;
			break;
		}
	}
}
