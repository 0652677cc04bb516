/*
 * Wraps a child view made by the subclass and turns a vertical drag into a refresh.
 * onInterceptTouchEvent watches each gesture and claims it once it passes the touch slop toward an
 * edge the Mode allows, while the child is at that edge. onTouchEvent then starts a refresh on
 * release if the pull went far enough. A refresh shows the matching loading row and calls the
 * listener, and it stays on until onRefreshComplete.
 */
package com.MIRIVO.sph.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sph.R;

/**
 * A view that refreshes when it is pulled down at its top and loads more when it is pulled up at
 * its end, as far as its Mode lets it. setRefreshing starts a refresh from the code.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** How far, over the touch slop, a pull has to go to count. */
	private static final float PULL_DISTANCE_DP = 40;

	/**
	 * PULL_FROM_START and BOTH allow a pull down, and PULL_FROM_END and BOTH a pull up. DISABLED
	 * and MANUAL_REFRESH_ONLY allow neither, though setRefreshing works under any mode.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		/** The older name of PULL_FROM_START. */
		public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}

		static Mode mapIntToValue(int value) {
			// ptrMode is an index into values(): 1, the default, gives PULL_FROM_START, and
			// anything outside 0 to 4 falls back to it.
			return value >= 0 && value < values().length ? values()[value] : PULL_FROM_START;
		}
	}

	public interface OnRefreshListener2<V extends View> {

		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private Mode mMode;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing;
	private View mHeaderLayout, mFooterLayout;
	private final int mTouchSlop;
	/**
	 * The release threshold in pixels: 40 dp times density, so 80 px at density 2.
	 */
	private final float mPullDistance;
	private float mInitialY;
	/**
	 * The edge the current gesture pulls from, or null while no pull has been chosen.
	 */
	private Mode mPullingFrom;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 1));
		a.recycle();
		// Called from this constructor, so it runs before the subclass's own field initialisers.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its first item at its top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the view shows its last item at its end. */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * A frame holding a loading row, hidden until a refresh from its end runs.
	 */
	protected FrameLayout createLoadingFrame(Context context, boolean start) {
		// Only the inner row is kept and toggled; the subclass places the returned frame, and a
		// second call for the same end replaces the kept row.
		FrameLayout frame = new FrameLayout(context);
		View layout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, frame, false);
		((TextView) layout.findViewById(R.id.pull_to_refresh_text)).setText(start
				? R.string.public_txt_pull_to_refresh_refreshing_label : R.string.public_txt_pull_to_load_pull_label);
		layout.setVisibility(View.GONE);
		frame.addView(layout);
		if (start) {
			mHeaderLayout = layout;
		} else {
			mFooterLayout = layout;
		}
		return frame;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * Refreshes as a pull down at the top would.
	 */
	public final void setRefreshing(boolean doScroll) {
		// A request while a refresh runs is ignored, so the listener isn't called twice.
		if (!mRefreshing) {
			startRefreshing(Mode.PULL_FROM_START);
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		setLoadingVisible(mHeaderLayout, false);
		setLoadingVisible(mFooterLayout, false);
	}

	private void setLoadingVisible(View layout, boolean visible) {
		if (layout != null) {
			layout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void startRefreshing(Mode from) {
		// The flag is set before the listener runs, so a listener that calls onRefreshComplete at
		// once leaves it cleared.
		mRefreshing = true;
		boolean start = from == Mode.PULL_FROM_START;
		setLoadingVisible(start ? mHeaderLayout : mFooterLayout, true);
		if (mOnRefreshListener != null) {
			if (start) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mPullingFrom = null;
			break;
		case MotionEvent.ACTION_MOVE:
			// While refreshing, or once a direction is chosen, later moves don't decide it again.
			if (mRefreshing || mPullingFrom != null) {
				break;
			}
			float dy = event.getY() - mInitialY;
			if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
				mPullingFrom = Mode.PULL_FROM_START;
			} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
				mPullingFrom = Mode.PULL_FROM_END;
			}
			break;
		default:
			break;
		}
		// This is true from the move that picks a direction on; it takes the rest of the gesture
		// from the child and sends it to onTouchEvent.
		return mPullingFrom != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPullingFrom == null) {
			// When no pull has been chosen, the event isn't consumed here.
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			// The slop already passed doesn't count: with slop 16 and threshold 80, a release 100
			// px from the down point gives 84 and refreshes, while 90 px gives 74 and doesn't.
			float distance = Math.abs(event.getY() - mInitialY) - mTouchSlop;
			if (distance >= mPullDistance && !mRefreshing) {
				startRefreshing(mPullingFrom);
			}
			mPullingFrom = null;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			mPullingFrom = null;
		}
		return true;
	}
}
