/*
 * Robolectric checks of InterstitialHelperBase's pending-action timing, its audio receiver and
 * Glide's setup. A subclass fixes getAdState() and all readiness checks to given values and counts
 * how often the action passed to showAd runs; each PendingActionMode is then driven through showAd
 * and the finish and dismiss callbacks. The other checks feed the receiver broadcasts and read
 * Glide's decode format by reflection.
 */
package com.prisanex.model.kamaranak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAndGlideTest {

    /** An interstitial network whose mode and readiness the test sets. */
    private static final class Interstitial extends InterstitialHelperBase {
        final int mode;
        final boolean ready;
        /**
         * Counts runs of the pending action, so a mode that runs it twice, or not at all, fails
         * the equality checks.
         */
        int runs;

        Interstitial(int mode, boolean ready) {
            this.mode = mode;
            this.ready = ready;
        }

        boolean show() {
            return showAd(() -> runs++);
        }

        @Override protected int getAdState() { return mode; }
        @Override protected boolean canShowAd(Activity activity) { return ready; }
        @Override protected boolean isAdReady() { return ready; }
        @Override protected boolean isAdLoaded() { return ready; }
        @Override protected void loadAd() { }
    }

    @Test
    public void eachModeRunsThePendingActionOnceAtItsOwnPoint() {
        final Interstitial before = new Interstitial(PendingActionMode.RUN_BEFORE_AD, true);
        assertTrue(before.show());
        assertEquals(1, before.runs);
        // Calling both end callbacks after the action has already run checks that neither runs it
        // a second time.
        before.onAdFinished();
        before.onAdDismissed();
        assertEquals(1, before.runs);

        final Interstitial afterRequest = new Interstitial(PendingActionMode.RUN_AFTER_REQUEST, true);
        afterRequest.show();
        assertEquals(1, afterRequest.runs);
        afterRequest.onAdFinished();
        assertEquals(1, afterRequest.runs);

        final Interstitial onFinish = new Interstitial(PendingActionMode.RUN_ON_FINISH, true);
        onFinish.show();
        // RUN_ON_FINISH ignores a dismissal, runs on the first finish, and a repeated finish still
        // leaves the count at one.
        onFinish.onAdDismissed();
        assertEquals(0, onFinish.runs);
        onFinish.onAdFinished();
        onFinish.onAdFinished();
        assertEquals(1, onFinish.runs);

        final Interstitial onClose = new Interstitial(PendingActionMode.RUN_ON_CLOSE, true);
        onClose.show();
        assertEquals(0, onClose.runs);
        // RUN_ON_CLOSE runs on whichever end callback comes first; here the dismissal runs it and
        // the later finish adds nothing.
        onClose.onAdDismissed();
        onClose.onAdFinished();
        assertEquals(1, onClose.runs);

        // With no ad ready the action never waits, whatever the mode.
        final Interstitial noAd = new Interstitial(PendingActionMode.RUN_ON_FINISH, false);
        assertFalse(noAd.show());
        assertEquals(1, noAd.runs);
        noAd.onAdFinished();
        assertEquals(1, noAd.runs);
    }

    @Test
    public void theAudioReceiverClearsPlayingOnlyForAPausedBroadcast() {
        final InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // audioPlaying is static shared state, so it is set first to give the receiver something
        // to clear.
        InterstitialHelperBase.audioPlaying = true;
        // An intent with action "other" and the same extra leaves audioPlaying true, so the
        // receiver checks the action as well as the extra.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("other").putExtra("", "Paused"));
        assertTrue(InterstitialHelperBase.audioPlaying);

        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Paused"));
        assertFalse(InterstitialHelperBase.audioPlaying);
    }

    @Test
    public void glidePicksUpTheManifestModule() throws Exception {
        // Glide keeps its decode format in a private field, so reflection reads it;
        // PREFER_ARGB_8888 there shows Glide applied the module declared in the manifest.
        final Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(Glide.get(RuntimeEnvironment.getApplication())));
    }
}
