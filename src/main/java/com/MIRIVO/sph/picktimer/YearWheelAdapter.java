/*
 * Lists years from 1970 through the given year inclusive, e.g. 2000 gives 31 items, index 30 being
 * "2000年".
 */
package com.MIRIVO.sph.picktimer;

/**
 * 	年份对应的Adapter
 */
public class YearWheelAdapter implements PickTimerAdapter{
	
	private int curYear;
	
	public YearWheelAdapter(int curYear) {
		this.curYear = curYear;
	}

	@Override
	public int getItemsCount() {
		return curYear-1970+1;
	}

	@Override
	public String getItem(int index) {
		return (index+1970)+"年";
	}

	@Override
	public int getMaximumLength() {
		return 4;
	}

}
