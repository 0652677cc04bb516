/*
 * Shows an example image in a centred dialog that the user cannot cancel. Callers use
 * showDialog(), which sets the layout, loads the image from the URL with Universal Image Loader
 * and wires the OK button to dismiss. It then configures the window and shows the dialog. If
 * loading fails, a bundled drawable is shown. If it succeeds, the view's minimum size follows the
 * bitmap.
 */
package com.MIRIVO.sph.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class QualityEgDialog extends Dialog {

	private Context context;
	private Button okBtn;
	private Window window = null;
	private ImageView bgImg;
	private String ImgUrl;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public QualityEgDialog(Context context, int theme, String imgUrl) {
		super(context, theme);
		this.ImgUrl = imgUrl;
		this.context = context;

		// The field has no initializer, so the options are always built here. Images are cached in
		// memory and on disk and fade in over 300 ms. They are decoded as RGB_565, which uses 2
		// bytes per pixel instead of the 4 of ARGB_8888.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new FadeInBitmapDisplayer(300))
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

	}

	public void showDialog() {
		setContentView(R.layout.dialog_quality_eg_main);
		bgImg = (ImageView) this.findViewById(R.id.dialog_quality_eg_main_linear);
		imageLoader.displayImage(ImgUrl, bgImg, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				// A failed download leaves the bundled fallback image in place of the URL image.
				bgImg.setImageResource(R.drawable.quality_eg_bg);
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				// Half the bitmap size goes through Util.dip2px. For a 600x400 bitmap, 300 and 200
				// are passed and the results become the minimum width and height.
				bgImg.setMinimumWidth(Util.dip2px(context, arg2.getWidth() / 2));
				bgImg.setMinimumHeight(Util.dip2px(context, arg2.getHeight() / 2));
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});

		okBtn = (Button) this.findViewById(R.id.dialog_quality_eg_main_okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		// The window is configured after setContentView, so the content already exists when the
		// window is set up and shown.
		windowDeploy();

		this.setCanceledOnTouchOutside(false);
		// Only the OK button can close this dialog.
		this.setCancelable(false);
		show();
	}

	public void windowDeploy() {
		window = getWindow();
		// The background is made transparent so that only the layout's own shape shows, and the
		// window is centred.
		window.setWindowAnimations(R.style.dialogAccusationWindowAnim);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
	}
}
