/*
 * An AlertDialog with no added behaviour; MessageDialog builds on it.
 */
package com.meltavex.tcamera.android.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's dialog.
 */
public class CustomDialog extends AlertDialog {

	public CustomDialog(Context context) {
		super(context);
	}
}
