package com.prisanex.model.kamaranak;

/**
 * When InterstitialHelperBase runs the action handed to showAd, as returned by getAdState().
 */
public final class PendingActionMode {
	/** At once, before the ad is shown. */
	public static final int RUN_BEFORE_AD = 0;
	/** Right after the ad has been asked for. */
	public static final int RUN_AFTER_REQUEST = 1;
	/** When the ad has finished. */
	public static final int RUN_ON_FINISH = 2;
	/** When the ad has finished or has been closed early. */
	public static final int RUN_ON_CLOSE = 3;

	private PendingActionMode() {
	}
}
