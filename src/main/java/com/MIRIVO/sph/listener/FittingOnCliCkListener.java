package com.MIRIVO.sph.listener;

/**
 * An accessory chip toggled.
 */
public interface FittingOnCliCkListener {

	public void onFittingOnClick(int position, boolean isSelected);
}
