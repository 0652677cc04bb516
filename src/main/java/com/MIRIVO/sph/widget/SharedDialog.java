/*
 * Shows a bottom-anchored, full-width share sheet in a separate inner Dialog that this class
 * holds, not in its own window. showDialog() builds that inner dialog from the layout and wires
 * the two share buttons to the listeners given to the constructor. Its cancel button only hides
 * the sheet. The overridden show(), hide() and dismiss() forward to the inner dialog. show() does
 * nothing until showDialog() has created it.
 */
package com.MIRIVO.sph.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.MIRIVO.sph.R;

public class SharedDialog extends Dialog {

	private Dialog dialog;
	private int theme;
	private Context context;
	private Button share2Friends;//分享给好友
	private Button share2FriendsCircle;//分享到朋友圈
	private Button cancelBtn;
	private View.OnClickListener share2FriendsListener;
	private View.OnClickListener share2FriendsCircleListener;

	public SharedDialog(Context context, int theme,View.OnClickListener shareToFriendListener,View.OnClickListener shareToFriendCircleListener) {
		super(context, theme);
		this.context = context;
		this.theme = theme;
		this.share2FriendsListener = shareToFriendListener;
		this.share2FriendsCircleListener = shareToFriendCircleListener;
	}
	
	public void showDialog(){
		// Each call dismisses the earlier inner dialog, builds a fresh one and replaces the field,
		// so later show(), hide() and dismiss() act on the newest one.
		if (dialog != null)
			dialog.dismiss();
		dialog = new Dialog(context,theme);
		dialog.setContentView(R.layout.shared_dialog);


		share2Friends = (Button) dialog.findViewById(R.id.shared_dialog_shared2friend);
		share2FriendsCircle = (Button) dialog.findViewById(R.id.shared_dialog_shared2friendcircle);
		cancelBtn = (Button) dialog.findViewById(R.id.shared_dialog_cancel);


		 
		share2Friends.setOnClickListener(share2FriendsListener);
		share2FriendsCircle.setOnClickListener(share2FriendsCircleListener);

		dialog.setCancelable(true);
		// The back key can still cancel the sheet; a touch outside it cannot.
		dialog.setCanceledOnTouchOutside(false);
		Window diaglogWindow = dialog.getWindow();
		diaglogWindow.setWindowAnimations(R.style.anim_dialog);
		diaglogWindow.setGravity(Gravity.BOTTOM);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hiding rather than dismissing keeps the inner dialog, so a later show() can
				// display it again.
				dialog.hide();
			}
		});
		
		dialog.show();
		// The width is set on the attributes of the shown window, so the sheet spans the whole
		// screen width.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
	}
	
	@Override
	public void show() {
		if(dialog!=null){
			dialog.show();
		}
	}
	@Override
	public void hide() {
		// The outer dialog is never shown by the overridden show(), so the real effect comes from
		// hiding the inner one.
		super.hide();
		if (dialog != null && dialog.isShowing())
			dialog.hide();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (dialog != null)
			dialog.dismiss();
	}

}
