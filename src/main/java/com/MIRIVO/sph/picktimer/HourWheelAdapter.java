/*
 * Supplies the hour wheel with three fixed four-hour slots; any index outside 0 to 2 yields null,
 * and the width uses one label since all three are equally long.
 */
package com.MIRIVO.sph.picktimer;

/**
 * 	小时对应的Adapter
 */
public class HourWheelAdapter implements PickTimerAdapter{

	@Override
	public int getItemsCount() {
		return 3;
	}

	@Override
	public String getItem(int index) {
		if(index == 0) {
			return "10: 00 - 14：00";
		}else if(index == 1) {
			return "14: 00 - 18：00";
		}else if(index == 2) {
			return "18: 00 - 22：00";
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		String str = "14: 00 - 18：00";
		return str.length();
	}

}
