/*
 * Lets a list be pulled at either end. The constructor wraps the ListView that
 * createRefreshableView builds with a loading row at the top and another at the bottom. The two
 * isReadyFor checks tell the base class when the list rests at its top or bottom edge, so a pull
 * may start there. The setters pass straight through to the inner list. InternalListView sends
 * setEmptyView through setEmptyViewInternal, so callers that hold only the accessor interface
 * still reach ListView's own empty-view handling.
 */
package com.MIRIVO.sph.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down and loads more when pulled up. Its loading row is
 * the list's first header, so list positions count it.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView listView = getRefreshableView();
		// Both loading rows are added as not selectable, so the list treats their positions as
		// disabled and item clicks do not fire for them; the footer makes the last position the
		// loading row.
		listView.addHeaderView(createLoadingFrame(context, true), null, false);
		listView.addFooterView(createLoadingFrame(context, false), null, false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new InternalListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		// With no laid-out children, before the first layout or with nothing to show, a pull may
		// start at once.
		if (listView.getChildCount() == 0) {
			return true;
		}
		// The first row must be fully shown: with paddingTop 8, a child top of 8 is ready, while a
		// top of 5 means the list is scrolled 3 px and the pull is refused.
		return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		// getCount includes the header and footer, so count - 1 is the footer's position.
		int count = listView.getCount();
		if (listView.getChildCount() == 0) {
			return true;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		// Ready only when the last position is on screen and its bottom edge sits inside the
		// bottom padding: with height 800 and paddingBottom 10, a bottom of 790 passes and 795
		// does not.
		return listView.getLastVisiblePosition() >= count - 1 && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	/**
	 * setEmptyView is overridden to call setEmptyViewInternal, which goes to ListView's own
	 * implementation, so both entry points end in the same platform call.
	 */
	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			setEmptyViewInternal(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
