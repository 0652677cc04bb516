package com.MIRIVO.sph.picktimer;

/**
 * Pick Timer adapter interface.
 * 
 */
public interface PickTimerAdapter {

	/**
	 * 	@return 
	 * 		the number of items in wheel.
	 */
	int getItemsCount();
	
	/**
	 * 	@return 
	 * 		the wheel item string depending on item index.
	 * @param index the item index
	 * @return
	 * 		the wheel item string.
	 */
	String getItem(int index);
	
	/**@return 
	 * 		the maximum length of items in wheel.
	 * This method will be called for measuring the wheel while layouting
	 */
	int getMaximumLength();
}
