package com.meltavex.tcamera.android.utils.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meltavex.tcamera.android.account.ActionConstants;
import com.meltavex.tcamera.android.data.CardDataManager;
import com.meltavex.tcamera.android.utils.AppState;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.network.ApiRequest;
import com.meltavex.tcamera.network.RequestManager;
import com.meltavex.tcamera.network.ResponseListener;
import com.meltavex.tcamera.utils.json.ApiResponse;
import com.meltavex.tcamera.utils.json.JsonApiResponse;
import com.meltavex.tcamera.utils.json.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs in at the app's server with a third-party identity.
 */
public class LoginHelper {

	/**
	 * Logs in as the third-party user uid; on success stores the newly won cards in
	 * CardDataManager, fills AppState and sends the login and profile-refresh broadcasts.
	 * callback (may be null) hears the result on a network thread.
	 */
	public static void thirdPartyLogin(Context context, String uid, String token, int type, int from,
			final LoginCallback callback) {
		final Context appContext = context.getApplicationContext();
		RequestManager.login(uid, token, type, from, new ResponseListener() {
			@Override
			public void onResponse(ApiRequest request, ApiResponse response) {
				boolean success = response instanceof JsonApiResponse
						&& AppUtils.isSuccess(request, (JsonApiResponse) response);
				if (success) {
					JsonApiResponse user = (JsonApiResponse) response;
					JsonArray newCards = user.getJsonArray("new_cards");
					List<String> cardIds = new ArrayList<String>();
					for (int i = 0; newCards != null && i < newCards.size(); i++) {
						cardIds.add(String.valueOf(newCards.get(i)));
					}
					new CardDataManager().saveCards(appContext, cardIds);
					AppState.userId = user.getNum("user_id");
					AppState.account = user.getString("account");
					AppState.userType = (int) user.getNum("user_type");
					AppState.headUrl = TextUtils.isEmpty(user.getString("head_url")) ? null : user.getString("head_url");
					AppState.grade = (int) user.getNum("grade");
					appContext.sendBroadcast(new Intent(ActionConstants.ACTION_LOGIN));
					appContext.sendBroadcast(new Intent(ActionConstants.ACTION_REFRESH_PROFILE));
				}
				if (callback != null) {
					callback.onLoginResult(success);
					callback.onLoginFinished();
				}
			}
		});
	}
}
