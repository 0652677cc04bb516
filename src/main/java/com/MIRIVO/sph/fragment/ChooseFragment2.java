/*
 * Lists the file paths of every image in one folder as a grid. onCreateView shows a non-cancelable
 * progress dialog, creates an empty path list and starts getData. getData drains the cursor on a
 * worker thread and then posts an empty message. The handler builds the ChooseCellAdapter from the
 * collected paths, shares it with ChoosePicAct as gridAdapter, and dismisses the dialog. The
 * handler relies on gv and pd from onCreateView, and it is the only place the adapter is created.
 */
package com.MIRIVO.sph.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.MIRIVO.sph.ChoosePicAct;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.adapter.ChooseCellAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ChooseFragment2 extends Fragment{

	private GridView gv;
	private ArrayList<String> imgPathList = null;
	private ChooseCellAdapter adapter;
	private Cursor imgC = null;
	private ProgressDialog pd;
	
	/**
	 * The handler is created on the thread that builds the fragment, the main thread, so
	 * handleMessage may touch gv and the dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){			//遍历本地原生图片列表完成
		public void handleMessage(Message msg) {
			if (getActivity() == null) {			//已离开界面
				return;
			}
			// imgPathList is complete here because the worker thread sends the message only after
			// its loop ends.
			adapter = new ChooseCellAdapter(imgPathList,getActivity());
			gv.setAdapter(adapter);
			((ChoosePicAct) getActivity()).gridAdapter = adapter;			//预置或拍照的图片移除时也刷新这个格子
			pd.dismiss();
		}
	};

	public ChooseFragment2(){			//系统重建时：空的游标
		// The cursor has a DATA column but no rows, so moveToNext is false at once and the grid
		// ends up empty.
		this(new MatrixCursor(new String[] { MediaStore.Images.Media.DATA }));
	}

	public ChooseFragment2(Cursor imgC){			//收到从上一个fragment传过来的图片查询游标
		this.imgC = imgC;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.choose_fragment2, container,false);
		gv = (GridView) view.findViewById(R.id.choose_fragment2_Gv);

		pd = new ProgressDialog(getActivity());
		pd.setMessage("请稍后...");
		pd.setCancelable(false);
		// The dialog cannot be cancelled by the user; only the handler dismisses it.
		pd.show();
		
		// A new list is created before the worker thread starts, so it never sees a list from an
		// earlier view.
		imgPathList = new ArrayList<String>();
		getData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("选择图片");
		gv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
	}

	public void getData(){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				//遍历路径数据
				while (imgC.moveToNext()) {
					imgPathList.add(imgC.getString(imgC.getColumnIndex(MediaStore.Images.Media.DATA)));
				}
				// The cursor is closed here once it is drained, so the fragment owns the cursor it
				// is given.
				imgC.close();
				
				// The message carries no data; its arrival alone signals that the path list is
				// ready.
				handler.sendEmptyMessage(0);
			}
		});

		thread.start();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("选择图片");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// adapter stays null if the fragment is destroyed before the handler runs.
		if (adapter != null) {
			adapter.gcBitmap();
		}
	}
}
