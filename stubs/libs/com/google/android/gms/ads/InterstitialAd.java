// Stand-in for the AdMob SDK's InterstitialAd: loads no ads (no fill), so it is never ready to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public boolean isLoaded() {
		// Fixed false; the SDK reports actual load state.
		return false;
	}

	public void show() {
	}
}
