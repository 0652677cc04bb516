/*
 * Declares a public setter and an internal setter for an empty view.
 */
package com.MIRIVO.sph.widget.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
