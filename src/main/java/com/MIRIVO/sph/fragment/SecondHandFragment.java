/*
 * Holds up to three sorted second-hand lists under one tab and shows one at a time. A list is
 * built the first time its sort is picked and afterwards is only hidden and shown, so it keeps its
 * loaded rows while another list is on screen. Both sets of sort buttons go through onClick to
 * switchChild.
 */
package com.MIRIVO.sph.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.MIRIVO.sph.R;

/**
 * 二手tab：按排序方式（1最新、2推荐、3热门）各放一个BaseSecondHandFragment，点排序按钮时切换。
 * 子页面由activity的FragmentManager放进本页的secondhand_fragment_container。
 */
public class SecondHandFragment extends Fragment implements View.OnClickListener {

	/**
	 * Indexed by sort type minus one: slot 0 holds the newest list, 1 the recommended list and 2
	 * the popular list.
	 */
	private BaseSecondHandFragment[] children = new BaseSecondHandFragment[3];
	private BaseSecondHandFragment curChild;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.secondhand_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Opens on the newest list only while nothing is shown, so a later call keeps the list
		// already chosen.
		if (curChild == null) {
			switchChild(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.secondhand_fragment_newBtn:
		case R.id.secondhand_fragment_newBtn2:
			switchChild(1);
			break;
		case R.id.secondhand_fragment_recommendBtn:
		case R.id.secondhand_fragment_recommendBtn2:
			switchChild(2);
			break;
		case R.id.secondhand_fragment_popularBtn:
		case R.id.secondhand_fragment_popularBtn2:
			switchChild(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示该排序方式的子页面，第一次显示时才创建（创建时即加载列表）。
	 */
	private void switchChild(int sortType) {
		BaseSecondHandFragment child = children[sortType - 1];
		// The null check keeps the first call, where child and curChild are both null, from
		// returning early; picking the sort already on screen commits nothing.
		if (child != null && child == curChild) {
			return;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (curChild != null) {
			ft.hide(curChild);
		}
		if (child == null) {
			child = new BaseSecondHandFragment();
			child.sortType = sortType;
			// The child hands its clicks back to onClick here.
			child.setOnClickListener(this);
			children[sortType - 1] = child;
			ft.add(R.id.secondhand_fragment_container, child);
		} else {
			ft.show(child);
		}
		ft.commit();
		curChild = child;
	}
}
