/*
 * STAND-IN for the ad network's banner and interstitial glue. There is no ad network here: a banner
 * is never filled, so its area stays empty and hidden, and nothing needs reloading after an
 * interstitial.
 */
package com.prisanex.model.kamaranak;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.prisanex.model.kamaranak.ads.AdPlacement;

public final class AdHelper {

	private AdHelper() {
	}

	public static void showBanner(Activity activity, LinearLayout adLayout, AdPlacement placement) {
		adLayout.removeAllViews();
		adLayout.setVisibility(View.GONE);
	}

	public static void afterInterstitial() {
	}
}
