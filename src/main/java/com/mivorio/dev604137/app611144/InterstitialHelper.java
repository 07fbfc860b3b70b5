package com.mivorio.dev604137.app611144;

import android.app.Activity;
import android.content.Context;

import adnetwork.InterstitialAd;

/**
 * The app's interstitial over the ad network's InterstitialAd. An ad that has loaded is shown over
 * the page in front; when none has, the next one is loaded.
 */
final class InterstitialHelper extends InterstitialHelperBase implements InterstitialAd.Listener {

    /** The ActionTiming at which showAd runs its action. */
    int timing = ActionTiming.ON_DISPLAY_COMPLETE;
    private final InterstitialAd ad;

    InterstitialHelper(Context context) {
        ad = new InterstitialAd(context, this);
    }

    @Override
    protected int getState() {
        return timing;
    }

    @Override
    protected boolean isAvailable() {
        if (autoShow && isLoaded() && showInterstitial(AdLoader.getCurrentPage())) {
            return true;
        }
        if (!isLoaded() && !isLoading()) {
            load();
        }
        return false;
    }

    @Override
    protected boolean isLoaded() {
        return ad.isLoaded();
    }

    @Override
    protected boolean isLoading() {
        return ad.isLoading();
    }

    @Override
    protected void load() {
        ad.load();
    }

    @Override
    protected boolean showInterstitial(Activity activity) {
        return ad.show(activity);
    }

    @Override
    public void onAdClicked() {
        completeAction();
    }

    @Override
    public void onAdClosed() {
        completeDisplay();
    }
}
