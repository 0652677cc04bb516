/*
 * Bottom-sheet picker with two side-by-side lists, each three rows high, where the middle row is
 * the choice. It builds a separate inner Dialog and shows only that one. Scroll listeners snap
 * each list to whole rows and keep the middle-row index and label in step. When the lists are
 * linked, picking anything past the left list's first real entry swaps the right list to twelve
 * month labels. getCurrentItem joins the two middle entries.
 */
package com.MIRIVO.sph.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.adapter.PickTimeAdapter;
import com.MIRIVO.sph.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The outer Dialog gets no content of its own; show, hide and getCurrentItem all work through the
 * inner dialog and its lists.
 */
public class NewPickTime extends Dialog {

	/**
	 * Three rows are visible, so the middle row is always the first visible position plus one.
	 */
	public static final int VISIBOLIT_COUNT = 3;
	public TextView titleTv;
	private TextView leftmiddleText, rightmiddleText;
	public Button ok, cancel;
	/**
	 * Count onScroll callbacks since that list last settled; the first callback keeps its middle
	 * label, and later ones hide it until the list settles again.
	 */
	private int leftScrolls, rightScrolls;
	/**
	 * Adapter index of the item in the middle row; index 0 is the row above it.
	 */
	private int leftposition = 1;
	private int rightposition = 1;
	public ListView leftListView,rightListView;
	private PickTimeAdapter leftadapter,rightadapter;
	private List<String> rightList;
	private boolean isCorrelation;
	private List<String> right12List;
	private Dialog dialog;
	private View topLine,bottomLine;
	/**
	 * 
	 * @param context
	 * @param isCorrelation
	 * 是否需要联动
	 */
	public NewPickTime(Context context, List<String> listleft,
			List<String> listright, boolean isCorrelation) {
		super(context);
		this.isCorrelation = isCorrelation;
		// Twelve labels from "1月" to "12月", padded with a blank at each end to 14 entries, so both
		// "1月" (index 1) and "12月" (index 12) can reach the middle row.
		right12List = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			right12List.add((i + 1) + "月");
		}
		right12List.add(0, "");
		right12List.add("");
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.picktime_new);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowAnimations(R.style.anim_dialog);
		window.getDecorView().setPadding(0, 0, 0, 0);
		
		titleTv = (TextView) dialog.findViewById(R.id.picktime_new_titleTv);
		cancel = (Button) dialog.findViewById(R.id.picktime_new_cancel);
		ok = (Button) dialog.findViewById(R.id.picktime_new_ok);
		leftListView = (ListView) dialog.findViewById(R.id.picktine_new_listView);
		rightListView = (ListView) dialog.findViewById(R.id.picktine_new_listView2);
		topLine=dialog.findViewById(R.id.picktime_new_line1);
		bottomLine=dialog.findViewById(R.id.picktime_new_line2);
		leftmiddleText=(TextView) dialog.findViewById(R.id.picktime_new_leftmiddle_text);
		rightmiddleText=(TextView) dialog.findViewById(R.id.picktime_new_rightmiddle_text);
		
		leftadapter=new PickTimeAdapter(context, listleft);
		rightadapter=new PickTimeAdapter(context, listright);
		rightList=listright;
		leftListView.setAdapter(leftadapter);
		rightListView.setAdapter(rightadapter);
		
		leftposition=1;
		// Linked, the right list starts on its last real entry, assuming a blank at its end (with 5
		// entries index 3); otherwise on its first, the one shown. listleft needs at least two
		// entries for index 1.
		rightposition=isCorrelation?listright.size()-2:1;
		// Reading index 1 needs listleft to hold at least two entries, or getItem fails before the
		// dialog is shown.
		leftmiddleText.setText(leftadapter.getItem(leftposition).toString());
		if(isCorrelation){
			rightmiddleText.setText(rightadapter.getItem(rightposition).toString());
		}else{
			// Unlinked, rightposition is also 1, so the label and the stored index match.
			rightmiddleText.setText(rightadapter.getItem(1).toString());
		}
		
		
		//取消listview的边缘的阴影效果
		leftListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		rightListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		//设置listview的高度
		Util.setListViewHeightBasedOnChildren(leftListView, VISIBOLIT_COUNT);
		// The returned value is treated as one row's height: the divider lines are placed at
		// height and at 2*height, which frames the middle row.
		int height = Util.setListViewHeightBasedOnChildren(rightListView, VISIBOLIT_COUNT);
		
		RelativeLayout.LayoutParams topLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		topLineParams.setMargins(0, height, 0, 0);
		topLine.setLayoutParams(topLineParams);
		
		RelativeLayout.LayoutParams bottomLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		bottomLineParams.setMargins(0, height*2, 0, 0);
		bottomLine.setLayoutParams(bottomLineParams);
		
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		
		// Selecting the last item asks for it at the top, but the list can't scroll past its end,
		// so the last three rows show and the middle one is count-2, matching rightposition.
		if(isCorrelation){
			rightListView.setSelection(rightadapter.getCount()-1);		
		}
		
		leftListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Snapping to the first visible position aligns whole rows, so the row read as the
				// middle one is the row the user sees there.
				leftListView.setSelection(leftListView.getFirstVisiblePosition());
				leftposition=leftListView.getFirstVisiblePosition()+1;
				leftScrolls=0;
				leftmiddleText.setVisibility(View.VISIBLE);
				leftmiddleText.setText(leftadapter.getItem(leftposition).toString());
				if(isCorrelation){
					// Any left choice past index 1 shows the month list. In this branch
					// rightposition and the right label stay as they were.
					if(leftposition>1){
						rightadapter.refresh(right12List);
					}else{
						rightadapter.refresh(rightList);
						// Going back to the original right list, an index that was valid for the
						// 14 month entries may be past its end; for a 5-entry list it is clamped
						// to 3.
						if(rightList.size()-2 < rightposition){
							rightposition=rightList.size()-2;
						}
						rightmiddleText.setText(rightadapter.getItem(rightposition).toString());
					}
					
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				leftScrolls++;
				// Scrolling one list resets the other list's counter, so each list's count only
				// runs while it is the list that moves.
				rightScrolls=0;
				if(leftScrolls !=1){
					leftmiddleText.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		rightListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same snapping as the left list, with no linked update, since only the left list
				// drives the swap.
				rightListView.setSelection(rightListView.getFirstVisiblePosition());
				rightposition=rightListView.getFirstVisiblePosition()+1;
				rightScrolls=0;
				rightmiddleText.setVisibility(View.VISIBLE);
				rightmiddleText.setText(rightadapter.getItem(rightposition).toString());
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				rightScrolls++;
				leftScrolls=0;
				if(rightScrolls !=1){
					rightmiddleText.setVisibility(View.INVISIBLE);
				}
			}
		});
		
	}
	
	
	/**
	 * Only the inner dialog is shown; the outer Dialog stays hidden.
	 */
	@Override
	public void show() {
		dialog.show();
	}
	
	@Override
	public void dismiss() {
		// Both dialogs are dismissed, the inner one only when it exists.
		super.dismiss();
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void hide() {
		super.hide();
		dialog.hide();
	}
	
	/**
	 * Reads through the ListViews' current adapters, so after a swap the right part comes from
	 * whichever list is loaded: with rightposition 3 over the month list it appends "3月" to the
	 * left entry.
	 */
	public String getCurrentItem() {
		return leftListView.getAdapter().getItem(leftposition).toString() + rightListView.getAdapter().getItem(rightposition).toString();
	}
	
}
