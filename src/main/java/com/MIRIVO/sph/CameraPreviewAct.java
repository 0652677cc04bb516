/*
 * Shows the photo at the path in the KEY_CAMERA_PATH extra in a zoomable PhotoView and reports the
 * user's choice back to the caller. The image is decoded by CompressImgUtils at half the screen
 * width. The back button sets RESULT_CANCELED and the OK button sets RESULT_OK, and both then
 * close the screen. A tap on the image, reported through IOnClickListener, toggles the top bar
 * with 300 ms alpha fades. This class listens to those fades so it can set the bar's final
 * visibility. The decoded bitmap is kept in a field so onDestroy can recycle it.
 */
package com.MIRIVO.sph;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.MIRIVO.sph.hx.widget.photoview.PhotoView;
import com.MIRIVO.sph.listener.IOnClickListener;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.CompressImgUtils;
import com.MIRIVO.sph.util.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 拍照预览
 */
public class CameraPreviewAct extends BaseActivity implements View.OnClickListener,
        Animation.AnimationListener, IOnClickListener {

    /**
     * Built in init. onAnimationEnd compares by identity against these two to tell which fade
     * finished.
     */
    private AlphaAnimation showAnim = null;
    private AlphaAnimation hideAnim = null;

    private RelativeLayout topLayout;
    private Button backBtn, okBtn;
    private PhotoView iv;
    private Bitmap bmp = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camerapre_backBtn:
                setResult(RESULT_CANCELED);
            break;
            case R.id.camerapre_okBtn:
                setResult(RESULT_OK);
            break;

            default:
            break;
        }
        // finish runs after the switch, so any view routed to this listener closes the screen with
        // the exit animation.
        finish();
        overridePendingTransition(R.anim.activity_start_out_anim,
                R.anim.activity_exit_out_anim);
    }

    /**
     * The bar goes GONE only when the hide fade ends; it is made VISIBLE as the show fade starts,
     * since a GONE view would not run it. Until the hide fade ends onClick(View, String) still
     * sees the bar visible, so a tap during it restarts the same fade.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == hideAnim) {
            topLayout.setVisibility(View.GONE);
        } else if (animation == showAnim) {
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onClick(View view, String text) {
        if (topLayout.getVisibility() == View.VISIBLE) {
            // 隐藏顶部栏
            topLayout.startAnimation(hideAnim);
        } else {
            // 显示顶部栏
            topLayout.setVisibility(View.VISIBLE);
            topLayout.startAnimation(showAnim);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.camerapre_main);
        ExitAppUtils.getInstance().addActivity(this);
    }

    @Override
    protected void findView() {
        backBtn = (Button) findViewById(R.id.camerapre_backBtn);
        okBtn = (Button) findViewById(R.id.camerapre_okBtn);
        topLayout = (RelativeLayout) findViewById(R.id.camerapre_topLayout);
        iv = (PhotoView) findViewById(R.id.camerapre_iv);
    }

    @Override
    protected void init() {
        iv.setOnIClickListener(this);
        backBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        // /////////////初始化动画 START ////////////
        showAnim = new AlphaAnimation(0.0f, 1.0f);
        // Both fades run from one alpha extreme to the other and share the settings below, so
        // showing and hiding take the same 300 ms.
        hideAnim = new AlphaAnimation(1.0f, 0.0f);

        showAnim.setDuration(300);
        hideAnim.setDuration(300);

        showAnim.setInterpolator(new AccelerateInterpolator());
        hideAnim.setInterpolator(new AccelerateInterpolator());

        // Fill-after keeps the end alpha once a fade stops, so the bar stays transparent until
        // onAnimationEnd makes it GONE and stays opaque after showing.
        showAnim.setFillAfter(true);
        hideAnim.setFillAfter(true);

        hideAnim.setAnimationListener(this);
        showAnim.setAnimationListener(this);
        // ////////////初始化动画 END ////////////////
        bmp = CompressImgUtils.getCompressBitmap(getIntent()
                .getStringExtra("KEY_CAMERA_PATH"), Util.getwidth(this) / 2,
                false);
        // Example: on a screen 1080 pixels wide the decode target above is 540. The result is held
        // in bmp so it can be recycled in onDestroy.
        iv.setImageBitmap(bmp);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitAppUtils.getInstance().delActivity(this);
        // The bitmap is recycled only if decoding produced one. The field is then cleared so
        // nothing refers to the freed pixels.
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
            System.gc();
        }
    }

}
