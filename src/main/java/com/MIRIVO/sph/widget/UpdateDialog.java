/*
 * Builds an update prompt in an inner Dialog whose three text lines come from the given bean. The
 * public update button is left for the caller to wire. The "later" text logs an analytics event
 * and hides the prompt. show() forwards to the inner dialog, and hide() and dismiss() close it.
 */
package com.MIRIVO.sph.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.bean.UpdateBean;
import com.umeng.analytics.MobclickAgent;

public class UpdateDialog extends Dialog{
	private Context context;
	private Dialog dialog;
	private TextView noUpdate;
	private TextView line1, line2, line3;
	public Button update;

	public UpdateDialog(Context context, UpdateBean bean) {
		super(context);
		this.context = context;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_update);
		line1 = (TextView) dialog.findViewById(R.id.dialog_update_line1);
		line2 = (TextView) dialog.findViewById(R.id.dialog_update_line2);
		line3 = (TextView) dialog.findViewById(R.id.dialog_update_line3);

		update = (Button) dialog.findViewById(R.id.dialog_update_btn);
		noUpdate = (TextView) dialog.findViewById(R.id.dialog_update_bottom);

		line1.setText(bean.getHint1());
		line2.setText(bean.getHint2());
		line3.setText(bean.getHint3());

		dialog.setCanceledOnTouchOutside(false);
		// Neither the back key nor an outside touch closes the prompt, so only the "later" text or
		// the caller's code can.
		dialog.setCancelable(false); 

		noUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(UpdateDialog.this.context, "update_later");
				dialog.hide();
			}
		});
	}

	@Override
	public void show() {
		dialog.show();
	}

	@Override
	public void hide() {
		super.hide();
		// Here the inner dialog is dismissed, while the "later" text only hides it.
		if (dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (dialog != null)
			dialog.dismiss();
	}
}
