package com.MIRIVO.sph.listener;

/**
 * Shows or hides the unread point of the messages tab.
 */
public interface IRedPointListener {

	public void onChangePointState(boolean isLeft, boolean change2Show, int num);
}
