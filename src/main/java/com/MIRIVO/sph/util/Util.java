package com.MIRIVO.sph.util;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.MIRIVO.sph.MainActivity;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.widget.SharedDialog;

public class Util {

	/** Width of the design the heights are given in. */
	private static final int DESIGN_WIDTH = 750;

	public static void hideInputMethod(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static int getwidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static int scale(int design, int screenW) {
		return design < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : design * screenW / DESIGN_WIDTH;
	}

	/**
	 * Sizes a view in a LinearLayout from the design's height, scaled to the screen's width.
	 */
	public static void setLinearHeight(View v, int designH, int designW, int screenW, int ml, int mt, int mr, int mb) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scale(designW, screenW), scale(designH, screenW));
		lp.setMargins(ml, mt, mr, mb);
		v.setLayoutParams(lp);
	}

	/**
	 * The same for a view in a RelativeLayout.
	 */
	public static void setRelativeHeight(View v, int designH, int designW, int screenW, int ml, int mt, int mr, int mb) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scale(designW, screenW), scale(designH, screenW));
		lp.setMargins(ml, mt, mr, mb);
		v.setLayoutParams(lp);
	}

	/**
	 * A page change of the pager takes the given time.
	 */
	public static void setViewPagerScrollSpeed(ViewPager viewPager, Context context, final int duration) {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, new Scroller(context, new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int d) {
					super.startScroll(startX, startY, dx, dy, duration);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 598.50 gives "598.5", 200.0 gives "200".
	 */
	public static String subZeroAndDot(double value) {
		return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
	}

	public static void recycleImageView(ImageView view) {
		if (view == null) {
			return;
		}
		Drawable[] drawables = { view.getDrawable(), view.getBackground() };
		view.setImageDrawable(null);
		view.setBackgroundDrawable(null);
		for (Drawable d : drawables) {
			if (d instanceof BitmapDrawable) {
				Bitmap bmp = ((BitmapDrawable) d).getBitmap();
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
	}

	/**
	 * The next days from today, with a blank at each end for the picker's middle row.
	 */
	public static List<String> getDate(int days) {
		List<String> list = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		list.add("");
		for (int i = 0; i < days; i++) {
			list.add(format.format(calendar.getTime()));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		list.add("");
		return list;
	}

	/**
	 * Makes the list as high as visibleCount rows and returns the height of one row.
	 */
	public static int setListViewHeightBasedOnChildren(ListView listView, int visibleCount) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return 0;
		}
		View item = adapter.getView(0, null, listView);
		item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int height = item.getMeasuredHeight() + listView.getDividerHeight();
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		lp.height = height * visibleCount;
		listView.setLayoutParams(lp);
		return height;
	}

	/**
	 * Leaves the payment: every screen above the main one closes.
	 */
	public static void PaySucc(Activity activity) {
		for (Activity a : new ArrayList<Activity>(ExitAppUtils.getInstance().getList())) {
			if (!(a instanceof MainActivity)) {
				a.finish();
			}
		}
		if (MainActivity.INSTANCE == null) {
			activity.startActivity(new Intent(activity, MainActivity.class));
		}
		activity.finish();
	}

	/**
	 * Builds and shows the share dialog. The thumbnail is copied at once, as callers recycle theirs
	 * after this call.
	 */
	public static SharedDialog showSharedDialog(final Context context, Bitmap bitmap, final String title,
			final String desc, final int type, final String id) {
		final Bitmap thumb = bitmap == null || bitmap.isRecycled() ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
		SharedDialog dialog = new SharedDialog(context, R.style.Theme_ShareDialog, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeChatShareUtil.share2Friends(context, copy(thumb), title, desc, type, id);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeChatShareUtil.share2FriendsCircle(context, copy(thumb), title, desc, type, id);
			}
		});
		dialog.showDialog();
		return dialog;
	}

	/** WeChatShareUtil recycles what it is given, so each share gets its own copy. */
	private static Bitmap copy(Bitmap bitmap) {
		return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}
}
