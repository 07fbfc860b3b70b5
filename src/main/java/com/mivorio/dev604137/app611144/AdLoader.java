package com.mivorio.dev604137.app611144;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import adnetwork.BannerView;

/**
 * Puts the ad network's banners in the pages, holds the app's interstitial, and has the page in
 * front load its banner again once an interstitial is done.
 */
public final class AdLoader {

    private static WeakReference<MivorioActivity> currentPage = new WeakReference<>(null);
    private static InterstitialHelper interstitial;

    private AdLoader() {
    }

    /** Replaces what layout holds with a banner for placement. */
    public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
        layout.removeAllViews();
        layout.addView(new BannerView(activity, placement.name()));
    }

    public static InterstitialHelperBase getInterstitial(Context context) {
        if (interstitial == null) {
            interstitial = new InterstitialHelper(context.getApplicationContext());
        }
        return interstitial;
    }

    static void setCurrentPage(MivorioActivity page) {
        currentPage = new WeakReference<>(page);
    }

    static MivorioActivity getCurrentPage() {
        return currentPage.get();
    }

    static void onInterstitialDone() {
        MivorioActivity page = getCurrentPage();
        if (page != null) {
            page.onDelayedAdLoad();
        }
    }
}
