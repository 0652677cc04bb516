/*
 * Shows the published items in state "2" by reusing the pending-review list with its own
 * empty-list text and analytics page name, and binds the rows through the sales adapter.
 */
package com.MIRIVO.sph.fragment;

import java.util.List;

import com.MIRIVO.sph.adapter.FatherBaseAdapter;
import com.MIRIVO.sph.adapter.MyReleaseSalesAdapter;
import com.MIRIVO.sph.bean.MyReleaseBean;
import com.MIRIVO.sph.net.NetController;

/**
 * 我的发布-在售（StateID "2"：在售"04"与已下架"05"）
 */
public class SalesFragment extends WattingCheckFragment {

	public SalesFragment() {
		super("2", "暂时没有在售的物品哦", "我的发布_在售界面");
	}

	@Override
	protected FatherBaseAdapter createAdapter(List<MyReleaseBean> items) {
		// 上下架用自己的NetController，不打断列表的加载
		return new MyReleaseSalesAdapter(new NetController(), items);
	}
}
