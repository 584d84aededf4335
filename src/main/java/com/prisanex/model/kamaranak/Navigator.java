package com.prisanex.model.kamaranak;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens screens. Every screen change runs as the action handed to the interstitial helper, which
 * runs it at the point its ad network asks for.
 */
public final class Navigator {

	private static final InterstitialHelperBase interstitialHelper = new NoFillInterstitialHelper();

	private Navigator() {
	}

	public static void navigate(final Activity activity, final Intent intent) {
		interstitialHelper.showAd(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});
	}
}
