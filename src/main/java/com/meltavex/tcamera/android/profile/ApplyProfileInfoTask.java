/*
 * Fills the profile header of ProfileMainFragment from a successful profile-info answer. It also
 * caches the same four numbers in AppState, where initViews reads them to draw the header before
 * the next answer arrives. A null or failed response changes nothing.
 */
package com.meltavex.tcamera.android.profile;

import android.text.TextUtils;

import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.utils.json.JsonApiResponse;

class ApplyProfileInfoTask implements Runnable
{
	final ProfileInfoResponseListener listener;
	final JsonApiResponse response;
	final ApiRequest request;

	ApplyProfileInfoTask(ProfileInfoResponseListener listener, JsonApiResponse response, ApiRequest request)
	{
		this.listener = listener;
		this.response = response;
		this.request = request;
	}

	@Override
	public void run()
	{
		if ((response != null) && (AppUtils.isSuccess(request, response)))
		{
			this.listener.fragment.loginDaysText.setText(response.getNum("loginDay_duration") + "");
			this.listener.fragment.levelText.setText("Lv." + response.getNum("grade"));
			this.listener.fragment.totalExpText.setText(response.getNum("nextGrade_empiric_value") + "");
			// The bar's max is the experience needed for the next grade and its progress is the
			// experience gained toward it. For example, 120 of 300 shows a bar 40% full.
			this.listener.fragment.experienceBar.setMax((int)response.getNum("nextGrade_empiric_value"));
			this.listener.fragment.currentExpText.setText(response.getNum("already_nextGrade_empiric_value") + "");
			this.listener.fragment.experienceBar.setProgress((int)response.getNum("already_nextGrade_empiric_value"));
			// An empty head_url keeps the image already shown.
			if (!TextUtils.isEmpty(response.getString("head_url")))
				this.listener.fragment.headImage.setImageUrl(response.getString("head_url"));

			// 缓存AppState
			AppState.loginDays = (int)response.getNum("loginDay_duration");
			AppState.grade = (int)response.getNum("grade");
			AppState.nextGradeExperience = (int)response.getNum("nextGrade_empiric_value");
			AppState.currentExperience = (int)response.getNum("already_nextGrade_empiric_value");
		}
	}
}
