// Stand-in for an ad network's interstitial, which cannot be had here: load() readies a
// placeholder on the main thread's next turn, and show() puts it up as a dialog labelled as an ad.
// Its button stands for a click on the ad; closing the dialog ends the display.
package adnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public interface Listener {
        void onAdClicked();

        void onAdClosed();
    }

    private final Listener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context, Listener listener) {
        this.listener = listener;
    }

    public void load() {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            loaded = true;
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Puts the loaded ad up over activity; false when none is loaded. */
    public boolean show(Activity activity) {
        if (!loaded || activity == null) {
            return false;
        }
        loaded = false;
        new AlertDialog.Builder(activity)
                .setMessage("Advertisement")
                .setPositiveButton("Open ad", (dialog, which) -> listener.onAdClicked())
                .setOnDismissListener(dialog -> listener.onAdClosed())
                .show();
        return true;
    }
}
