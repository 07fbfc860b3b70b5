/*
 * Base for interstitial ad helpers that run a caller's action at a point chosen by getState:
 * before showing, after showing, on first completion or when display completes. showAd stores the
 * action and runs it at once for BEFORE_SHOW, for AFTER_SHOW or when no ad is available; otherwise
 * it waits for completeAction or completeDisplay. runPendingAction clears the action after running
 * it, so one showAd call runs it at most once. Static fields hold audio state that
 * AudioServiceReceiver updates.
 */
package com.mivorio.dev604137.app611144;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
  static AudioItem pendingAudioItem;
  static boolean audioPending = false;
  static Context appContext = null;
  static AudioServiceReceiver audioReceiver;
  private Runnable pendingAction;
  boolean autoShow = true;

  private void runPendingAction()
  {
    if (this.pendingAction != null)
    {
      this.pendingAction.run();
      this.pendingAction = null;
    }
  }

  protected final void completeAction()
  {
    // Only ON_FIRST_COMPLETION runs the pending action here; the loader is told the interstitial
    // is done in every state.
    if (getState() == ActionTiming.ON_FIRST_COMPLETION)
      runPendingAction();
    AdLoader.onInterstitialDone();
  }

  protected final void completeDisplay()
  {
    // For ON_FIRST_COMPLETION, whichever of completeAction and completeDisplay is called first
    // runs the action, since it is cleared after running.
    if ((getState() == ActionTiming.ON_DISPLAY_COMPLETE) || (getState() == ActionTiming.ON_FIRST_COMPLETION))
      runPendingAction();
    AdLoader.onInterstitialDone();
  }

  protected abstract int getState();

  protected abstract boolean isAvailable();

  protected abstract boolean isLoaded();

  protected abstract boolean isLoading();

  protected abstract void load();

  protected void onAdClosed()
  {
  }

  /**
   * Returns isAvailable(). For example, with an ad available, AFTER_SHOW runs the action now and
   * returns true, while ON_DISPLAY_COMPLETE keeps it for completeDisplay.
   */
  public final boolean showAd(Runnable action)
  {
    this.pendingAction = action;
    if (getState() == ActionTiming.BEFORE_SHOW)
    {
      runPendingAction();
      AdLoader.onInterstitialDone();
    }
    boolean shown = isAvailable();
    if ((!shown) || (getState() == ActionTiming.AFTER_SHOW))
    {
      runPendingAction();
      AdLoader.onInterstitialDone();
    }
    return shown;
  }

  protected abstract boolean showInterstitial(Activity activity);

  /**
   * On a Paused status while audioPending is set, stores the broadcast's audio item and clears the
   * flag; the other statuses change nothing.
   */
  public static class AudioServiceReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      if ((intent != null) && ("".equals(intent.getAction())))
      {
        String status = intent.getStringExtra("");
        switch (AudioPlayer.Status.valueOf(status))
        {
        case Preparing:
        case Stopped:
        case Playing:
          break;
        case Paused:
          if (InterstitialHelperBase.audioPending)
          {
            InterstitialHelperBase.pendingAudioItem = intent.getParcelableExtra("");
            InterstitialHelperBase.audioPending = false;
            return;
          }
          break;
        default:
          return;
        }
      }
    }
  }
}
