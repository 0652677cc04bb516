/*
 * Supplies month labels from "1月" up to the given limit; refresh changes that count, e.g.
 * refresh(5) yields five items ending at "5月".
 */
package com.MIRIVO.sph.picktimer;

/**
 * 	月份对应的Adapter
 */
public class MonWheelAdapter implements PickTimerAdapter{
	private int curMon;
	
	public MonWheelAdapter(int curMon) {
		this.curMon = curMon;
	}
	
	public void refresh(int curMon) {
		this.curMon = curMon;
	}

	@Override
	public int getItemsCount() {
		return curMon;
	}

	@Override
	public String getItem(int index) {
		return (index+1)+"月";
	}

	@Override
	public int getMaximumLength() {
		return 4;
	}

}
