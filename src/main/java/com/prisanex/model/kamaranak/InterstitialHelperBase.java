package com.prisanex.model.kamaranak;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
  
  boolean adsEnabled = true;
  
  static AudioItem currentAudio;
  static boolean audioPlaying;
  static AudioServiceReceiver audioReceiver;
  static Context context;
  
  private Runnable pendingAction;
  
  public static class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        if ("".equals(intent.getAction())) {
          String action = intent.getStringExtra("");

          // valueOf throws if the extra is missing or names no State constant.
          switch (AudioPlayback.State.valueOf(action)) {
            case Paused:
              // The paused item is recorded only while audio is flagged as playing, and the flag
              // is then cleared.
              if (InterstitialHelperBase.audioPlaying) {
                InterstitialHelperBase.currentAudio = (AudioItem) intent.getParcelableExtra("");
                InterstitialHelperBase.audioPlaying = false;
              }
              break;
            default:
              break;
          }
        }
      }
    }
  }
  
  // Stores an action and runs it at the point selected by getAdState(). Returns the result of
  // isAdReady().
  public final boolean showAd(Runnable action) {
    // If the ad is not ready, the action runs right away in every mode, so it is never lost. With
    // RUN_BEFORE_AD, afterInterstitial can run twice, because the second runPendingAction finds
    // the action already consumed.
    pendingAction = action;

    if (getAdState() == PendingActionMode.RUN_BEFORE_AD) {
      // Run the task immediately.
      runPendingAction();
      
      AdHelper.afterInterstitial();
    }
    
    boolean isAdReady = isAdReady();
    if (!isAdReady || (getAdState() == PendingActionMode.RUN_AFTER_REQUEST)) {
      runPendingAction();
      AdHelper.afterInterstitial();
    }
    
    return isAdReady;
  }
  
  
  protected void onAdClosed() {
    // Does nothing by default.
  }
  
  /**
   * The action runs here only in the two modes that wait for the ad. In the other modes it has
   * already run.
   */
  protected final void onAdFinished() {
    // Run the pending action after the ad is finished.
    if ((getAdState() == PendingActionMode.RUN_ON_FINISH) ||
        (getAdState() == PendingActionMode.RUN_ON_CLOSE)) {
      runPendingAction();
    }
    
    AdHelper.afterInterstitial();
  }

  // Called after the ad is dismissed through some non-finished state.
  protected final void onAdDismissed() {
    if (getAdState() == PendingActionMode.RUN_ON_CLOSE) {
      runPendingAction();
    }
    
    AdHelper.afterInterstitial();
  }  
  
  /**
   * Clearing before the run means each stored action runs at most once across showAd and the ad
   * callbacks, and an action that the run itself stores through showAd is kept.
   */
  private void runPendingAction() {
    final Runnable action = pendingAction;
    pendingAction = null;
    if (action != null) {
      action.run();
    }
  }
  
  // -------------------------------------------------------------------------------------------
  // Functions that must be implemented by subclasses

  // Gets when the pending action should be run.
  protected abstract int getAdState();
  
  protected abstract boolean canShowAd(Activity activity);
  
  protected abstract boolean isAdReady();
  
  protected abstract boolean isAdLoaded();
  
  protected abstract void loadAd();
  
  
}
