package com.meltavex.tcamera.android.profile;

import android.content.DialogInterface;

/**
 * Center button of the uploading dialog. It closes the dialog; the upload goes on.
 */
class UploadingDialogListener implements DialogInterface.OnClickListener
{
	final ProfileMainFragment fragment;

	UploadingDialogListener(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
