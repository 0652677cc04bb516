/*
 * Shows a fixed example layout in a centred dialog with a transparent background that the user
 * cannot cancel. showDialog() optionally replaces the layout's background, wires the OK button to
 * dismiss and then shows the dialog.
 */
package com.MIRIVO.sph.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.MIRIVO.sph.R;

public class ReleaseEgDialog extends Dialog {

	private ImageButton okBtn;
	private Window window = null;

	public ReleaseEgDialog(Context context, int theme) {
		super(context, theme);
	}

	public void showDialog(int resourceId) {
		setContentView(R.layout.dialog_release_eg_main);

		// Only a positive resource id replaces the background. Zero or a negative value keeps the
		// background the layout defines.
		if(resourceId > 0){
			findViewById(R.id.dialog_release_eg_main_layout).setBackgroundResource(resourceId);
		}
			
		okBtn = (ImageButton) this.findViewById(R.id.dialog_release_eg_main_okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		windowDeploy();

		this.setCanceledOnTouchOutside(false);
		// Only the OK image button closes the dialog.
		this.setCancelable(false);
		show();
	}

	public void windowDeploy() {
		window = getWindow();
		window.setWindowAnimations(R.style.dialogShareWindowAnim);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
	}
}
