// Stand-in for the old Facebook Android SDK's DialogError: a sign-in dialog that failed.
package com.facebook.android;

public class DialogError extends Throwable {

	/**
	 * Takes only a message; the SDK's constructor also takes an error code and the failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
