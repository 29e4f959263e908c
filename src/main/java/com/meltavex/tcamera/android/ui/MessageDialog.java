package com.meltavex.tcamera.android.ui;

import android.content.Context;

/**
 * A dialog with a title, a message or a list of choices, and its buttons; MessageDialogBuilder
 * makes it.
 */
public class MessageDialog extends CustomDialog {

	public MessageDialog(Context context) {
		super(context);
	}
}
