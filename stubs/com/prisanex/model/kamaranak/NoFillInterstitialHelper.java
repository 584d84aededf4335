/*
 * STAND-IN for an interstitial ad network. There is no ad network here, so no ad is ever loaded or
 * ready, and InterstitialHelperBase.showAd runs each action at once.
 */
package com.prisanex.model.kamaranak;

import android.app.Activity;

public final class NoFillInterstitialHelper extends InterstitialHelperBase {

	@Override
	protected int getAdState() {
		return PendingActionMode.RUN_ON_CLOSE;
	}

	@Override
	protected boolean canShowAd(Activity activity) {
		return false;
	}

	@Override
	protected boolean isAdReady() {
		return false;
	}

	@Override
	protected boolean isAdLoaded() {
		return false;
	}

	@Override
	protected void loadAd() {
	}
}
