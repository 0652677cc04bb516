package com.MIRIVO.sph.picktimer;

/**
 * 	数字对应的Adapter: the numbers from minValue to maxValue, each written with the format
 */
public class NumericWheelAdapter implements PickTimerAdapter{
	private int minValue;
	private int maxValue;
	private String format;
	/**
	 * The day the wheel is opened on, as the caller knows it; the items do not depend on it.
	 */
	private int date;

	public NumericWheelAdapter(int minValue, int maxValue, String format, int date) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.date = date;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int len = Integer.toString(max).length();
		if (format != null) {
			len = Math.max(len, String.format(format, max).length());
		}
		return minValue < 0 ? len + 1 : len;
	}
}
