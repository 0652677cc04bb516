package com.MIRIVO.sph.picktimer;

/**
 * Pick timer scrolling listener interface
 */
public interface OnWheelScrollListener {
	
	/**
	 * 	Callback method to be invoked when pick timer has been scrolled
	 * 	This flag only says that the pick timer has been scrolled 
	 * @param wheel the pick timer
	 */
	void onScrollingStarted(PickTimer wheel);
	
	/**
	 * 	Callback method to be invoked when pick timer scrolling has finished
	 * @param wheel the pick timer
	 */
	void onScrollingFinished(PickTimer wheel);
}
