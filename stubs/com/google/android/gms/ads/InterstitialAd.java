// Stand-in for the Google Mobile Ads SDK's InterstitialAd: an ad service that is not rebuilt
// here. No ad server answers, so no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * The listener is discarded, so onAdLoaded never fires, unlike in the SDK.
	 */
	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	public void show() {
	}
}
