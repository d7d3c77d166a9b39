// Stand-in for Google Mobile Ads (play-services-ads), which is not served here: no ads are shown.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdClosed() {}

    public void onAdOpened() {}

    public void onAdFailedToLoad(LoadAdError adError) {}
}
