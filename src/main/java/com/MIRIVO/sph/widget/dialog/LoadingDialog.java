/*
 * A Dialog subclass whose constructors only pass the context, and the theme where given, to
 * Dialog.
 */
package com.MIRIVO.sph.widget.dialog;

import android.app.Dialog;
import android.content.Context;

public class LoadingDialog extends Dialog {
	
	public LoadingDialog(Context context){ 
		super(context); 
	}

	public LoadingDialog(Context context, int theme, int layout) {
		super(context, theme);
	} 
}
