// Stand-in for the Weibo SDK's SsoHandler, which finishes a sign-in made in the Weibo app.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

/**
 * Sign-in through the stand-ins completes at once (cn.sharesdk.framework.Platform), with no other
 * app to come back from, so no sign-in is ever waiting here for an activity result.
 */
public class SsoHandler {

	public SsoHandler(Activity activity) {
	}

	/** Takes the activity result of a sign-in in the Weibo app; none is waiting with the stand-in. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
