package com.meltavex.tcamera.android.profile;

import com.meltavex.tcamera.network.RequestManager;
import com.meltavex.tcamera.android.publisher.photo.UploadTask;

/**
 * Uploads the picked photo as the user's head (file type 2), telling the user that it is under
 * way. HeadUploadResponseListener receives the result.
 */
class HeadUploadTask implements UploadTask
{
	final ProfileMainFragment fragment;

	HeadUploadTask(ProfileMainFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void upload(String filePath)
	{
		this.fragment.showUploadingDialog();
		RequestManager.uploadFile(filePath, System.currentTimeMillis(), 2, filePath, 1, new HeadUploadResponseListener(this));
	}
}
