// Stand-in for Google Mobile Ads (play-services-ads), which is not served here: no ads are shown.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/** What the full-screen ads share: an asynchronous load, and a show that ends in the dismiss. */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void showNow() {
        // Reports shown, then dismissed, at once with nothing displayed; the library's ad stays up
        // until closed.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        });
    }

    protected static <T> void load(String adUnitId, T ad, Consumer<T> onLoaded, Consumer<LoadAdError> onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) onFailed.accept(new LoadAdError("No ad unit id"));
            else onLoaded.accept(ad);
        });
    }
}
