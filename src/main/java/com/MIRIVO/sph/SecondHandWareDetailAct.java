/*
 * Shows the details of one second-hand product. The product id, or a key=value parameter string,
 * comes from the launching intent and is posted to ProductSecond/GetProductSecondInfo through
 * NetController. onNetResult parses the JSON reply into resultMap and copies seller fields into
 * userCV. onNetComplete then reads that map to fill the detail rows, the seller and expert
 * comments, the similar-item strip and the image pager, or it shows the retry overlay when the
 * request fails. The content layout stays hidden behind the loading overlay from mInit until a
 * reply arrives. The buy, chat, share, quality-help and promotion clicks all read the map left by
 * the last reply.
 */
package com.MIRIVO.sph;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.adapter.SecondHandWareDetailAdapter;
import com.MIRIVO.sph.bean.SecondHandGoodsBean;
import com.MIRIVO.sph.hx.activity.ChatActivity;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.DbUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.util.Util;
import com.MIRIVO.sph.util.ViewUtils;
import com.MIRIVO.sph.widget.CircleImageView;
import com.MIRIVO.sph.widget.SharedDialog;
import com.MIRIVO.sph.widget.dialog.QualityEgDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for three things: taps on every button, page changes that move the dot
 * indicator, and the request callbacks from NetController.
 */
public class SecondHandWareDetailAct extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, OnNetResultListener {
	private ImageButton backBtn;// 返回按钮
	private TextView titleTv;// 标题控件
	/**
	 * Bound to the top bar's right button, which mInit turns into the share action; mFindView
	 * hides the bar's separate shared button.
	 */
	private ImageButton SharedBtn;
	private Button payBtn;// 支付按钮
	private LinearLayout chatBtn;// 聊天按钮
	/**
	 * The promotion service row. It is visible only when the reply carries a usable
	 * PromotionServiceName, and tapping it opens the promotion product.
	 */
	private LinearLayout serviceLayout2;
	private ViewPager imgVp;// 图片滑动视图
	private SecondHandWareDetailAdapter imgVpAdapter;// 图片适配器
	private LinearLayout lastLine;// 最后分割线
	/**
	 * The bottom bar that holds the buy and chat buttons; it is hidden for product states 08 and
	 * 05.
	 */
	private LinearLayout bottomLayout;
	private ImageView fastSendIv;// 火速送
	private LinearLayout pointLayout;// 点布局
	/**
	 * One dot per banner image, built in onNetComplete. It stays null until a reply with images
	 * arrives, and onPageSelected uses its length as the modulus.
	 */
	private ImageView[] pointIvs;// 点

	/**
	 * Set in onNetComplete from the banner count and passed to the pager adapter together with the
	 * two state checks.
	 */
	private boolean isOneImg;// 是否只有一张图片

	/**
	 * Seller fields (hxid, imgurl, nickname, userid) gathered in onNetResult and handed to
	 * DbUtils.handleUserDb after a successful reply. The object is created once, so a key from an
	 * earlier reply stays if a later reply lacks it.
	 */
	private ContentValues userCV;// 用户信息

	private TextView flagTv;// 浮标控件
	private TextView nameTv;// 品牌名称
	private TextView nowPriceTv,oldPriceTv,oldPriceKeyTv;// 现价控件
	private CircleImageView avatarIv,chatHeadImgIv;
	private TextView sellerNameTv;
	private TextView sellerCommentTv;
	private TextView exportCommentTv;
	private TextView wareTitleTv;
	private TextView taxFreePriceTv, taxFreePriceKeyTv;
	private TextView serviceTv1, serviceTv2, serviceTv3;
	private LinearLayout serviceLayout;
	private TextView serviceTitleTv;
	private TextView serviceWarmTv;
	/**
	 * saledLayout receives one inflated view per similar item. saledFatherLayout is the whole
	 * section and is hidden when the reply has no SoldBrandData.
	 */
	private LinearLayout saledLayout, saledFatherLayout;

	/**
	 * The outer rows of the detail table. Each row is hidden as a whole when its key is absent
	 * from resultMap.
	 */
	private LinearLayout brandLayout, typeLayout, SizeLayout, colorLayout,
			placeLayout, timeLayout, priceLayout, qualityLayout;

	/**
	 * Shown and given its click listener only in onNetComplete, and only when the reply has
	 * OldDegree.
	 */
	private ImageButton helpBtn;// 帮助按钮

	/**
	 * The content root. It stays hidden until a successful reply and is hidden again on any
	 * failure.
	 */
	private RelativeLayout fatherLayout;// 底层控件
	private LinearLayout fittingLayout;
	private RelativeLayout vpRelative;//图片
	private TextView brandTv, brandValueTv;
	private TextView typeTv, typeValueTv;
	private TextView SizeTv, SizeValueTv;
	private TextView colorTv, colorValueTv;
	private TextView placeTv, placeValueTv;
	private TextView timeTv, timeValueTv;
	private TextView priceTv, priceValueTv;
	private TextView qualityTv, qualityValueTv;
	private TextView fittingTv, fittingValueTv;

	/**
	 * The overlay serves as both the loading screen and the error screen. netErrLoadingIv shows
	 * the animation while waiting, netErrIv and retryBtn appear on failure, and the whole
	 * netErrLayout is the retry click target.
	 */
	private ImageView netErrIv;
	private ImageView netErrLoadingIv;
	private TextView retryBtn;
	private RelativeLayout netErrLayout;

	private NetController mNetController;
	/**
	 * The parsed reply, keyed by the JSON field names, with a Boolean under Success. It is null
	 * before any reply and after a JSONException.
	 */
	private HashMap<String, Object> resultMap;

	private DisplayImageOptions options;

	/**
	 * The banner image URLs, copied from bannerImgs and given to the pager adapter.
	 */
	private List<String> imgViewList;

	/**
	 * Built on the first help tap using the ChengSeUrl of the loaded reply, then reused on later
	 * taps.
	 */
	private QualityEgDialog egDialog;

	/**
	 * Kept so that onResume can hide it and onDestroy can dismiss it.
	 */
	private SharedDialog Shareddialog;

	/**
	 * Inflates the layout and registers this activity with ExitAppUtils, whose list the back
	 * handler counts. It also creates the helpers used by the rest of the class; the null checks
	 * keep an existing controller and options object if this runs again.
	 */
	@Override
	protected void setContentView() {
		this.setContentView(R.layout.activity_secondhand_waredetail);
		ExitAppUtils.getInstance().addActivity(this);

		userCV = new ContentValues();

		if (mNetController == null) {
			mNetController = new NetController();
		}

		if (options == null) {
			// Loading, empty-URI and failure states all fall back to the same drawable. Images are
			// cached in memory and on disk, fade in over 300 ms, and are decoded as RGB_565, which
			// uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.logo_ditu)
					.showImageForEmptyUri(R.drawable.logo_ditu)
					.showImageOnFail(R.drawable.logo_ditu)
					.resetViewBeforeLoading(true).cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new FadeInBitmapDisplayer(300))
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
	}

	/**
	 * Only delegates to mFindView. init and mInit use the views found here, so this must run
	 * before init.
	 */
	@Override
	protected void findView() {
		mFindView();
	}

	@Override
	protected void init() {
		// mInit runs first so the loading overlay is showing before any request goes out.
		mInit();

		// A from value of 0 means a parameter string; any other value, including the default of 1,
		// means the product-id route.
		int from = getIntent().getIntExtra("from", 1);

		if (from == 0) {
			if (getIntent().getStringExtra("parameters") == null) {
				SToast.showToast("缺少参数，请重试", this);
				fatherLayout.setVisibility(View.GONE);
				netErrLayout.setVisibility(View.GONE);
			} else {
				// Example: 'ProductID=12|Type=a' gives keys [ProductID, Type, Phone] and values
				// [12, a, phone]. A pair without '=' gets an empty value, and 'a=b=c' keeps only
				// b. split drops trailing empty pieces, so a string made only of '|' gives an
				// empty array and no request is sent.
				String[] params = getIntent().getStringExtra("parameters").split("\\|");
				if (params != null && params.length > 0) {
					String[] keys = new String[params.length + 1];
					String[] values = new String[params.length + 1];

					// The extra last slot always carries Phone, with an empty string when none is
					// stored, so this form sends Phone just as request(String) does.
					for (int i = 0; i < params.length + 1; i++) {
						if (i >= params.length) {
							keys[i] = "Phone";
							values[i] = PreferenceUtils.getPhone(this) == null ? ""
									: PreferenceUtils.getPhone(this);
						} else {
							String[] kv = params[i].split("=");
							keys[i] = kv[0];
							values[i] = kv.length > 1 ? kv[1] : "";
						}
					}

					request(keys, values);
				}
			}
		} else {
			String ProductID = getIntent().getStringExtra("ProductID");
			if (ProductID != null && !ProductID.equals("")) {
				request(ProductID);
			} else {
				// The URI is tried only for ACTION_VIEW intents. Any other action without a
				// ProductID extra ends in the missing-parameter toast, with both the content and
				// the overlay hidden.
				String action = getIntent().getAction();
				if (Intent.ACTION_VIEW.equals(action)) {
					// 获得URI，然后使用getQueryParameter方法从URI中获取想要的数据
					Uri uri = getIntent().getData();
					if (uri != null) {
						ProductID = uri.getQueryParameter("ProductID");
						if (ProductID != null && !ProductID.equals("")) {
							request(ProductID);
						} else {
							SToast.showToast("缺少参数，请重试", this);
							fatherLayout.setVisibility(View.GONE);
							netErrLayout.setVisibility(View.GONE);
						}
					} else {
						SToast.showToast("缺少参数，请重试", this);
						fatherLayout.setVisibility(View.GONE);
						netErrLayout.setVisibility(View.GONE);
					}
				} else {
					SToast.showToast("缺少参数，请重试", this);
					fatherLayout.setVisibility(View.GONE);
					netErrLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Puts the screen into its waiting state and wires the listeners that do not depend on reply
	 * data. The help button is wired later, once the reply shows whether OldDegree exists.
	 */
	private void mInit() {
		// The animation starts here and keeps running until onNetComplete swaps it for the error
		// icon or hides the overlay.
		AnimationDrawable animDrawable = ViewUtils.getAnimDrawable();
		this.netErrLoadingIv.setImageDrawable(animDrawable);
		animDrawable.start();
		this.netErrLayout.setVisibility(View.VISIBLE);
		this.fatherLayout.setVisibility(View.GONE);

		backBtn.setOnClickListener(this);
		payBtn.setOnClickListener(this);
		chatBtn.setOnClickListener(this);
		netErrLayout.setOnClickListener(this);
		serviceLayout2.setOnClickListener(this);

		SharedBtn.setVisibility(View.VISIBLE);
		CommonUtils.regWxApi(this, SharedBtn);
		SharedBtn.setOnClickListener(this);

		titleTv.setText("商品详情");
		lastLine.setVisibility(View.GONE);// 取消如品质和商品特征之间的分割线

		// The seller and expert blocks reuse one comment layout with the same child ids, so each
		// lookup goes through its parent first. The expert block keeps only its comment text.
		this.findViewById(
				R.id.activity_secondhand_waredetail_midlayout_expertLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_commentlayout_avatarIv)
				.setVisibility(View.GONE);
		this.findViewById(
				R.id.activity_secondhand_waredetail_midlayout_expertLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_commentlayout_nickNameTv)
				.setVisibility(View.GONE);

		// setFlags replaces the paint's whole flag set with the strike-through flag rather than
		// adding to it.
		oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		taxFreePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 刪除線

		Util.setLinearHeight(vpRelative, 750, -1, Util.getwidth(this), 0, 0, 0, 0);
		
		SharedBtn.setImageResource(R.drawable.detaile_share);
	}

	/**
	 * Binds every view. All rows of the detail table inflate the same item layout, so their label,
	 * value, divider and help views are found inside each row by the same child ids.
	 */
	private void mFindView() {
		bottomLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_bottomLayout);
		fastSendIv = (ImageView) findViewById(R.id.activity_secondhand_waredetail_midlayout_fastSendIv);
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		// The top bar's dedicated share button is hidden; the right button, bound at the end as
		// SharedBtn, takes its place.
		this.findViewById(R.id.top_bar_sharedBtn).setVisibility(View.GONE);
		oldPriceTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_wareOldPriceTv);
		oldPriceKeyTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_wareOldPriceKeyTv);
		// This is the divider inside the quality row, which mInit hides.
		lastLine = (LinearLayout) this
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_qualityLayout)
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_itemlayout_line);
		payBtn = (Button) findViewById(R.id.activity_secondhand_waredetail_payBtn);
		chatBtn = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_chatBtn);
		imgVp = (ViewPager) findViewById(R.id.activity_secondhand_waredetail_midlayout_vp);
		pointLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_pointLayout);
		flagTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_flagTv);
		nameTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_wareNameTv);
		avatarIv = (CircleImageView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_sellerLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_commentlayout_avatarIv);
		sellerNameTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_sellerLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_commentlayout_nickNameTv);
		sellerCommentTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_sellerLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_commentlayout_commentTv);
		exportCommentTv = (TextView) this
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_expertLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_commentlayout_commentTv);
		wareTitleTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_titleTv);
		taxFreePriceTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_taxFreePriceTv);
		taxFreePriceKeyTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_taxFreePriceKeyTv);
		serviceTv1 = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_service1Tv);
		serviceTv2 = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_service2Tv);
		serviceTv3 = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_service3Tv);
		serviceLayout = (LinearLayout) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_service1Layout);
		serviceTitleTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_serviceTitleTv);
		serviceWarmTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_serviceWarmTv);
		serviceLayout2 = (LinearLayout) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_service2Layout);
		saledLayout = (LinearLayout) findViewById(R.id.secondhand_ware_detail_saled_layout_saledLayout);
		saledFatherLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_saledLayout);

		// 品牌
		brandTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_brandLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		brandValueTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_brandLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		brandLayout = (LinearLayout) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_brandLayout);

		// 尺寸
		SizeTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_sizeLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		SizeValueTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_sizeLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		SizeLayout = (LinearLayout) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_sizeLayout);

		// 类型
		typeTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_typeLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		typeValueTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_typeLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		typeLayout = (LinearLayout) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_typeLayout);

		// 颜色
		colorTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_colorLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		colorValueTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_colorLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		colorLayout = (LinearLayout) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_colorLayout);

		// 产地
		placeTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_publishPlaceLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		placeValueTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_publishPlaceLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		placeLayout = (LinearLayout) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_publishPlaceLayout);

		// 年份
		timeTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_timeLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		timeValueTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_timeLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		timeLayout = (LinearLayout) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_timeLayout);

		// 价格
		priceTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_priceLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		priceValueTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_priceLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		priceLayout = (LinearLayout) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_priceLayout);

		// 成色
		qualityTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_qualityLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		qualityValueTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_qualityLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		qualityLayout = (LinearLayout) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_qualityLayout);

		// 配件
		fittingTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_fittingLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		fittingValueTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_fittingLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		fittingLayout = (LinearLayout) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_fittingLayout);

		// 成色帮助
		helpBtn = (ImageButton) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_qualityLayout)
				.findViewById(
						R.id.activity_secondhand_waredetail_midlayout_itemlayout_helpBtn);

		fatherLayout = (RelativeLayout) findViewById(R.id.activity_secondhand_waredetail_fatherLayout);

		netErrLoadingIv = (ImageView) this.findViewById(R.id.net_err_iv);
		retryBtn = (TextView) this.findViewById(R.id.net_err_textview);
		netErrLayout = (RelativeLayout) this.findViewById(R.id.net_err);
		netErrIv = (ImageView) this.findViewById(R.id.net_err_imageView);
		nowPriceTv = (TextView) this
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_warePriceTv);
		chatHeadImgIv = (CircleImageView) this.findViewById(R.id.activity_secondhand_waredetail_avatarIv);
		vpRelative = (RelativeLayout) this.findViewById(R.id.activity_secondhand_waredetail_midlayout_vpRela);
		SharedBtn = (ImageButton) this.findViewById(R.id.top_bar_rightBtn);
		
	}

	/**
	 * Every branch except back, share and retry reads resultMap, so it assumes a reply has already
	 * been parsed.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			// If no MainActivity instance exists and ExitAppUtils tracks fewer than two activities
			// (this one counts), the splash screen is started before finishing, for example after
			// arriving from a link. Otherwise the activity only finishes, with the exit animation.
			if (MainActivity.INSTANCE == null
					&& ExitAppUtils.getInstance().getList().size() < 2) {
				startActivity(new Intent(this, SplashActivity.class));
				overridePendingTransition(R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
				finish();
			} else {
				finish();
				overridePendingTransition(R.anim.activity_start_out_anim,
						R.anim.activity_exit_out_anim);
			}
			break;
		case R.id.top_bar_rightBtn:
			// There is nothing to share until a reply that carries a Thumbnail has arrived.
			if(resultMap == null || !resultMap.containsKey("Thumbnail"))
				return;
			String thumbnailUrl = (String) resultMap.get("Thumbnail");
			ImageLoader imageLoader = ImageLoader.getInstance();
			// loadImageSync waits until the thumbnail is loaded from cache or network and returns
			// null if loading fails; the dialog is given whatever comes back.
			Bitmap thumbnailBitmap = imageLoader.loadImageSync(thumbnailUrl);
			Shareddialog = Util.showSharedDialog(this, thumbnailBitmap,
					"在NEW上找到最优质的奢品，仅售￥"+(String)resultMap.get("ProductPrice")
					+" "+(String)resultMap.get("BrandName"), 
					"小NEW专家团队鉴定，100%正品保证", 0,
					(String) resultMap.get("ProductID"));
			if(thumbnailBitmap != null)
				thumbnailBitmap.recycle();
			break;
		case R.id.activity_secondhand_waredetail_payBtn:
			MobclickAgent.onEvent(this, "secondhand_ware_detail_buy");
			// Logged-in users pass a presence check on five keys, made in order. The first missing
			// key shows its own toast and stops the purchase.
			if (PreferenceUtils.isLogin(this)) {
				if (!resultMap.containsKey("ProductID")) {
					SToast.showToast("缺少产品id", this);
					return;
				}

				if (!resultMap.containsKey("ProductPrice")) {
					SToast.showToast("缺少单价", this);
					return;
				}

				if (!resultMap.containsKey("ProductServicerID")) {
					SToast.showToast("缺少产品服务id", this);
					return;
				}

				if (!resultMap.containsKey("ProductTitle")) {
					SToast.showToast("缺少标题", this);
					return;
				}

				if (!resultMap.containsKey("Thumbnail")) {
					SToast.showToast("缺少缩略图", this);
					return;
				}

				// order_info is built in a fixed order: product id, quantity "1", price, servicer
				// id, title, thumbnail and the promotion product id, null when the response had
				// none: seven entries are what UpdateOrder takes for a second-hand order.
				intent = new Intent(this, UpdateOrder.class);
				List<String> orderInfoList = new ArrayList<String>();
				orderInfoList.add((String) resultMap.get("ProductID"));
				orderInfoList.add("1");
				orderInfoList.add((String) resultMap.get("ProductPrice"));
				orderInfoList.add((String) resultMap.get("ProductServicerID"));
				orderInfoList.add((String) resultMap.get("ProductTitle"));
				orderInfoList.add((String) resultMap.get("Thumbnail"));
				orderInfoList.add((String) resultMap
						.get("PromotionProductID"));
				intent.putStringArrayListExtra("order_info",
						(ArrayList<String>) orderInfoList);

				startActivity(intent);
				overridePendingTransition(R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
			} else {
				// Guests are sent to LoginActivity, and the analytics event is tagged with this
				// screen as the source. Nothing here resumes the purchase afterwards, so they tap
				// buy again after logging in.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("from", "SecondHandWareDetailAct");
				MobclickAgent.onEvent(this, "login", map);
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_in_anim,
						android.R.anim.fade_out);
			}
			break;
		case R.id.activity_secondhand_waredetail_chatBtn:
			MobclickAgent.onEvent(this, "secondhand_ware_detail_connect_seller");
			if (PreferenceUtils.isLogin(this)) {
				// Compares the seller's chat id with the logged-in user's chat id so that users
				// cannot open a chat with themselves.
				if (((String) resultMap.get("EasemobID"))
						.equals(PreferenceUtils.getEasemobID(this))) {
					SToast.showToast("您不能联系自己呀!", this);
					return;
				}

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("from", "SecondHandWareDetailAct");
				MobclickAgent.onEvent(this, "chat_online", map);
				// ChatActivity receives the seller's trimmed display name and chat id.
				intent = new Intent(this, ChatActivity.class);
				intent.putExtra("nickName", (String) resultMap.get("SellerName"));
				intent.putExtra("userId", (String) resultMap.get("EasemobID"));
				startActivity(intent);
				overridePendingTransition(R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("from", "SecondHandWareDetailAct");
				MobclickAgent.onEvent(this, "login", map);
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_in_anim,
						android.R.anim.fade_out);
			}
			break;
		case R.id.activity_secondhand_waredetail_midlayout_itemlayout_helpBtn:
			MobclickAgent.onEvent(this, "secondhand_ware_detail_eg");
			// The first tap builds the dialog from ChengSeUrl and calls showDialog; later taps
			// only call show on the same instance.
			if (egDialog == null) {
				egDialog = new QualityEgDialog(this,
						R.style.Theme_LoginWarmDialog, resultMap
								.get("ChengSeUrl").toString());
				egDialog.showDialog();
			} else {
				egDialog.show();
			}

			break;
		case R.id.net_err:
			// Retry repeats init's choice of request. Here a URI id from an ACTION_VIEW intent
			// simply fills in for a missing ProductID extra instead of using separate branches.
			int from = getIntent().getIntExtra("from", 1);

			if (from == 0) {
				if (getIntent().getStringExtra("parameters") == null) {
					SToast.showToast("缺少参数，请重试", this);
					fatherLayout.setVisibility(View.GONE);
					netErrLayout.setVisibility(View.GONE);
				} else {
					String[] params = getIntent().getStringExtra("parameters").split("\\|");
					if (params != null && params.length > 0) {
						String[] keys = new String[params.length + 1];
						String[] values = new String[params.length + 1];

						for (int i = 0; i < params.length + 1; i++) {
							if (i >= params.length) {
								keys[i] = "Phone";
								values[i] = PreferenceUtils.getPhone(this) == null ? ""
										: PreferenceUtils.getPhone(this);
							} else {
								String[] kv = params[i].split("=");
								keys[i] = kv[0];
								values[i] = kv.length > 1 ? kv[1] : "";
							}
						}

						request(keys, values);
					}
				}
			} else {
				String ProductID = getIntent().getStringExtra("ProductID");
				// A view link carries the id in its URI, as in init.
				if ((ProductID == null || ProductID.equals("")) && Intent.ACTION_VIEW.equals(getIntent().getAction())
						&& getIntent().getData() != null) {
					ProductID = getIntent().getData().getQueryParameter("ProductID");
				}
				if (ProductID != null && !ProductID.equals("")) {
					request(ProductID);
				} else {
					SToast.showToast("缺少参数，请重试", this);
					fatherLayout.setVisibility(View.GONE);
					netErrLayout.setVisibility(View.GONE);
				}
			}
			// Puts the overlay back into its loading look; onNetComplete changes it again when the
			// reply arrives.
			this.netErrLoadingIv.setVisibility(View.VISIBLE);
			this.retryBtn.setVisibility(View.GONE);
			this.netErrIv.setVisibility(View.GONE);
			break;
		case R.id.activity_secondhand_waredetail_midlayout_service2Layout:
			MobclickAgent.onEvent(this, "maintain_total_count");
			// Opens the promotion product in the general ware detail screen, passing
			// PromotionProductID as read from resultMap.
			intent = new Intent(this, WareDetailActivity.class);
			intent.putExtra("ProductID",
					(String) resultMap.get("PromotionProductID"));
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Maps the pager position to a dot with a modulus. Example: with 3 images, position 3000
	 * lights dot 0, and 3004 lights dot 1 because 3004 % 3 = 1.
	 */
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < pointIvs.length; i++) {
			if (position % pointIvs.length == i) {
				pointIvs[i].setImageResource(R.drawable.banner_glide_h);
			} else {
				pointIvs[i].setImageResource(R.drawable.banner_glide_n);
			}
		}
	}

	/**
	 * 请求
	 * 
	 * @param productID
	 *            产品id
	 */
	private void request(String productID) {
		// The body has two fields, ProductID and Phone, with an empty Phone when none is stored.
		// It uses the same endpoint and request type 0 as the array form, and the reply comes back
		// through onNetResult and onNetComplete.
		String[] keys = mNetController.getStrArr("ProductID", "Phone");
		String[] values = mNetController.getStrArr(
				productID,
				PreferenceUtils.getPhone(this) == null ? "" : PreferenceUtils
						.getPhone(this));
		String url = "ProductSecond/GetProductSecondInfo";

		String param;

		// If building the JSON body throws, the exception is only printed and requestNet is not
		// reached.
		try {
			param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet(url, param, this, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求
	 * 
	 * @param keys
	 *            参数名
	 * @param values
	 *            参数值
	 */
	private void request(String[] keys, String[] values) {

		// Sends keys and values built by the caller. init and the retry branch build both arrays
		// with the same length, the last slot holding Phone.
		String url = "ProductSecond/GetProductSecondInfo";

		String param;

		try {
			param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet(url, param, this, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int reqType) {
		try {
			// If jsonResult is not valid JSON, or a field is malformed, resultMap is cleared,
			// which onNetComplete shows as a network failure.
			JSONObject jsonObj = new JSONObject(jsonResult);

			// A fresh map is made for each reply, so fields from an earlier reply do not carry
			// into this one.
			resultMap = new HashMap<String, Object>();

			// Fields are copied only when Success is present and true. A missing or false Success
			// records false along with the server's ErrorMessage, if any.
			if (jsonObj.has("Success") && jsonObj.getBoolean("Success")) {
				resultMap.put("Success", jsonObj.getBoolean("Success"));

				// Each field is stored only when CommonUtils.checkKey accepts it. onNetComplete
				// therefore uses containsKey to decide which rows to show.
				if (CommonUtils.checkKey(jsonObj, "ChengSeUrl")) {
					resultMap.put("ChengSeUrl", jsonObj.getString("ChengSeUrl"));
				}

				if (CommonUtils.checkKey(jsonObj, "ProductID")) {
					resultMap.put("ProductID", jsonObj.getString("ProductID"));
				}

				if (CommonUtils.checkKey(jsonObj, "ProductStateID")) {
					resultMap.put("ProductStateID",
							jsonObj.getString("ProductStateID"));
				}

				if (CommonUtils.checkKey(jsonObj, "ProductTitle")) {
					resultMap.put("ProductTitle",
							jsonObj.getString("ProductTitle"));
				}

				if (CommonUtils.checkKey(jsonObj, "ProductPrice")) {
					resultMap.put("ProductPrice",
							jsonObj.getString("ProductPrice"));
				}

				if (CommonUtils.checkKey(jsonObj, "OldDegree")) {
					resultMap
							.put("OldDegree", jsonObj.getString("OldDegree"));
				}
				
				if(CommonUtils.checkKey(jsonObj, "OriginalPrice")) {
					resultMap.put("OriginalPrice", jsonObj.getString("OriginalPrice"));
				}

				if (CommonUtils.checkKey(jsonObj, "BrandName")) {
					resultMap.put("BrandName", jsonObj.getString("BrandName"));
				}

				if (CommonUtils.checkKey(jsonObj, "CategoryName")) {
					resultMap.put("CategoryName",
							jsonObj.getString("CategoryName"));
				}

				if (CommonUtils.checkKey(jsonObj, "Color")) {
					resultMap.put("Color", jsonObj.getString("Color"));
				}

				if (CommonUtils.checkKey(jsonObj, "ProductOrigin")) {
					resultMap.put("ProductOrigin",
							jsonObj.getString("ProductOrigin"));
				}

				if (CommonUtils.checkKey(jsonObj, "OriginalTime")) {
					resultMap.put("OriginalTime",
							jsonObj.getString("OriginalTime"));
				}

				if (CommonUtils.checkKey(jsonObj, "NumberOf")) {
					resultMap.put("NumberOf", jsonObj.getString("NumberOf"));
				}

				if (CommonUtils.checkKey(jsonObj, "Characteristic")) {
					resultMap.put("Characteristic",
							jsonObj.getString("Characteristic"));
				}

				if (CommonUtils.checkKey(jsonObj, "SellerDescription")) {
					resultMap.put("SellerDescription",
							jsonObj.getString("SellerDescription"));
				}

				if (CommonUtils.checkKey(jsonObj, "ExpertDescription")) {
					resultMap.put("ExpertDescription",
							jsonObj.getString("ExpertDescription"));
				}

				if(CommonUtils.checkKey(jsonObj, "Accessories")) {
					resultMap.put("Accessories", jsonObj.getString("Accessories"));
				}

				if (CommonUtils.checkKey(jsonObj, "ProductSize")) {
					resultMap.put("ProductSize",
							jsonObj.getString("ProductSize"));
				}

				// data holds the banner images, and each entry needs an ImageUrl, or getString
				// throws and the whole reply becomes a failure. An empty array adds no bannerImgs
				// key, so no pager is built.
				if (jsonObj.has("data")) {
					JSONArray dataArr = jsonObj.getJSONArray("data");

					if (dataArr != null && dataArr.length() >= 1) {
						String[] bannerImgs = new String[dataArr.length()];

						for (int i = 0; i < dataArr.length(); i++) {
							JSONObject imgObj = dataArr.getJSONObject(i);
							bannerImgs[i] = imgObj.getString("ImageUrl");
						}// end of for

						resultMap.put("bannerImgs", bannerImgs);
					}// end of if
				}// end of if

				if (CommonUtils.checkKey(jsonObj, "ProductServicerID")) {
					resultMap.put("ProductServicerID",
							jsonObj.getString("ProductServicerID"));
				}

				if (CommonUtils.checkKey(jsonObj, "Thumbnail")) {
					resultMap
							.put("Thumbnail", jsonObj.getString("Thumbnail"));
				}

				if (CommonUtils.checkKey(jsonObj, "Discount")) {
					resultMap.put("Discount", jsonObj.getString("Discount"));
				}

				// The seller's chat id goes into resultMap for the chat button and into userCV
				// under hxid for the local user store.
				if (CommonUtils.checkKey(jsonObj, "EasemobID")) {
					resultMap.put("EasemobID", jsonObj.getString("EasemobID"));
					userCV.put("hxid", jsonObj.getString("EasemobID"));
				}

				// The similar items. An entry missing a key gives a bean with that field unset. An
				// empty array adds no key, and onNetComplete then hides the section.
				if (CommonUtils.checkKey(jsonObj, "SoldBrandData")) {
					JSONArray soldBrandData = jsonObj
							.getJSONArray("SoldBrandData");

					if (soldBrandData != null && soldBrandData.length() > 0) {
						List<SecondHandGoodsBean> soldBrandList = new ArrayList<SecondHandGoodsBean>();
						for (int i = 0; i < soldBrandData.length(); i++) {
							JSONObject soldObj = soldBrandData.getJSONObject(i);
							SecondHandGoodsBean soldBean = new SecondHandGoodsBean();

							if (CommonUtils.checkKey(soldObj, "ProductID")) {
								soldBean.setProductID(soldObj.getString("ProductID"));
							}

							if (CommonUtils.checkKey(soldObj, "ProductPrice")) {
								soldBean.setGoodsPrices(soldObj
										.getString("ProductPrice"));
							}

							if (CommonUtils.checkKey(soldObj, "Thumbnail")) {
								soldBean.setBrandImgUrl(soldObj
										.getString("Thumbnail"));
							}

							soldBrandList.add(soldBean);
						}

						resultMap.put("SoldBrandData", soldBrandList);// 同类商品
					}
				}

				if (CommonUtils.checkKey(jsonObj, "SellerHead")) {
					resultMap.put("SellerHead",
							jsonObj.getString("SellerHead"));
					userCV.put("imgurl", jsonObj.getString("SellerHead"));
				}

				// resultMap keeps the trimmed name for display and chat, while userCV gets the
				// name as received.
				if (CommonUtils.checkKey(jsonObj, "SellerName")) {
					resultMap.put("SellerName",
							jsonObj.getString("SellerName").trim());
					userCV.put("nickname", jsonObj.getString("SellerName"));
				}

				if (CommonUtils.checkKey(jsonObj, "SoldCustomerID")) {
					resultMap.put("SoldCustomerID",
							jsonObj.getString("SoldCustomerID"));
					userCV.put("userid", jsonObj.getString("SoldCustomerID"));
				}

				if (CommonUtils.checkKey(jsonObj, "PromotionServiceName")) {
					resultMap.put("PromotionServiceName",
							jsonObj.getString("PromotionServiceName"));
				}

				if (CommonUtils.checkKey(jsonObj, "PromotionProductID")) {
					resultMap.put("PromotionProductID",
							jsonObj.getString("PromotionProductID"));
				}

				if (CommonUtils.checkKey(jsonObj, "ReferencePrice")) {
					resultMap.put("ReferencePrice",
							jsonObj.getString("ReferencePrice"));
				}
			} else {
				// A failed reply still yields a non-null map, so onNetComplete can tell a server
				// error apart from a parse failure.
				resultMap.put("Success", false);
				if (jsonObj.has("ErrorMessage")) {
					resultMap.put("ErrorMessage",
							jsonObj.getString("ErrorMessage"));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			resultMap = null;
		}

	}

	/**
	 * Renders whatever onNetResult left in resultMap. null gives the generic network error,
	 * Success false gives the server's message, and anything else gives the full page.
	 */
	@Override
	public void onNetComplete(int reqType) {
		if (resultMap == null) {
			SToast.showToast("网络连接失败，请检查网络设置", this);
			fatherLayout.setVisibility(View.GONE);
			netErrLayout.setVisibility(View.VISIBLE);
			this.retryBtn.setVisibility(View.VISIBLE);
			this.netErrLoadingIv.setVisibility(View.GONE);
			this.netErrIv.setVisibility(View.VISIBLE);
			retryBtn.setText(R.string.no_wlan_text);
		} else {
			// The overlay switches to its retry look. A non-empty ErrorMessage replaces the
			// default text both in the toast and on the retry label, and the early return leaves
			// the content hidden.
			if (!((Boolean) resultMap.get("Success"))) {
				fatherLayout.setVisibility(View.GONE);
				netErrLayout.setVisibility(View.VISIBLE);
				this.retryBtn.setVisibility(View.VISIBLE);
				this.netErrLoadingIv.setVisibility(View.GONE);
				this.netErrIv.setVisibility(View.VISIBLE);

				if (resultMap.get("ErrorMessage") == null
						|| ((String) resultMap.get("ErrorMessage")).equals("")) {
					SToast.showToast("网络连接失败，请检查网络设置", this);
					retryBtn.setText(R.string.no_wlan_text);
				} else {
					SToast.showToast((String) resultMap.get("ErrorMessage"),
							this);
					retryBtn.setText((String) resultMap.get("ErrorMessage"));
				}
				return;
			}

			// Seller data is written to the local store only after a successful reply.
			DbUtils.handleUserDb(this, userCV);

			// States 08 and 05 hide the buy and chat bar. The same two comparisons are passed to
			// the image adapter below.
			if (((String) resultMap.get("ProductStateID")).equals("08")
					|| ((String) resultMap.get("ProductStateID")).equals("05")) {
				bottomLayout.setVisibility(View.GONE);
			} else {
				if (((String) resultMap.get("ProductStateID")).equals("10")) {// 表示支持火速送
					fastSendIv.setVisibility(View.VISIBLE);
				}
			}

			wareTitleTv.setText((String) resultMap.get("ProductTitle"));
			nowPriceTv.setText((String) resultMap.get("ProductPrice"));

			// INVISIBLE rather than GONE keeps the space for the reference price, so the views
			// around it keep their places.
			if (resultMap.containsKey("ReferencePrice")) {// 参考价
				taxFreePriceKeyTv.setVisibility(View.VISIBLE);
				taxFreePriceTv.setVisibility(View.VISIBLE);
				taxFreePriceTv.setText((String) resultMap.get("ReferencePrice"));
			} else {
				taxFreePriceKeyTv.setVisibility(View.INVISIBLE);
				taxFreePriceTv.setVisibility(View.INVISIBLE);
			}

			flagTv.setText((String) resultMap.get("OldDegree"));
			if(resultMap.containsKey("OriginalPrice")) {
				oldPriceTv.setVisibility(View.VISIBLE);
				oldPriceKeyTv.setVisibility(View.VISIBLE);
				oldPriceTv.setText((String) resultMap.get("OriginalPrice"));
			} else {
				oldPriceTv.setVisibility(View.INVISIBLE);
				oldPriceKeyTv.setVisibility(View.INVISIBLE);
			}

			// handleService hides the service layout when Characteristic is null or empty.
			handleService((String) resultMap.get("Characteristic"));

			// The avatar was hidden only in the expert block, but this shows the seller's copy
			// explicitly. The same seller image fills both avatar views, and the default icon is
			// used when the reply has no SellerHead.
			avatarIv.setVisibility(View.VISIBLE);
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (resultMap.containsKey("SellerHead")) {
				imageLoader.displayImage(
						(String) resultMap.get("SellerHead"), avatarIv,
						options);
				imageLoader.displayImage(
						(String) resultMap.get("SellerHead"), chatHeadImgIv,
						options);
			} else {
				avatarIv.setImageResource(R.drawable.default_profile_icon);
				chatHeadImgIv.setImageResource(R.drawable.default_profile_icon);
			}
			sellerNameTv.setText((String) resultMap.get("SellerName"));

			// A missing description hides its line entirely rather than showing just the prefix.
			if (resultMap.containsKey("SellerDescription")) {
				sellerCommentTv.setText("卖家寄语："
						+ (String) resultMap.get("SellerDescription"));
			} else {
				sellerCommentTv.setVisibility(View.GONE);
			}

			if (resultMap.containsKey("ExpertDescription")) {
				exportCommentTv.setText("专家点评："
						+ (String) resultMap.get("ExpertDescription"));
			} else {
				exportCommentTv.setVisibility(View.GONE);
			}

			if (resultMap.containsKey("PromotionServiceName")) {
				// The text null is rejected as well, because org.json's getString turns a JSON
				// null into that string.
				if ((String) resultMap.get("PromotionServiceName") != null
						&& !((String) resultMap.get("PromotionServiceName"))
								.equals("")
						&& !((String) resultMap.get("PromotionServiceName"))
								.equals("null")) {
					// 显示促销服务
					serviceLayout2.setVisibility(View.VISIBLE);
					serviceTitleTv.setText((String) resultMap
							.get("PromotionServiceName"));
					serviceWarmTv.setText("买家在交易完成后将获得此优惠券。");
				} else {
					serviceLayout2.setVisibility(View.GONE);
				}
			} else {
				serviceLayout2.setVisibility(View.GONE);
			}

			// Labels are set in code because every row inflates the same item layout; a missing
			// key hides the row. BrandName also fills the large name line.
			if (resultMap.containsKey("BrandName")) {
				brandTv.setText("品牌");
				brandValueTv.setText((String) resultMap.get("BrandName"));
				nameTv.setText((String) resultMap.get("BrandName"));
			} else {
				brandLayout.setVisibility(View.GONE);
			}

			if (resultMap.containsKey("CategoryName")) {
				typeTv.setText("品类");
				typeValueTv.setText((String) resultMap.get("CategoryName"));
			} else {
				typeLayout.setVisibility(View.GONE);
			}

			if (resultMap.containsKey("ProductSize")) {
				SizeTv.setText("尺寸");
				SizeValueTv.setText((String) resultMap.get("ProductSize"));
			} else {
				SizeLayout.setVisibility(View.GONE);
			}

			if (resultMap.containsKey("Color")) {
				colorTv.setText("颜色");
				colorValueTv.setText((String) resultMap.get("Color"));
			} else {
				colorLayout.setVisibility(View.GONE);
			}

			if (resultMap.containsKey("ProductOrigin")) {
				placeTv.setText("产地");
				placeValueTv.setText((String) resultMap.get("ProductOrigin"));
			} else {
				placeLayout.setVisibility(View.GONE);
			}

			if (resultMap.containsKey("OriginalTime")) {
				timeTv.setText("购入时间");
				timeValueTv.setText((String) resultMap.get("OriginalTime"));
			} else {
				timeLayout.setVisibility(View.GONE);
			}

			// OriginalPrice appears in two places: the struck-through price at the top and this
			// detail row.
			if(resultMap.containsKey("OriginalPrice")) {
				priceTv.setText("商品购入价");
				priceValueTv.setText((String) resultMap.get("OriginalPrice"));
			} else {
				priceLayout.setVisibility(View.GONE);
			}

			if(resultMap.containsKey("OldDegree")) {
				qualityTv.setText("成色");
				qualityValueTv.setText((String) resultMap.get("OldDegree"));
				// The help button is made visible and wired only here, so it cannot be tapped
				// before ChengSeUrl could be known.
				helpBtn.setVisibility(View.VISIBLE);
				helpBtn.setOnClickListener(this);
			} else {
				qualityLayout.setVisibility(View.GONE);
			}

			if(resultMap.containsKey("Accessories")) {
				fittingTv.setText("持有配件");
				fittingValueTv.setText(resultMap.get("Accessories").toString());
			} else {
				fittingLayout.setVisibility(View.GONE);
			}

			if(resultMap.containsKey("SoldBrandData")) {
				List<SecondHandGoodsBean> soldBrandList = (List<SecondHandGoodsBean>) resultMap
						.get("SoldBrandData");

				// Each similar item gets its own inflated view with an image, a price and a click
				// listener, appended to saledLayout.
				for (int i = 0; i < soldBrandList.size(); i++) {
					final SecondHandGoodsBean shgBean = soldBrandList.get(i);
					View saledView = LayoutInflater.from(this).inflate(
							R.layout.saled_layout_item1, null);
					final ImageView imgIv = (ImageView) saledView
							.findViewById(R.id.saled_layout_item_imgIv);
					TextView priceTv = (TextView) saledView
							.findViewById(R.id.saled_layout_item_priceTv);
					imageLoader.displayImage(shgBean.getBrandImgUrl(), imgIv,
							options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// Sets the max width from the image's aspect ratio at a 95 dp
									// height. Example: a 400x300 image with 95 dp = 285 px gives
									// 400 * 285 / 300 = 380 px.
									imgIv.setMaxWidth(loadedImage.getWidth()
											* Util.dip2px(SecondHandWareDetailAct.this, 95.0F)
											/ loadedImage.getHeight());
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
					String soldPrice = shgBean.getGoodsPrices();
					// Adds the yen sign unless the price already contains it, so 120 becomes ¥120
					// and ¥120 stays as it is. A null price is set unchanged.
					if (soldPrice == null || soldPrice.contains("\u00a5")) {
						priceTv.setText(soldPrice);
					} else {
						priceTv.setText("\u00a5" + soldPrice);
					}

					saledView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(SecondHandWareDetailAct.this,
									"secondhand_ware_same_type");
							// Opens the chosen item in a new instance of this screen and finishes
							// the current one, so these detail pages do not stack up.
							Intent soldIntent = new Intent(SecondHandWareDetailAct.this,
									SecondHandWareDetailAct.class);
							soldIntent.putExtra("ProductID", shgBean.getProductID());
							startActivity(soldIntent);
							overridePendingTransition(
									R.anim.activity_start_int_anim,
									R.anim.activity_start_out_anim);
							finish();
						}
					});

					saledLayout.addView(saledView);
				}
			} else {
				saledFatherLayout.setVisibility(View.GONE);
			}

			if(resultMap.containsKey("bannerImgs")) {
				String[] bannerImgs = (String[]) resultMap.get("bannerImgs");

				if (bannerImgs != null && bannerImgs.length > 0) {
					imgViewList = new ArrayList<String>();
					// pointIvs is rebuilt to match the image count, and the old dots are removed
					// before the new ones are added.
					pointIvs = new ImageView[bannerImgs.length];
					pointLayout.removeAllViews();

					for (int i = 0; i < bannerImgs.length; i++) {
						imgViewList.add(bannerImgs[i]);

						pointIvs[i] = new ImageView(this);

						LinearLayout.LayoutParams pointLP = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						// These margins are plain pixels, 15 on each side of every dot.
						pointLP.leftMargin = 15;
						pointLP.rightMargin = 15;

						pointIvs[i].setLayoutParams(pointLP);

						if (i == 0) {
							pointIvs[i].setImageResource(R.drawable.banner_glide_h);
						} else {
							pointIvs[i].setImageResource(R.drawable.banner_glide_n);
						}

						pointLayout.addView(pointIvs[i]);
					}

					// A single image hides the dot row, and the adapter is told through isOneImg.
					if (bannerImgs.length == 1) {
						isOneImg = true;
						pointLayout.setVisibility(View.GONE);
					} else {
						isOneImg = false;
						pointLayout.setVisibility(View.VISIBLE);
					}

					imgVpAdapter = new SecondHandWareDetailAdapter(imgViewList,
							this,
							((String) resultMap.get("ProductStateID"))
									.equals("08"),
							((String) resultMap.get("ProductStateID"))
									.equals("05"), isOneImg);
					imgVp.setAdapter(imgVpAdapter);
					imgVp.setOnPageChangeListener(this);
					// Starts at size * 1000, a multiple of the image count, so position % count is
					// 0 and the first dot matches the first image. With 3 images the pager opens
					// on item 3000.
					imgVp.setCurrentItem(imgViewList.size() * 1000, false);
				}
			}

			// The content appears only now, after every section has been filled, and the overlay
			// goes away.
			fatherLayout.setVisibility(View.VISIBLE);
			netErrLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Splits on '|' and fills up to three service labels. 'A|B' shows A and B and hides the third
	 * label; more than three pieces, or null or empty input, hide the whole layout. split drops
	 * trailing empty pieces, so 'A|B|' counts as two.
	 */
	private void handleService(String characteristic) {
		if (characteristic == null || characteristic.equals("")) {
			serviceLayout.setVisibility(View.GONE);
			return;
		}
		String[] characteristicS = characteristic.split("\\|");

		// A string made only of separators splits to an empty array, so no branch runs and the
		// layout keeps its current state.
		if (characteristicS != null && characteristicS.length > 0) {
			if (characteristicS.length == 1) {
				serviceTv1.setText(characteristicS[0]);
				serviceTv1.setVisibility(View.VISIBLE);
				serviceTv2.setVisibility(View.GONE);
				serviceTv3.setVisibility(View.GONE);
			} else if (characteristicS.length == 2) {
				serviceTv1.setText(characteristicS[0]);
				serviceTv2.setText(characteristicS[1]);
				serviceTv1.setVisibility(View.VISIBLE);
				serviceTv2.setVisibility(View.VISIBLE);
				serviceTv3.setVisibility(View.GONE);
			} else if (characteristicS.length == 3) {
				serviceTv1.setText(characteristicS[0]);
				serviceTv2.setText(characteristicS[1]);
				serviceTv3.setText(characteristicS[2]);
				serviceTv1.setVisibility(View.VISIBLE);
				serviceTv2.setVisibility(View.VISIBLE);
				serviceTv3.setVisibility(View.VISIBLE);
			} else {
				serviceLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// When the screen comes back into view, the share dialog is hidden and any loading dialog
		// shown through ViewUtils is dismissed.
		if (Shareddialog != null)
			Shareddialog.hide();
		ViewUtils.dismissLoadingDialog(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics session covers exactly the time this
		// screen is in front.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the list the back handler counts, cancels the controller's
		// task, and dismisses the share dialog.
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null)
			mNetController.cancelTask();
		if (Shareddialog != null) {
			Shareddialog.dismiss();
		}

	}

}
