/*
 * Shows one web page with a simulated progress bar driven by WebViewClient callbacks.
 * onPageStarted starts a background thread that advances position with a shrinking step, and
 * onPageFinished starts a second thread that runs it quickly past 1000. Both threads post messages
 * to a main-thread handler that updates the bar, the page and the error panel. The volatile flags
 * isloading and isloadingfinished are shared between the threads, the callbacks and the handler,
 * and decide which loop keeps running.
 */
package com.MIRIVO.sph;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.reporterror.ExitAppUtils;

public class WebViewClientAct extends BaseActivity {
	/** 顶部标题 */
	private TextView titleTv;
	/** 加载条 */
	private ProgressBar bar;

	/** 界面显示的加载进度（0-1000） */
	private int position = 0;

	private WebView wv;

	private static final int WEBVIEW_ACTION = 0x0123;
	private static final int WEBVIEW_FINISHED = 0x124;
	private static final int WEBVIEW_ERR = 0x125;
	private RelativeLayout frame;// 网络异常提示
	private ImageView errBar;// 网络异常提示进度条
	private TextView errText;// 异常：刷新按钮文件提示
	private ImageView errImg;// 异常：Imageview
	/**
	 * Written on the main thread and read by the progress threads, which is why both flags are
	 * volatile.
	 */
	private volatile boolean isloading = true;// 是否正在加载
	private int addPosition = 50;// 每次循环增加的加载度
	private volatile boolean isloadingfinished = false;// 是否加载完毕
	private int sleepTime = 100;// 每次循环休眠的毫秒数

	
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
		// Title and URL come only from the key_title and key_url extras, and the retry click reads
		// key_url again.
		titleTv.setText(getIntent().getStringExtra("key_title"));
		wv.loadUrl(getIntent().getStringExtra("key_url"));
		errBar.setVisibility(View.GONE);
		if (wv != null) {
			WebSettings webSettings = wv.getSettings();
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 默认false
			webSettings.setJavaScriptEnabled(true);// 默认false 不能使用js脚本

			wv.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					if (url.startsWith("newapp://sph.app")) {
						return super.shouldOverrideUrlLoading(view, url);
					} else {
						view.loadUrl(url);
						return true;
					}
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					new Thread() {
						@Override
						public void run() {
							// Runs until the page finishes or fails. Starting from 0 with a step
							// of 50, position goes 50, 95, 135, 170, 200, 225, 245, 260, 270, 275
							// and then grows by 5 per round. The pause grows by 10 ms each round
							// (110, 120, …), and nothing here resets sleepTime. Updates are posted
							// only while position is 900 or less.
							while (isloading && !isloadingfinished) {
								position = position + addPosition;
								addPosition = addPosition - 5;
								if (addPosition <= 0) {
									addPosition = 5;
								}
								sleepTime = sleepTime + 10;
								if (position <= 900) {
									handler.sendEmptyMessage(WEBVIEW_ACTION);
								}
								try {
									sleep(sleepTime);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					}.start();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Marks the page finished only if no error has cleared isloading. The check on
					// both flags stops the first loop, and the second loop exits at once after an
					// error.
					if (isloading && !isloadingfinished) {
						isloading = true;
						isloadingfinished = true;
					}
					addPosition = 100;
					new Thread() {
						@Override
						public void run() {
							// Steps by 100 every 50 ms. From 275 it goes 375 … 975, then 1075
							// sends the finished message. The loop can post the finished message
							// more than once before the handler clears isloadingfinished, and each
							// repeat just resets the same fields.
							while (isloading && isloadingfinished) {
								position = position + addPosition;
								if (position <= 1000) {
									handler.sendEmptyMessage(WEBVIEW_ACTION);
								} else if (position > 1000) {
									handler.sendEmptyMessage(WEBVIEW_FINISHED);
								}
								try {
									sleep(50);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}.start();

				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Clearing both flags makes both progress loops exit before the error panel is
					// shown.
					isloading = false;
					isloadingfinished = false;
					handler.sendEmptyMessage(WEBVIEW_ERR);
				}

			});
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters from ExitAppUtils before the flag and WebView teardown below.
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		// Ends the progress threads of a page that never finished.
		isloading = false;
		if (wv != null) {
			wv.destroy();
		}
	}

	/** 主线程中handle，用来更新加载进度和界面状态 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The finished and error cases put position back to 0 and addPosition back to 50, so
			// the next page's simulated climb starts over.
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
			case WEBVIEW_FINISHED:// 显示网页状态
				wv.setVisibility(View.VISIBLE);
				bar.setProgress(1000);
				bar.setVisibility(View.GONE);
				position = 0;
				addPosition = 50;
				isloadingfinished = false;
				break;
			case WEBVIEW_ERR:// 加载失败
				bar.setProgress(1000);
				bar.setVisibility(View.GONE);
				frame.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				position = 0;
				addPosition = 50;
				wv.setVisibility(View.GONE);
				frame.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A retry reloads key_url and restores the flags so that the thread
						// started by the next onPageStarted runs its loop again.
						wv.loadUrl(getIntent().getStringExtra("key_url"));
						isloading = true;
						isloadingfinished = false;
					}
				});
				break;
			}
		}

	};
}
