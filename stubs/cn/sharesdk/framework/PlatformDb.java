// Stand-in for ShareSDK's PlatformDb: the identity a platform signed in with.
package cn.sharesdk.framework;

public class PlatformDb {

	private final String userId, token, userName, userIcon;

	PlatformDb(String userId, String token, String userName, String userIcon) {
		this.userId = userId;
		this.token = token;
		this.userName = userName;
		this.userIcon = userIcon;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
