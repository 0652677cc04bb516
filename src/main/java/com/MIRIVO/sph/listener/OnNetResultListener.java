package com.MIRIVO.sph.listener;

/**
 * Result of a NetController request: onNetResult on the worker thread with the raw body ("" when
 * the request failed), then onNetComplete on the UI thread.
 */
public interface OnNetResultListener {

	public void onNetResult(String jsonResult, int flag);

	public void onNetComplete(int flag);
}
