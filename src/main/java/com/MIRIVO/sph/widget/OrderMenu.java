/*
 * Only the width differs from PopMenu; the list and selection handling are the same.
 */
package com.MIRIVO.sph.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 筛选栏下拉的排序/品牌/型号/价格菜单，与屏幕同宽。
 */
public class OrderMenu extends PopMenu {

	public OrderMenu(Context context) {
		super(context, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
