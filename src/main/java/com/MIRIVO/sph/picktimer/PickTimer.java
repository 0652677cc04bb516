/*
 * Draws a vertical picker wheel from a PickTimerAdapter. currentItem sits in the shaded middle
 * band with its neighbours above and below, all shifted by scrolled, the drag distance not yet
 * turned into a step. A drag moves currentItem one row per row height through setCurrentItem,
 * which wraps on a cyclic wheel, clamps otherwise and tells change listeners only when the index
 * changes; scroll listeners hear when a touch starts and ends.
 */
package com.MIRIVO.sph.picktimer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮: shows the adapter's items around the current one, which sits in the middle band; a
 * vertical drag moves it one row per row height dragged. A cyclic wheel runs on past its ends.
 */
public class PickTimer extends View {
	/**
	 * Rows measured for the height; onDraw also draws one extra row on each side so rows slide in
	 * during a drag.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private PickTimerAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint centerPaint = new Paint();
	private int itemHeight;
	private float lastY;
	private float scrolled;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public PickTimer(Context context) {
		this(context, null);
	}

	public PickTimer(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(Color.parseColor("#20000000"));
		// Rows are 40dp tall and the text 18dp, scaled by screen density.
		itemHeight = (int) (40 * density);
	}

	public PickTimerAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(PickTimerAdapter adapter) {
		this.adapter = adapter;
		// Resets to the first item directly, without telling the change listeners.
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// Example with 12 items: -1 wraps to 11 and 12 to 0; on a non-cyclic wheel -1 clamps
			// to 0 and 12 to 11.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (adapter != null) {
			// The width of a "0" times the longest item's length plus two characters of margin.
			width = (int) (paint.measureText("0") * (adapter.getMaximumLength() + 2));
		}
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerTop = (getHeight() - itemHeight) / 2;
		canvas.drawRect(0, centerTop, getWidth(), centerTop + itemHeight, centerPaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// With five visible rows i runs from -3 to 3; i == 0 is the current item.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? Color.parseColor("#ff222222") : Color.parseColor("#ff999999"));
			// Subtracting ascent and descent centers the text vertically in its row, since ascent
			// is negative.
			float baseline = centerTop + i * itemHeight + scrolled
					+ (itemHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(text, getWidth() / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			// Without an adapter touches are not consumed and go to the parent.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrolled = 0;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrolled += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down by one row brings the item above into the middle.
			while (Math.abs(scrolled) >= itemHeight) {
				int step = scrolled > 0 ? -1 : 1;
				int before = currentItem;
				setCurrentItem(currentItem + step);
				scrolled += step * itemHeight;
				// At the end of a non-cyclic wheel the index cannot move, so scrolled is zeroed to
				// end the loop.
				if (before == currentItem) {
					scrolled = 0;
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The leftover offset is dropped, so the current item snaps back into the middle band.
			scrolled = 0;
			invalidate();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}
}
