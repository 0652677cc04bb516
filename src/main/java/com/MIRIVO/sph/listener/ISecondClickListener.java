package com.MIRIVO.sph.listener;

import com.MIRIVO.sph.bean.SecondHandGoodsBean;

/**
 * A second-hand goods card tapped.
 */
public interface ISecondClickListener {

	public void onSecondClick(SecondHandGoodsBean goodsBean);
}
