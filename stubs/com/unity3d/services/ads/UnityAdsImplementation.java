// Stand-in for the Unity Ads SDK (3.x API), which is not served here: no ads are shown.
package com.unity3d.services.ads;

import android.content.Context;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdsImplementation {
    public static void initialize(Context context, String gameId, IUnityAdsListener listener, boolean testMode) {
        // In this stub, context and testMode are ignored.
        UnityAds.initialize(gameId, listener);
    }
}
