package com.meltavex.tcamera.android.profile;

import android.view.View;

import com.meltavex.tcamera.android.account.ActionConstants;
import com.meltavex.tcamera.android.account.LoginManager;
import com.meltavex.tcamera.android.publisher.photo.PhotoSelectHelper;

/**
 * Head listener. An anonymous user is sent to login; anyone else picks a photo that
 * uploadCallback uploads as the new head.
 */
class HeadClickListener implements View.OnClickListener
{
	final ProfileMainFragment fragment;

	HeadClickListener(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		if (LoginManager.getInstance().isAnonymousUser())
		{
			ActionConstants.startLogin(this.fragment.getActivity(), 0);
			return;
		}
		PhotoSelectHelper.setUploadTask(this.fragment.uploadCallback);
		// At most 200 KB and 640x640 px.
		this.fragment.startUpload(200 * 1024, null, 640, 640);
	}
}
