/*
 * Shows a grid of picture folders and, when one is tapped, opens a second grid with that folder's
 * pictures on top of this one. The folder list of ChoosePicBean entries comes in through the
 * constructor and is wrapped in a ChooseAdapter once the view is created. A tap queries the device
 * image store for the folder and passes the open cursor to a new ChooseFragment2. That fragment is
 * added while this one is hidden, and the host activity's title button is relabelled with the
 * folder name.
 */
package com.MIRIVO.sph.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.adapter.ChooseAdapter;
import com.MIRIVO.sph.bean.ChoosePicBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**选择图片界面
 */
public class ChooseFragment extends Fragment implements AdapterView.OnItemClickListener{
	private GridView gv;
	private ChooseAdapter adapter = null;
	private ArrayList<ChoosePicBean> choosePicList = null;
	private Button backBtn;

	/**
	 * Delegating here keeps choosePicList non-null, so the adapter built in onCreateView always
	 * has a list to read.
	 */
	public ChooseFragment(){			//系统重建时：空的列表
		this(new ArrayList<ChoosePicBean>());
	}

	public ChooseFragment(ArrayList<ChoosePicBean> choosePicList){
		this.choosePicList = choosePicList;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.choose_fragment, container, false);
		gv = (GridView) view.findViewById(R.id.choose_fragment_Gv);
		// The back button is looked up in the activity's layout, not in this fragment's view, so
		// the host layout must contain it or the setText in onItemClick fails.
		backBtn = (Button) getActivity().findViewById(R.id.choose_title_back);
		adapter = new ChooseAdapter(choosePicList,getActivity());
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("选择图片");
		// With both flags false, the image loader keeps loading while the grid scrolls or flings;
		// each resume installs a fresh listener.
		gv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ChoosePicBean bean = (ChoosePicBean)gv.getItemAtPosition(position);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The query filters on BUCKET_DISPLAY_NAME equal to the tapped folder's name and passes a
		// null projection, so all columns come back; ChooseFragment2 reads this cursor and closes
		// it.
		Cursor imgC = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
				new String[] {bean.getDirName()},null);
		ChooseFragment2 fragment = new ChooseFragment2(imgC);
		ft.setCustomAnimations(R.anim.activity_start_int_anim, R.anim.activity_alpha_anim);
		// Hiding instead of removing keeps this fragment and its adapter alive underneath the new
		// grid.
		ft.hide(this);
		ft.add(R.id.choose_layout, fragment);
		ft.commit();
		backBtn.setText("  " + bean.getDirName());
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("选择图片");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.gcBitmap();
	}
}
