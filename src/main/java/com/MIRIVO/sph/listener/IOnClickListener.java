package com.MIRIVO.sph.listener;

import android.view.View;

/**
 * A click that carries a string with it.
 */
public interface IOnClickListener {

	public void onClick(View view, String text);
}
