/*
 * Bottom-anchored dialog with three buttons whose layout is only built when showDialog runs. btn1
 * to btn3 stay null until then, so callers attach listeners after calling showDialog. Each call
 * makes a new inner Dialog, and dismiss and hide act on the latest one.
 */
package com.MIRIVO.sph.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;

import com.MIRIVO.sph.R;

public class PopDialog extends Dialog {

	public Button btn1, btn2, btn3;
	private Dialog dialog;
	private Context context;
	
	public PopDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public void showDialog() {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_pop);
		btn1 = (Button) dialog.findViewById(R.id.dialog_pop_btn1);
		btn2 = (Button) dialog.findViewById(R.id.dialog_pop_btn2);
		btn3 = (Button) dialog.findViewById(R.id.dialog_pop_btn3);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.anim_dialog);
		dialog.show();
	}
	
	@Override
	public void dismiss() {
		// Unlike the other dialogs here, this skips super.dismiss, because the outer Dialog is
		// never shown.
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void hide() {
		dialog.hide();
	}
	
}
