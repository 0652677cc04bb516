/*
 * Shows one web page with a progress bar and an error panel. init picks the URL and title from the
 * launching intent and loads it, and a WebChromeClient turns page progress into handler messages
 * that update the bar on the main thread. The activity registers with ExitAppUtils when its
 * content view is set and unregisters in onDestroy. init uses the views found in findView, so
 * findView must have run first.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.reporterror.ExitAppUtils;

public class WebViewAct extends BaseActivity {
	/** 顶部标题 */
	private TextView titleTv;
	/** 加载条 */
	private ProgressBar bar;

	/** 界面显示的加载进度（0-1000） */
	private int position = 0;

	private WebView wv;

	/**
	 * Message codes understood by handler: progress update, load finished, and load failed.
	 */
	private static final int WEBVIEW_ACTION = 0x0123;
	private static final int WEBVIEW_FINISHED = 0x124;
	private static final int WEBVIEW_ERR = 0x125;
	private RelativeLayout frame;// 网络异常提示
	private ImageView errBar;// 网络异常提示进度条
	private TextView errText;// 异常：刷新按钮文件提示
	private ImageView errImg;// 异常：Imageview
	/**
	 * While true, each progress message also brings back the page and hides the error views; the
	 * error panel's retry click sets it back to true.
	 */
	private boolean isloading = true;// 是否正在加载
	private String urlStr = "";
	private String titleStr = "";

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_web_view);
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void findView() {
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		bar = (ProgressBar) findViewById(R.id.activity_web_view_progresss);
		frame = (RelativeLayout) findViewById(R.id.activity_web_view_neterr);
		errBar = (ImageView) findViewById(R.id.net_err_iv);
		errText = (TextView) findViewById(R.id.net_err_textview);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
		findViewById(R.id.top_bar_backBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		wv = (WebView) findViewById(R.id.activity_wev_view_wv);
	}

	@Override
	protected void init() {
		urlStr = getIntent().getStringExtra("key_url");
		titleStr = getIntent().getStringExtra("key_title");
		// Fallback when key_url is missing or empty. A VIEW intent uses its "Url" query parameter
		// only if that is an http or https address, with the title taken from "HomeDescription".
		// Any other intent uses the "parameters" extra with an empty title.
		if (urlStr == null || urlStr.equals("")) {
			String action = getIntent().getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				Uri uri = this.getIntent().getData();
				if (uri != null) {
					String linkUrl = uri.getQueryParameter("Url");
					if (isWebUrl(linkUrl)) {
						urlStr = linkUrl;
						titleStr = uri.getQueryParameter("HomeDescription");
					}
				}
			} else {
				if (getIntent().getStringExtra("parameters") != null) {
					urlStr = getIntent().getStringExtra("parameters");
					titleStr = "";
				}
			}
		}

		wv.loadUrl(urlStr);
		titleTv.setText(titleStr);
		errBar.setVisibility(View.GONE);
		if (wv != null) {
			wv.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// WebChromeClient reports 0 to 100, and multiplying by 10 matches the 0 to
					// 1000 bar scale. For example, 45 becomes 450 and sends a progress update,
					// while 100 becomes 1000 and sends the finished message.
					position = newProgress * 10;
					if (position < 1000) {

						handler.sendEmptyMessage(WEBVIEW_ACTION);
					} else if (position >= 1000) {// 加载完毕
						handler.sendEmptyMessage(WEBVIEW_FINISHED);// 进入到网页显示流程
					}
				}
			});
			WebSettings webSettings = wv.getSettings();
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setJavaScriptEnabled(true);
		}
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (wv != null) {
			wv.destroy();
		}
	}

	/** 主线程中handle，用来更新加载进度和界面状态 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the handler's thread, so all view changes happen there even though the
			// messages come from the progress callback.
			switch (msg.what) {
			case WEBVIEW_ACTION:
				if (isloading) {
					wv.setVisibility(View.VISIBLE);
					errImg.setVisibility(View.GONE);
					errText.setVisibility(View.GONE);
					frame.setVisibility(View.GONE);
				}
				bar.setProgress(position);
				break;
			// Resetting position to 0 makes the next progress report count from the start. The bar
			// stays hidden, since nothing in this class shows it again.
			case WEBVIEW_FINISHED:// 显示网页状态
				wv.setVisibility(View.VISIBLE);
				bar.setProgress(1000);
				bar.setVisibility(View.GONE);
				position = 0;
				break;
			case WEBVIEW_ERR:// 加载失败
				bar.setProgress(1000);
				bar.setVisibility(View.GONE);
				frame.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				position = 0;
				wv.setVisibility(View.GONE);
				// Tapping the error panel reloads the same urlStr and sets isloading, so the next
				// progress message hides the panel again.
				frame.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						wv.loadUrl(urlStr);
						isloading = true;
					}
				});
				break;
			}
		}

	};
}
