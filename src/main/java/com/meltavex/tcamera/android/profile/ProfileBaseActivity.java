package com.meltavex.tcamera.android.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.tcamera.mx.R;
import com.meltavex.tcamera.android.base.activity.BaseActivity;
import com.meltavex.tcamera.android.thirdPart.share.qq.ShareHelper;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboShare;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.login.LoginCallback;
import com.meltavex.tcamera.android.utils.login.LoginHelper;

import java.util.HashMap;

/**
 * Base of the screens that can log the user in with QQ, WeChat or Weibo: the platform's sign-in,
 * then the login at the server, as on the login page.
 */
public abstract class ProfileBaseActivity extends BaseActivity implements PlatformActionListener, LoginCallback {

	protected Activity context;

	/** Called from onCreate, before the subclass sets its content. */
	protected abstract void setupData();

	/** Called once the subclass has created its views. */
	protected abstract void setupViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setupData();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setupViews();
	}

	protected void loginWithQQ() {
		ShareHelper.getInstance(this).login();
	}

	protected void loginWithWeixin() {
		authorize("Wechat");
	}

	protected void loginWithWeibo() {
		authorize("SinaWeibo");
	}

	private void authorize(String platformName) {
		Platform platform = ShareSDK.getPlatform(this, platformName);
		platform.setPlatformActionListener(this);
		platform.authorize();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A Weibo sign-in finishes with the activity result, as on the login page.
		WeiboShare.getInstance(this).getSsoHandler(this).authorizeCallBack(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		LoginHelper.thirdPartyLogin(this, platform.getDb().getUserId(), platform.getDb().getToken(), -1, 0, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		AppUtils.showToastRes(R.string.login_failed, false);
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onLoginResult(boolean success) {
		AppUtils.showToastRes(success ? R.string.login_success : R.string.login_failed, false);
	}

	@Override
	public void onLoginFinished() {
	}
}
