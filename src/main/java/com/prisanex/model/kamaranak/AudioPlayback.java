package com.prisanex.model.kamaranak;

/**
 * The audio player's states, as InterstitialHelperBase.AudioServiceReceiver receives them.
 */
public final class AudioPlayback {

	public enum State {
		Paused
	}

	private AudioPlayback() {
	}
}
