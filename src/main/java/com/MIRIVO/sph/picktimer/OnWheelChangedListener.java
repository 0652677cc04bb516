package com.MIRIVO.sph.picktimer;

/**
 * Wheel Changed Listener
 * Interface that should be implemented by Pick Timer callers
 */
public interface OnWheelChangedListener {
	
	/**
	 * 	Notifies, that pick timer changed it's state and selected item
	 * @param wheel the Pick Timer
	 * @param oldNum
	 * @param newNum item index
	 */
	void onChanged(PickTimer wheel, int oldNum, int newNum);
}
