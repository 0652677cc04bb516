/*
 * Shows one product's detail page. It requests the product from the server, by id or by a
 * key=value parameter string, and parses the JSON reply into a WareDetailBean plus a list of
 * banner image entries. It then fills the prices, texts, banner pager and page dots. onResume
 * starts the first load only once; onNetResult only parses, and onNetComplete draws either the
 * content or a tap-to-retry error view. A background thread downloads or reuses a cached long
 * product image, and the handler cuts it into four bands on the UI thread. Quantity, ordering,
 * chat and sharing depend on login state and on whether the price is above zero.
 */
package com.MIRIVO.sph;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.HomeViewPagerAdapter;
import com.MIRIVO.sph.bean.HomeListHeadBean;
import com.MIRIVO.sph.bean.WareDetailBean;
import com.MIRIVO.sph.hx.activity.ChatActivity;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.FileUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.Util;
import com.MIRIVO.sph.util.ViewUtils;
import com.MIRIVO.sph.widget.SharedDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
@SuppressLint("HandlerLeak")
public class WareDetailActivity extends BaseActivity implements OnClickListener, OnPageChangeListener, OnNetResultListener {
	/**
	 * Keys of the detail reply's JSON. PRODUCTID is also the query key of a VIEW link and the name
	 * of the intent extra read in init.
	 */
	private static final String PRODUCTID = "ProductID";
	private static final String PRODUCTSERVICEID = "ProductServerID";
	private static final String PRODUCTTYPEID = "ProductTypeID";
	private static final String PRODUCTTITLE = "ProductTitle";
	private static final String PRODUCTPRICE = "ProductPrice";
	private static final String DESCRIPTION = "Description";
	private static final String CHARACTERISTIC = "Characteristic";
	private static final String ORIGINALPRICE = "OriginalPrice";
	private static final String PRODUCTLABLE = "ProductLable";
	/**
	 * Set in setContentView and cleared in onDestroy. init and the handler pass it to
	 * Util.getwidth, so it is only set while this screen exists.
	 */
	public static WareDetailActivity INSTANCE;
	private static final String THUMBNAIL = "Thumbnail";
	private static final String PRODUCTIMAGE = "ProductImage";
	private static final String PRODUCTPROMOTION = "ProductPromotion";
	private static final String DATA = "data";
	private static final String IMAGEURL = "ImageUrl";
	private RelativeLayout frame, succ,viewpagerRelative;
	private ImageView loading, errImg,bottomImageView,bottomImageView2,bottomImageView3,bottomImageView4;
	private TextView errText;
	private Button place_order; // 购买
	private TextView Characteristic1Right, Characteristic2Right, Characteristic3Right, Characteristic4Right;
	private ViewPager viewPager;
	private ImageView orderAdd, orderDelete; // 增加 减少按钮
	private TextView orderNumT; // 商品数量
	private TextView wareTitle, // 商品名称
			wareDetail; // 商品详细信息
	private TextView ProductLableT;
	private ArrayList<String> intentList; // 传递给下一个Activity的数据
	private ImageButton back, right,sharedBtn; // 顶部返回键
	private TextView title; // 顶部标题
	private TextView cardDetail; // 优惠劵详情
	/**
	 * Filled in init, from a VIEW link's query or from the ProductID extra. The no-argument
	 * getData sends no request when it is empty.
	 */
	private String ProductID ;
	
	/**
	 * Written by onNetResult and read by onNetComplete to choose between the content view and the
	 * error view.
	 */
	private boolean isSucce;
	/**
	 * The quantity buttons keep this between 1 and 6.
	 */
	private int orderNum = 1 ;
	private String ServiceID; // 商品ServiceID
	/**
	 * service_price is the unit price from the reply. service_priceAll is the unit price times
	 * orderNum, and it stays 0 until a quantity button recomputes it.
	 */
	private double service_price, service_priceAll;
	private TextView servicePriceT, servicePricedT,service_moneyAT, 
			servicePriceAllT,serviceMoneyT,serviceMoney2T;
	private Intent intent;
	/**
	 * Filled in onNetComplete. Only its size is used here, to pick the pager's start item.
	 */
	private List<ImageView> list = new ArrayList<ImageView>();
	private List<HomeListHeadBean> bean_list;

	private NetController mNetController;
	private String errMsg;
	private HomeViewPagerAdapter adapter;
	private WareDetailBean bean;
	private int viewpagerSize = 0; // viewpager页面大小
	private LinearLayout pointGroup; // 点
	private List<ImageView> images;
	private boolean isOneImg; // 是否只有一张图片
	private AnimationDrawable animDrawable;
	private DisplayImageOptions options;
	/**
	 * Tag passed to requestNet and matched in onNetResult to recognise the detail reply.
	 */
	private final int FLAG_INF = 0x123;
	/**
	 * Dot that is currently highlighted. It starts at 0, matching the first dot, which is drawn
	 * highlighted.
	 */
	private int index;
	/**
	 * True only when the product price is above zero. It gates both quantity buttons and decides
	 * which order screen place_order opens.
	 */
	private boolean isCanclick = false;
	private SharedDialog dialog;
	private String shareTitle;
	private String shareDesc;
	private IWXAPI wechatAPI;
	private Bitmap thumbnail;
	 
	/**
	 * The long image's size. The background thread writes it before posting to the handler, and
	 * the handler reads it to cut the bands.
	 */
	private int height;
	
	private int width;
	private BitmapRegionDecoder bitmapRegionDecoder;
	/**
	 * The streams are kept as fields so the thread's finally block can close whichever of them
	 * were opened.
	 */
	private BufferedOutputStream bos;
	private InputStream is;
	private FileInputStream fis;
	private Bitmap bitmap,bitmap2,bitmap3,bitmap4;
	/**
	 * Shared decode options for the four bands; the thread sets RGB_565 on them before it posts.
	 */
	private BitmapFactory.Options option = new BitmapFactory.Options();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_ware__detail);
		INSTANCE = this;
		//压入内存
		ExitAppUtils.getInstance().addActivity(this);
		// An existing controller is kept, so a repeated call reuses it and does not create a
		// second one.
		if (mNetController == null)
			mNetController = new NetController();

	}

	/**
	 * Only binds views to fields. init and every later method dereference these fields, so this
	 * must run before them.
	 */
	@Override
	protected void findView() {

		place_order = (Button) this.findViewById(R.id.place_order);
		viewPager = (ViewPager) this.findViewById(R.id.ware_detail_viewpager);
		servicePriceT = (TextView) this.findViewById(R.id.ware_detail_price);
		servicePricedT = (TextView) this.findViewById(R.id.ware_detail_priced);
		serviceMoneyT = (TextView) this.findViewById(R.id.ware_detail_money);
		serviceMoney2T = (TextView) this.findViewById(R.id.ware_detail_money2);
		service_moneyAT = (TextView) this.findViewById(R.id.ware_detail_rmb);
		servicePriceAllT = (TextView) this.findViewById(R.id.ware_detail_allprice);
		orderAdd = (ImageView) this.findViewById(R.id.order_add);
		orderDelete = (ImageView) this.findViewById(R.id.order_delete);
		
		orderNumT = (TextView) this.findViewById(R.id.order_num);
		
		wareTitle = (TextView) this.findViewById(R.id.ware_detail_title);
		wareDetail = (TextView) this.findViewById(R.id.waredetail);
		ProductLableT = (TextView) this.findViewById(R.id.ware_detail_ProductLable);

		pointGroup = (LinearLayout) this.findViewById(R.id.ware_detail_pointGroup);
		bottomImageView = (ImageView) this.findViewById(R.id.ware_detail_bottomimage);
		bottomImageView2 = (ImageView) this.findViewById(R.id.ware_detail_bottomimage2);
		bottomImageView3 = (ImageView) this.findViewById(R.id.ware_detail_bottomimage3);
		bottomImageView4 = (ImageView) this.findViewById(R.id.ware_detail_bottomimage4);

		right = (ImageButton) this.findViewById(R.id.top_bar_rightBtn);
		cardDetail = (TextView) this.findViewById(R.id.ware_detail_card);
		back = (ImageButton) this.findViewById(R.id.top_bar_backBtn);
		title = (TextView) this.findViewById(R.id.top_bar_titleTv);
		
		frame = (RelativeLayout) this.findViewById(R.id.net_err);
		loading = (ImageView) this.findViewById(R.id.net_err_iv);
		errImg = (ImageView) this.findViewById(R.id.net_err_imageView);
		errText = (TextView) this.findViewById(R.id.net_err_textview);

		succ = (RelativeLayout) this.findViewById(R.id.ware_detail_succ);
		
		Characteristic1Right = (TextView) this.findViewById(R.id.ware_detail_Characteristic1_right);
		Characteristic2Right = (TextView) this.findViewById(R.id.ware_detail_Characteristic2_right);
		Characteristic3Right = (TextView) this.findViewById(R.id.ware_detail_Characteristic3_right);
		Characteristic4Right = (TextView) this.findViewById(R.id.ware_detail_Characteristic4_right);
		
		viewpagerRelative = (RelativeLayout)findViewById(R.id.ware_detail_relative);
		
		sharedBtn = (ImageButton) findViewById(R.id.top_bar_sharedBtn);
		
	}

	@Override
	protected void init() {
		
		// The loading animation runs until onDestroy stops it.
		animDrawable = ViewUtils.getAnimDrawable();
		loading.setImageDrawable(animDrawable);
		animDrawable.start();
		// RGB_565 stores 2 bytes per pixel, half of ARGB_8888. With no scaling, images keep their
		// decoded size, and the logo covers the loading, empty and failed states.
		if(options == null) {
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.logo_ditu) // 设置正在加载过程中的默认图
			.showImageForEmptyUri(R.drawable.logo_ditu) // 设置日常加载图片地址为空时的默认图
			.showImageOnFail(R.drawable.logo_ditu) // 显示加载失败默认图
			.cacheInMemory(true) // 是否在内存中缓存
			.cacheOnDisk(true) // 是否SD卡中缓存
			.considerExifParams(true) // Bitmap图片设置
			.imageScaleType(ImageScaleType.NONE) // 显示的图片相对于手机屏幕的位置
			.bitmapConfig(Config.RGB_565) // 图片的质量，一般用于解决色彩溢出的问题
			.build();
		}
		
		String action = this.getIntent().getAction();
		// A VIEW link takes priority. For example, a link whose query holds ProductID=42 sets the
		// id to "42" before the extra is checked.
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = this.getIntent().getData();
			if (uri != null) {
				ProductID = uri.getQueryParameter(PRODUCTID);

			}
		}
		intent = this.getIntent();
		// The extra is used only when the link gave no id or an empty one.
		if (ProductID == null || "".equals(ProductID)) {
			ProductID = intent.getStringExtra(PRODUCTID);
		}
		place_order.setOnClickListener(this);
		orderAdd.setOnClickListener(this);
		orderDelete.setOnClickListener(this);
		right.setOnClickListener(this);
		back.setOnClickListener(this);

		title.setText("商品详情");
		right.setImageResource(R.drawable.detaile_talk);
		Util.setRelativeHeight(viewpagerRelative, 750, -1, Util.getwidth(INSTANCE), 0, 0, 0, 0);
		
		sharedBtn.setOnClickListener(this);
	}

	/**
	 * Switches to the loading state and requests the product by id. The reply is handled by
	 * onNetResult and onNetComplete under FLAG_INF.
	 */
	private void getData() {
		// Clearing the flag stops onResume from loading again on later resumes.
		autoloading = false;
		//默认隐藏 加载
		succ.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
		errText.setVisibility(View.GONE);
		errImg.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		if (ProductID != null && !"".equals(ProductID)) {
			// Keys and values are built in matching order: Phone goes with the stored phone, and
			// ProductID goes with the id.
			String[] keys = mNetController.getStrArr("Phone", PRODUCTID);
			String[] values = mNetController.getStrArr(PreferenceUtils.getPhone(this), ProductID);
			try {
				String param = mNetController.getJsonStr(keys, values);
				mNetController.requestNet("ProductVirtua/GetProductVirtuaDetails", param, this, FLAG_INF);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			loading.setVisibility(View.GONE);
			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			errText.setText("缺少参数，请重试");
		}
	}
	
	/**
	 * Builds the request from a string such as "ProductID=12|Type=3". Each piece split on "|"
	 * becomes a key and value, and Phone is appended last.
	 */
	public void getData(String Parameter) {
		autoloading = false;
		//默认隐藏 加载
		succ.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
		errText.setVisibility(View.GONE);
		errImg.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);

		if (Parameter != null && !"".equals(Parameter)) {
			String[] params = Parameter.split("\\|");
			if (params != null && params.length > 0) {
				// One extra slot holds the Phone pair. For "ProductID=12|Type=3" the keys are
				// [ProductID, Type, Phone] and the values are [12, 3, phone].
				String[] keys = new String[params.length + 1];
				String[] values = new String[params.length + 1];
				for (int i = 0; i < params.length + 1; i++) {
					if(i>= params.length){
						keys[i] = "Phone";
						// A missing stored phone is sent as an empty string.
						values[i] = PreferenceUtils.getPhone(this)==null?"":PreferenceUtils.getPhone(this) ;
					}else{
						// Only the text between the first and second "=" becomes the value.
						String[] kv = params[i].split("=");
						keys[i] = kv[0];
						values[i] = kv[1];	
					}
				}

				try {
					String param = mNetController.getJsonStr(keys, values);
					mNetController.requestNet("ProductVirtua/GetProductVirtuaDetails", param, this, FLAG_INF);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else {
			loading.setVisibility(View.GONE);
			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			errText.setText("缺少参数，请重试");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_delete:
			// Quantity never drops below 1. The total is rebuilt from the unit price; for example,
			// a price of 99 at count 3 becomes count 2 and a total of 198.
			if (orderNum > 1&&isCanclick) {
					--orderNum;
					orderNumT.setText("" + orderNum);
					service_priceAll = service_price * orderNum;
					servicePriceAllT.setText(Util.subZeroAndDot(service_priceAll));
			}
			break;
		case R.id.order_add:
			if(isCanclick){
				// Quantity is capped at 6.
				if (orderNum < 6) {
					// The font size is chosen from the total before this increment. With price
					// 30000 and count 4, the total is 120000, so size 17 is set, then count
					// becomes 5 and the total 150000.
					if (service_priceAll >= 100000) {
						servicePriceAllT.setTextSize(17);
					}else{
						servicePriceAllT.setTextSize(22);
					}
					++orderNum;
					orderNumT.setText("" + orderNum);
					service_priceAll = service_price * orderNum;
					servicePriceAllT.setText(Util.subZeroAndDot(service_priceAll));
					
				}
			}
			break;
		case R.id.place_order:
			MobclickAgent.onEvent(WareDetailActivity.this, "maintain_buy_right_now");
				// Both order paths require a login. When no detail has loaded yet, a logged-in tap
				// does nothing.
				if (PreferenceUtils.isLogin(this)) {
					// 跳转到 下单页面 Activity
					if (bean != null && isCanclick) {
						// The receiving screen reads this list by position, so the order must
						// stay: id, count, unit price, service id, title, thumbnail.
						intentList = new ArrayList<String>();
						intentList.add(ProductID);
						intentList.add(orderNum + "");
						intentList.add(service_price + "");
						intentList.add(ServiceID);
						intentList.add(bean.getProductTtitle());
						intentList.add(bean.getThumbnail());
						this.startActivity(new Intent(this, UpdateOrder.class).putStringArrayListExtra("order_info",
								intentList));
						overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
					} else {
						// A product priced at zero goes to UploadOrder with named extras instead
						// of the positional list.
						if (!isCanclick && bean != null) {
							Intent intent = new Intent(this, UploadOrder.class);
							intent.putExtra(PRODUCTID, ProductID);
							intent.putExtra(THUMBNAIL, bean.getThumbnail());
							intent.putExtra("title", bean.getProductTtitle());
							intent.putExtra("serviceid", ServiceID);
							this.startActivity(intent);
							overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
						}
					}
				} else {
					// The analytics event records this screen as the source of the login prompt.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("from", "Ware_DetailActivity");
					MobclickAgent.onEvent(WareDetailActivity.this, "login",map);
					// Reuses the intent field, replacing the launching intent stored in init.
					intent = new Intent(this, LoginActivity.class);
					this.startActivity(intent);
					overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
				}

			break;
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.top_bar_rightBtn:
			// Chat opens only for logged-in users; otherwise the same login prompt as ordering is
			// shown.
			if (PreferenceUtils.isLogin(this)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("from", "Ware_DetailActivity");
				MobclickAgent.onEvent(WareDetailActivity.this, "chat_online",map);// 商品详情页炯-在线客服按钮点击率--不计重复ID
				Intent chatIntent = new Intent(this, ChatActivity.class);
				chatIntent.putExtra("userId", "400-000-0000");
				this.startActivity(chatIntent);
				overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("from", "Ware_DetailActivity");
				MobclickAgent.onEvent(WareDetailActivity.this, "login",map);
				Intent LoginIntent = new Intent(this, LoginActivity.class);
				this.startActivity(LoginIntent);
				overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
			}
			break;
			
		case R.id.top_bar_sharedBtn:
				ShowSharedDialog();		
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Maps the pager position onto a dot by modulo. With 3 dots, position 3001 gives dot 2,
		// which is highlighted; the previous dot is dimmed, and 2 becomes the new index.
		if (images.size()!=0) {
			images.get(position % images.size()).setImageResource(R.drawable.banner_glide_h);
			images.get(index).setImageResource(R.drawable.banner_glide_n);
			index = position % images.size();
		}

	}

	// 弹出分享框
	private void ShowSharedDialog() {
		// The dialog is built once. Title, description and thumbnail are fixed at the first tap,
		// and later taps only show it again.
		if (dialog == null) {
			dialog = Util.showSharedDialog(this, thumbnail, "［最专业的奢品养护］" + shareTitle, shareDesc, 1, ProductID);
		} else {
			dialog.show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases everything tied to this screen: the static reference, the dialog, the exit list
		// entry, any running request and the animation.
		if(INSTANCE != null){
			INSTANCE = null;
		}
		if (dialog != null){
			dialog.dismiss();
		}
		ExitAppUtils.getInstance().delActivity(this);
		if(mNetController != null) mNetController.cancelTask();
		
		if (animDrawable != null && animDrawable.isRunning()) {
			animDrawable.stop();
			animDrawable = null;
		}
		//垃圾回收ImageView
		Util.recycleImageView(bottomImageView);
		Util.recycleImageView(bottomImageView2);
		Util.recycleImageView(bottomImageView3);
		Util.recycleImageView(bottomImageView4);
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		
		switch (flag) {
		case FLAG_INF:
			try {
				JSONObject jsonobj = new JSONObject(jsonResult);
				
				// A new list on every reply, so banner entries from an earlier reply are dropped.
				bean_list = new ArrayList<HomeListHeadBean>();
				// Only a Success value reading "true" counts as success. Every other case fills
				// errMsg when the reply has ErrorMessage.
				if(jsonobj.has("Success") && "true".equals(jsonobj.getString("Success"))){
					isSucce = true;
					bean = new WareDetailBean();
					if (jsonobj.has(PRODUCTID)) {
						bean.setProductId(jsonobj.getString(PRODUCTID));
					}
					if (jsonobj.has(PRODUCTSERVICEID)) {
						bean.setProductServiceId(jsonobj.getString(PRODUCTSERVICEID));
						// The service id is also kept outside the bean, because both order screens
						// receive it.
						ServiceID = jsonobj.getString(PRODUCTSERVICEID);
					}
					if (jsonobj.has(PRODUCTTYPEID)) {
						bean.setProductTypeId(jsonobj.getString(PRODUCTTYPEID));
					}
					if (jsonobj.has(PRODUCTTITLE)) {
						bean.setProductTtitle(jsonobj.getString(PRODUCTTITLE));
						// Title and description are also kept for the share dialog.
						shareTitle = jsonobj.getString(PRODUCTTITLE);
					}
					if (jsonobj.has(PRODUCTPRICE)) {
						bean.setProductPrice(jsonobj.getString(PRODUCTPRICE));
					}
					if (jsonobj.has(DESCRIPTION)) {
						bean.setDescription(jsonobj.getString(DESCRIPTION));
						shareDesc = jsonobj.getString(DESCRIPTION);
					}
					if (jsonobj.has(CHARACTERISTIC)) {
						bean.setCharacteristic(jsonobj.getString(CHARACTERISTIC));
					}
					if (jsonobj.has(ORIGINALPRICE)) {// 产品的原价
						bean.setOriginalPrice(jsonobj.getString(ORIGINALPRICE));
					}
					if (jsonobj.has(PRODUCTLABLE)) {
						bean.setProductLable(jsonobj.getString(PRODUCTLABLE));
					}
					if (jsonobj.has(THUMBNAIL)) {
						bean.setThumbnail(jsonobj.getString(THUMBNAIL));
					}
					if (jsonobj.has(PRODUCTIMAGE)) {
						bean.setProductImage(jsonobj.getString(PRODUCTIMAGE));
					}
	
					if (jsonobj.has(PRODUCTPROMOTION)) {
						bean.setProductPromotion(jsonobj.getString(PRODUCTPROMOTION));
					}
					
					// Each DATA entry becomes one banner bean. An entry without ImageUrl is still
					// added, so the page count equals the array length.
					if (jsonobj.has(DATA)) {
						JSONArray jsonarr = jsonobj.getJSONArray(DATA);
						for (int i = 0; i < jsonarr.length(); i++) {
							HomeListHeadBean Hbean = new HomeListHeadBean();
							JSONObject jobj = jsonarr.getJSONObject(i);
							if (jobj.has(IMAGEURL)) {
								Hbean.setImageurl(jobj.getString(IMAGEURL));
							}
							bean_list.add(Hbean);
						}
					}
				}else{
					isSucce = false;
					if(jsonobj.has("ErrorMessage")){
						// When the reply has no ErrorMessage, errMsg keeps any earlier text.
						errMsg = jsonobj.getString("ErrorMessage");
					}
				}
			} catch (Exception e) {
				// Any parse failure, including a missing Success key, shows the error view.
				isSucce = false;
			}
			break;

		default:
			break;
		}
		

	}
	
	@Override
	public void onNetComplete(int flag) {
		
		// Runs after onNetResult and draws from the state it left in isSucce, bean and bean_list.
		if(isSucce){ //内容
			regWxApi();
			frame.setVisibility(View.GONE);
			succ.setVisibility(View.VISIBLE);
			wareTitle.setText(bean.getProductTtitle());
			wareDetail.setText(bean.getDescription());
			
			// 价格为零时 隐藏
			if (Double.valueOf(bean.getProductPrice()) > 0) {
				servicePriceT.setText(bean.getProductPrice());
				isCanclick = true;
			} else {
				isCanclick = false;
				servicePricedT.setVisibility(View.GONE);
				servicePriceT.setVisibility(View.GONE);
				serviceMoneyT.setText("");
				serviceMoney2T.setVisibility(View.GONE);

				servicePriceAllT.setVisibility(View.GONE);
				service_moneyAT.setText("");
			}
			
			// Needs at least four "|"-separated parts. "a|b|c|d|e" fills the four rows with a to d
			// and ignores e; fewer parts leave the rows unchanged.
			String[] Characteristic = bean.getCharacteristic().split("\\|");
			
			if(Characteristic!= null && Characteristic.length > 3){
				
				Characteristic1Right.setText(Characteristic[0]);
				Characteristic2Right.setText(Characteristic[1]);
				Characteristic3Right.setText(Characteristic[2]);
				Characteristic4Right.setText(Characteristic[3]);
			}
			
			// 显示原价
			if (!"".equals(bean.getOriginalPrice())) {
				servicePricedT.setText((bean.getOriginalPrice()));
				servicePricedT.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置删除线
				serviceMoney2T.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			} else if ("".equals(bean.getOriginalPrice())) {
				servicePricedT.setVisibility(View.GONE);
				serviceMoney2T.setVisibility(View.GONE);
			}
			// /////////////////////////////////////////////ViewPaer////////////////////////////////////////////
			if (!"".equals(bean.getProductLable())) {
				ProductLableT.setText(bean.getProductLable());
			} else if ("".equals(bean.getProductLable())) {
				ProductLableT.setVisibility(View.GONE);
			}
			cardDetail.setText(bean.getProductPromotion());
			images = new ArrayList<ImageView>();
			viewpagerSize = bean_list.size();
			if (images != null) {
				images.clear();
			}
			
			// One dot per banner image, with the first highlighted to match index 0.
			for (int i = 0; i < viewpagerSize; i++) {
				ImageView imageView = new ImageView(this);
				if (i == 0) {
					imageView.setImageResource(R.drawable.banner_glide_h);
				} else {
					imageView.setImageResource(R.drawable.banner_glide_n);
				}
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 5, 5, 5);
				imageView.setLayoutParams(lp);
				pointGroup.addView(imageView);
				images.add(imageView);
			}
			
			if (viewpagerSize > 1) {
				for (int i = 0; i < viewpagerSize; i++) {
					ImageView imageView = new ImageView(this);
					ViewGroup.LayoutParams vl = new ViewGroup.MarginLayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(vl);
					imageView.setScaleType(ScaleType.FIT_CENTER);
					list.add(imageView);
				}
			} else if (viewpagerSize == 1) {
				// A single image still gets two page views.
				for (int i = 0; i < 2; i++) {
					ImageView imageView = new ImageView(this);
					ViewGroup.LayoutParams vl = new ViewGroup.MarginLayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(vl);
					imageView.setScaleType(ScaleType.FIT_CENTER);
					list.add(imageView);
				}
			}
			if (bean_list.size() == 1) {
				isOneImg = true; // 只有一张图片
			} else {
				isOneImg = false;
			}
			
			if (isOneImg) {
				pointGroup.setVisibility(View.GONE);
			} else {
				pointGroup.setVisibility(View.VISIBLE);
			}
			adapter = new HomeViewPagerAdapter(bean_list, this, isOneImg);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(this);
			// The start item is a multiple of list's size, so the modulo in onPageSelected lands
			// on dot 0. Three images give 3000, and 3000 % 3 = 0.
			viewPager.setCurrentItem((list.size()) * 1000);
	
			// //////////////////////////////////////////////ViewPaer进行结束/////////////////////////////////
			// 价格
			service_price = Double.valueOf(bean.getProductPrice()); // 初始化服务价格
			// 如果价格为零 不显示优惠价格
			if (isCanclick) {
				servicePriceAllT.setText((bean.getProductPrice()));
			}
			
			// The thumbnail is loaded off the UI thread. The share dialog takes it as a Bitmap when
			// first built.
			imageLoader.loadImage(bean.getThumbnail(), options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					thumbnail = loadedImage;
				}
			});
			
			// Loads the long product image off the UI thread. It reuses a cached copy in tempdata,
			// or downloads and caches it first, then reads its size and hands the cutting to the
			// handler.
			new Thread(){
				public void run() {
					try {
					//生成 BitmapRegionDecoder 对象
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds=true;
					// The cache file name is the filtered image URL plus ".data", so each URL maps
					// to one file.
					fis = FileUtils.getPic("tempdata/"+CommonUtils.filterStr(bean.getProductImage())+".data");
					if(fis == null){
						URL url = new URL(bean.getProductImage());
						URLConnection conn = url.openConnection();
						is = conn.getInputStream();
						//缓存图片
						String fileName = FileUtils.getDir("tempdata");
						if(fileName != null){
							// The download is copied in 8192-byte chunks. It is written only when
							// the tempdata directory is available, and the file is then reopened
							// through the same path.
							bos = new BufferedOutputStream(new FileOutputStream(new File(fileName+"/"+CommonUtils.filterStr(bean.getProductImage())+".data")));
							byte[] buf = new byte[8192];
							int len = 0;
							while((len=is.read(buf)) != -1){
								bos.write(buf,0,len);
							}
							bos.flush();
						}
						fis = FileUtils.getPic("tempdata/"+CommonUtils.filterStr(bean.getProductImage())+".data");
					}
					// The decoder reads only the size here; the handler decodes the pixels band by
					// band.
					bitmapRegionDecoder = BitmapRegionDecoder.newInstance(fis, false);
					//得到图片宽高
					height = bitmapRegionDecoder.getHeight();
					width = bitmapRegionDecoder.getWidth();
					//讲图片转化为 RGB_565的bitmap
					option.inPreferredConfig = Bitmap.Config.RGB_565;
					// Message 0 is handled on the UI thread, because the handler was created with
					// this activity on that thread.
					handler.sendEmptyMessage(0x00);
				} catch (IOException e) {
					// A partly written or unreadable cache file is removed, so a later visit
					// downloads the image again.
					new File(FileUtils.getDir("tempdata")+"/"+CommonUtils.filterStr(bean.getProductImage())+".data").delete();
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}finally {
					// Closes whichever streams this run opened; each close is attempted only when
					// its field is set.
					try {
						if(is != null)is.close();
						if(fis != null)fis.close();
						if(bos != null)bos.close();
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
					
				};
			}.start();
			
		}else{ //错误页面
			// Error view. The share button is hidden. The server's message is shown when there is
			// one; otherwise the text stays as it was.
			sharedBtn.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			if(errMsg != null){
				errText.setText(errMsg);
			}
			// Tapping the error area retries through the same path onResume chose, using the from
			// and Parameter values it read.
			frame.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(from == 0){
						getData(Parameter);
					}else{
						getData();
					}
				}
			});
		}
	}
	
	//图片碎片
	public Handler handler = new Handler(){
		
		// Cuts the long image into four equal horizontal bands, one per bottom view. height, width
		// and the decoder come from the background thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Nothing is cut for a screen that is being left: its views are released in onDestroy.
			if (isFinishing()) {
				return;
			}
			// Bands split at height/4, height/2 and 3*height/4. For height 2003 that gives 0–500,
			// 500–1001, 1001–1502 and 1502–2003, so the last band reaches the full height.
			bitmap = bitmapRegionDecoder.decodeRegion(new Rect(0, 0, width, height/4), option);
			bottomImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				
			bitmap2 = bitmapRegionDecoder.decodeRegion(new Rect(0, height/4, width, height/2), option);
			bottomImageView2.setBackgroundDrawable(new BitmapDrawable(bitmap2));
			
			bitmap3 = bitmapRegionDecoder.decodeRegion(new Rect(0, height/2, width, height*3/4), option);
			bottomImageView3.setBackgroundDrawable(new BitmapDrawable(bitmap3));
			
			bitmap4 = bitmapRegionDecoder.decodeRegion(new Rect(0, height*3/4, width, height), option);
			bottomImageView4.setBackgroundDrawable(new BitmapDrawable(bitmap4));
			// Scales one band's height to the screen width, dividing by 4 before multiplying. With
			// height 2000, width 750 and a screen 1080 wide: 500 * 1080 / 750 = 720.
			int minheight = height/4 * Util.getwidth(INSTANCE)/width;
			bottomImageView.setMinimumHeight(minheight);
			bottomImageView2.setMinimumHeight(minheight);
			bottomImageView3.setMinimumHeight(minheight);
			bottomImageView4.setMinimumHeight(minheight);
		}
		
	};
	
	private void regWxApi() {
		// The WeChat API object is created once and then reused.
		if (wechatAPI == null) {
			wechatAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		}
		// The share button is shown only when WeChat is installed.
		if(!wechatAPI.isWXAppInstalled()){
			sharedBtn.setVisibility(View.GONE);
		}else{
			sharedBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Chooses the load path: 0 means the parameter string, and a missing extra defaults to 1, the
	 * product id.
	 */
	private int from;
	/**
	 * True until the first getData call, so only the first resume loads data automatically.
	 */
	private boolean autoloading = true;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The dialog is hidden rather than dismissed, so ShowSharedDialog can show it again.
		if(dialog != null){
			dialog.hide();
		}
		ViewUtils.dismissLoadingDialog(this);
		// from and Parameter are read again from the intent on every resume, before the
		// autoloading check.
		from = this.getIntent().getIntExtra("from", 1);
		Parameter = this.getIntent().getStringExtra("parameters");
		if(autoloading){
			if(from == 0){
				getData(Parameter);
			}else{
				getData();
			}
		}
		
	}

	/**
	 * The "|"-separated key=value string from the "parameters" extra, used when from is 0.
	 */
	private String Parameter;

	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
