// Stand-in for the Unity Ads SDK (3.x API), which is not served here: no ads are shown.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stand-in game has Unity's default placements. Initialization takes a moment; then each of
 * them is reported ready, and a shown ad plays through to its finish.
 */
public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    public static final List<String> PLACEMENTS = Arrays.asList("Interstitial_Android", "Rewarded_Android", "Banner_Android");
    public static final long INITIALIZE_MILLIS = 2000;

    private static final Set<String> ready = new HashSet<>();
    private static IUnityAdsListener listener;

    public static void initialize(String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        // In this stub, readiness comes only after a fixed delay, with no network call, and every
        // listed placement becomes ready at once.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (gameId == null || gameId.trim().isEmpty()) {
                listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "No game id");
                return;
            }
            for (String placementId : PLACEMENTS) {
                ready.add(placementId);
                listener.onUnityAdsReady(placementId);
            }
        }, INITIALIZE_MILLIS);
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isReady(placementId)) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement not ready: " + placementId);
                return;
            }
            listener.onUnityAdsStart(placementId);
            // Start is followed at once by COMPLETED, so in this stub no ad plays and a finish is
            // never SKIPPED or ERROR, unlike the real SDK.
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
