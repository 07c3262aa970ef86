// Stand-in for the AdMob SDK's AdRequest: carries nothing, since no ad is ever fetched.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			// Drops the id; the SDK records it.
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
