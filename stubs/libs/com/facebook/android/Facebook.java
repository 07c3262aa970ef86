// Stand-in for the old Facebook Android SDK's Facebook class: keeps the app id and any access token
// it is given; authorize(...) refuses sign-in (the listener hears onError), so no one signs in here.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return getAccessToken() != null
				&& (getAccessExpires() == 0 || System.currentTimeMillis() < getAccessExpires());
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		listener.onError(new DialogError("Facebook sign-in refused (stand-in)"));
	}

	public interface DialogListener {

		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
