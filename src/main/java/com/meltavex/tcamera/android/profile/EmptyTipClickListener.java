package com.meltavex.tcamera.android.profile;

import android.content.Intent;
import android.view.View;

import com.meltavex.tcamera.android.publisher.camera.CameraActivity;

/**
 * Empty tip listener. With no works yet, a tap opens the camera to make the first one; the camera
 * reads its choices from the extras and closes without any.
 */
class EmptyTipClickListener implements View.OnClickListener
{
	final ProfileMainFragment fragment;

	EmptyTipClickListener(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		this.fragment.startActivity(new Intent(this.fragment.getActivity(), CameraActivity.class).putExtra("show_thumb", true));
	}
}
