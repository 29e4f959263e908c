/*
 * Demonstrates third-party login through ShareSDK. onCreate initialises the SDK and wires four
 * buttons, but only the QQ button starts a login, through ShareHelper. ShareSDK then reports back
 * through onComplete, onError or onCancel. Each of these posts a Message through UIHandler to
 * handleMessage, which shows a toast. A successful login also forwards the platform's user id and
 * token to LoginHelper, with this activity as the LoginCallback.
 */
package com.meltavex.tcamera.android.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.tcamera.mx.R;
import com.mob.tools.utils.UIHandler;
import com.meltavex.tcamera.android.thirdPart.share.qq.ShareHelper;
import com.meltavex.tcamera.android.thirdPart.share.weibo.WeiboShare;
import com.meltavex.tcamera.android.utils.login.LoginCallback;
import com.meltavex.tcamera.android.utils.login.LoginHelper;

import java.util.HashMap;

public class DemoQQLoginActivity extends Activity implements View.OnClickListener,
		PlatformActionListener, Handler.Callback,LoginCallback {
	/**
	 * The toast is chosen by arg1 only: 1 is set by onComplete, 2 by onError and 3 by onCancel.
	 * Any other value shows nothing.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case 1: {
			// 成功
			Toast.makeText(DemoQQLoginActivity.this, "成功", Toast.LENGTH_SHORT).show();
		}
			break;
		case 2: {
			// 失败
			Toast.makeText(DemoQQLoginActivity.this, "失败", Toast.LENGTH_SHORT).show();
		}
			break;
		case 3: {
			// 取消
			Toast.makeText(DemoQQLoginActivity.this, "取消·····", Toast.LENGTH_SHORT).show();
		}
			break;
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A failure in the Weibo single-sign-on callback is only printed, so the super call below
		// still runs for every result.
		try {
			WeiboShare.getInstance(this).getSsoHandler(this)
					.authorizeCallBack(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before any button can trigger a platform login.
		ShareSDK.initSDK(this);
		setContentView(R.layout.demo_qq_third_party_login_page);
		findViewById(R.id.qq).setOnClickListener(this);
		findViewById(R.id.weibo_login).setOnClickListener(this);
		findViewById(R.id.weixin_login).setOnClickListener(this);
		findViewById(R.id.renren_login).setOnClickListener(this);
	};

	@Override
	public void onClick(View v) {
		// Only the QQ id has a case. Clicks on the Weibo, WeChat and Renren buttons match nothing
		// and do nothing.
		switch (v.getId()) {
		case R.id.qq:
			ShareHelper.getInstance(DemoQQLoginActivity.this).login();
			break;
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// All three callbacks set what to 2 and arg2 to the action, but handleMessage reads only
		// arg1.
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap result) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		System.out.println(result);
		// The id and token are read from the platform's stored data after authorisation succeeds.
		String userId = platform.getDb().getUserId();
		String token = platform.getDb().getToken();
		// The outcome comes back through onLoginResult and onLoginFinished below, which do
		// nothing.
		LoginHelper.thirdPartyLogin(this, userId, token,
				-1, 0, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		error.printStackTrace();
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike the other callbacks, obj carries the Throwable here instead of the platform.
		msg.obj = error;
		UIHandler.sendMessage(msg, this);
		ShareSDK.logDemoEvent(4, platform);
	}
	@Override
	public void onLoginResult(boolean success) {
	}

	@Override
	public void onLoginFinished() {
		
	}
}
