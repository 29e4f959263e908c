package com.meltavex.tcamera.android.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gallery delete receiver ("GALLERY_DELETE_PHOTO"). A work was deleted, so the works are reloaded.
 */
class GalleryDeleteReceiver extends BroadcastReceiver
{
	final ProfileMainFragment fragment;

	GalleryDeleteReceiver(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.fragment.refreshProfile();
	}
}
