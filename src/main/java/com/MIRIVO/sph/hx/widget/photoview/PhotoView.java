/*
 * Zoomable image for paging views. baseMatrix fits the drawable centered in the view, suppMatrix
 * carries the user's zoom and pan, and drawMatrix is their product handed to the image. Gestures
 * change only suppMatrix, through zoomBy or a pan, and applyMatrix then clamps the image to the
 * view; a new drawable or a new view size resets both matrices.
 */
package com.MIRIVO.sph.hx.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.MIRIVO.sph.listener.IOnClickListener;

/**
 * 可缩放的图片：两指缩放、双击放大/还原、放大后拖动；单击交给IOnClickListener。
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 3.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch buffer for reading suppMatrix in getScale.
	 */
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private IOnClickListener iOnClickListener;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The matrix scale type is needed for setImageMatrix to place the image.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector keep delivering scrolls and taps for
				// the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At fitted size panning is ignored.
				if (getScale() > 1.0f) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Example: at 1.0 a double tap zooms to 2.0 around the tap point; at any scale
				// above 1.0 the factor 1/scale returns to the fitted size.
				float target = getScale() > 1.0f ? 1.0f : DOUBLE_TAP_SCALE;
				zoomBy(target / getScale(), e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (iOnClickListener != null) {
					iOnClickListener.onClick(PhotoView.this, null);
				}
				return true;
			}
		});
	}

	public void setOnIClickListener(IOnClickListener listener) {
		this.iOnClickListener = listener;
	}

	/** 相对铺满时的缩放倍数 */
	public float getScale() {
		suppMatrix.getValues(values);
		// suppMatrix only receives equal x and y scales plus translations, so its x scale is the
		// zoom.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (changed) {
			// The fit in baseMatrix depends on the view size, so it is rebuilt when the frame
			// changes.
			resetMatrix();
		}
		return changed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getParent() != null) {
			// 放大时由本控件拖动，不让ViewPager翻页
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1.0f || event.getPointerCount() > 1);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Consumes every event so both detectors see whole gestures.
		return true;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// Keeps the zoom between 1 and 3: a scale of 2.5 pinched by 1.5 would reach 3.75, so the
		// factor becomes 3 / 2.5 = 1.2.
		float scale = getScale() * factor;
		if (scale < 1.0f) {
			factor = 1.0f / getScale();
		} else if (scale > MAX_SCALE) {
			factor = MAX_SCALE / getScale();
		}
		suppMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/** 图片居中铺满控件，缩放还原 */
	private void resetMatrix() {
		if (suppMatrix == null) {
			// ImageView的构造函数会先设置图片，此时本类的字段还没有初始化
			return;
		}
		baseMatrix.reset();
		suppMatrix.reset();
		Drawable d = getDrawable();
		int w = getWidth(), h = getHeight();
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** 把图片限制在控件内：比控件小的一边居中，大的一边不留空白 */
	private void applyMatrix() {
		// The fit is applied first and the user's zoom and pan on top of it.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		Drawable d = getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float dx = fix(rect.left, rect.right, getWidth());
			float dy = fix(rect.top, rect.bottom, getHeight());
			// The correction also goes into suppMatrix, so the next gesture starts from the
			// clamped position.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(drawMatrix);
	}

	private static float fix(float start, float end, int size) {
		if (end - start <= size) {
			// Example: in a 600 wide view, an image 400 wide starting at 50 shifts by (600 - 400)
			// / 2 - 50 = 50 to span 100..500; a wider image only loses a gap at its start or end.
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
