/*
 * Caches one recycled row's views together with its isSelected flag.
 */
package com.MIRIVO.sph.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	public boolean isSelected;
	public TextView FittingName;
	public ImageView SelectedImg;
	public LinearLayout btn;
}
