// Stand-in for the Facebook SDK's Session: there is no signed-in user and every sign-in is refused
// (the callback hears CLOSED_LOGIN_FAILED). Only a test's own setActiveSession(...) of a session
// whose getState() is OPENED stands for a signed-in user.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class Session {

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;

	protected Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return getState().isOpened();
	}

	public void openForPublish(OpenRequest openRequest) {
		state = SessionState.CLOSED_LOGIN_FAILED;
		if (openRequest.callback != null) {
			openRequest.callback.call(this, state, new Exception("Facebook sign-in refused (stand-in)"));
		}
	}

	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {

		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session(context);
		}
	}

	public static final class OpenRequest {

		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			this.callback = statusCallback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}
}
