/*
 * Shows the third service list, read from CleanAndMaintain by getServiceList3. A tap opens
 * WareDetailActivity with that item's ProductID and a custom transition. Page time is tracked
 * under this list's own page name between onResume and onPause.
 */
package com.MIRIVO.sph.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.MIRIVO.sph.CleanAndMaintain;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.WareDetailActivity;
import com.MIRIVO.sph.adapter.CleanListAdapter;
import com.MIRIVO.sph.bean.ServiceListBean;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CleanFragment3 extends Fragment implements AdapterView.OnItemClickListener{

	private View view;
	private ListView listView;
	private CleanListAdapter adapter;
	private List<ServiceListBean> list;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the root layout parameters in the layout file are ignored.
		view = inflater.inflate(R.layout.viewpager3_clean, null);
		findView();
		init();
		return view;
	}
	
	public void findView(){
		listView = (ListView) view.findViewById(R.id.cleanlist_3);
	}
	
	public void init(){
		// The host activity must be CleanAndMaintain. The list shown by the adapter is this same
		// object, so a tapped position is a valid index into it.
		list = ((CleanAndMaintain)getActivity()).getServiceList3();
		adapter = new CleanListAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the same click event as the other two lists, so the count is a combined total.
		MobclickAgent.onEvent(getActivity(), "maintain_total_count");
		startActivity(new Intent(getActivity(),WareDetailActivity.class).
				putExtra("ProductID",list.get(position).getProductID()));
		// Applied right after startActivity to replace the default animation.
		getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	     MobclickAgent.onPageStart("维修列表页"); 
	    
	}
	  @Override
		public void onPause() {
		    super.onPause();
		    MobclickAgent.onPageEnd("维修列表页");
		}
}
