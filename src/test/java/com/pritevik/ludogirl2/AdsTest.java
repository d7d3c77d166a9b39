/*
 * Robolectric tests of the page's ad calls through the AndroidInterface bridge. Each test launches
 * MainActivity and calls a WebAppInterface method as the page's script would. idle then runs the
 * main looper so posted UI work happens. The test checks views, the DefaultPrefs counters written
 * by MyFunction, and what was opened or loaded. Host supplies launch, page, idle, waitFor and app.
 * Unity results are checked only after unityReady moves the clock past the SDK's start-up time.
 */
package com.pritevik.ludogirl2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AdsTest extends Host {

    private SharedPreferences prefs() {
        // The file MyFunction's counters write to; mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("DefaultPrefs", 0);
    }

    /**
     * Loads a banner of the given size string and reads the size of the AdView that is the first
     * child of the adView frame.
     */
    private static AdSize bannerSize(MainActivity activity, String size) {
        page(activity).AdmobBannerAd("", "", "adload", size, "");
        idle();
        return ((AdView) ((FrameLayout) activity.findViewById(R.id.adView)).getChildAt(0)).getAdSize();
    }

    private static void unityReady() {
        // Moves the paused main looper's clock on by UnityAds.INITIALIZE_MILLIS, so tasks delayed
        // by that much run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UnityAds.INITIALIZE_MILLIS));
    }

    @Test
    public void admobBannerLoadsShowsAndCountsItsOpening() {
        MainActivity activity = launch();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.adViewBorder.getLayoutParams();

        // alignTop&marginAdWebView places the banner at the top, so ALIGN_PARENT_BOTTOM is cleared
        // to 0. The later alignBottom call sets it back to TRUE.
        page(activity).AdmobBannerAd("", "", "adload", "BANNER", "alignTop&marginAdWebView");
        idle();
        assertEquals(View.VISIBLE, activity.adViewBorder.getVisibility());
        assertEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        ((FrameLayout) activity.findViewById(R.id.adView)).getChildAt(0).performClick();
        assertEquals(1, prefs().getInt("AdMobBannerAdOpenedCount", 0));

        page(activity).AdmobBannerAd("", "gone", "", "BANNER", "alignBottom");
        idle();
        assertEquals(View.GONE, activity.adViewBorder.getVisibility());
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
    }

    @Test
    public void admobBannerSizeForms() {
        MainActivity activity = launch();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen width in dp is pixels over density, so 1080 px at 3.0 gives 360.
        int width = (int) (metrics.widthPixels / metrics.density);

        assertEquals(728, bannerSize(activity, "LEADERBOARD").getWidth());
        AdSize size = bannerSize(activity, "300.250");
        // Width and height are packed into one number so one assert checks both: 300 by 250 gives
        // 300250.
        assertEquals(300 * 1000 + 250, size.getWidth() * 1000 + size.getHeight());
        size = bannerSize(activity, "0.5percentAdSize");
        // 0.5percentAdSize gives the full dp width and half of it as height, so 360 dp gives 360
        // by 180.
        assertEquals(width * 1000 + width / 2, size.getWidth() * 1000 + size.getHeight());
        // 300.x doesn't parse and must give a size equal to the 0.5percentAdSize one.
        assertEquals(size, bannerSize(activity, "300.x"));
        // An empty size gives the anchored adaptive banner for the full dp width. Only heights are
        // compared.
        assertEquals(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, width).getHeight(),
                bannerSize(activity, "").getHeight());
    }

    @Test
    public void admobInterstitialShowsIsCountedAndOpensTheAdUrlAfterClose() {
        MainActivity activity = launch();

        // webviewurl makes the ad URL load in the app's own WebView once the ad closes, and the
        // progress bar is hidden again afterwards.
        page(activity).AdmobInterstitialAndRewardedAd("", "", "new", 10000, 2, "", "https://ad.example.com/", "webviewurl", "", "", "", "Interstitial");
        idle();

        assertEquals(1, prefs().getInt("AdMobInterstitialAdCount", 0));
        assertEquals("https://ad.example.com/", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
    }

    @Test
    public void afterAnAdTheAdUrlOpensAsItsTypeSays() {
        MainActivity activity = launch();

        page(activity).AdmobInterstitialAndRewardedAd("", "", "new", 10000, 2, "", "https://ad.example.com/r", "chrome", "", "", "", "Rewarded");
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.chrome", intent.getPackage());
        assertEquals("https://ad.example.com/r", intent.getDataString());
        // A rewarded ad leaves AdMobInterstitialAdCount alone. The rewarded interstitial below
        // raises it, so it reads 1 afterwards.
        assertEquals(0, prefs().getInt("AdMobInterstitialAdCount", 0));

        page(activity).AdmobInterstitialAndRewardedAd("", "", "new", 10000, 2, "", "https://ad.example.com/ri", "chromeorbrowser", "", "", "", "RewardedInterstitial");
        idle();
        assertEquals("https://ad.example.com/ri", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, prefs().getInt("AdMobInterstitialAdCount", 0));

        // From here, starting an activity that no installed app handles throws, as for missing
        // Chrome, and the app shows its toast.
        shadowOf(app).checkActivities(true);
        page(activity).AdmobInterstitialAndRewardedAd("", "", "new", 10000, 2, "", "https://ad.example.com/r", "chrome", "", "", "", "Rewarded");
        idle();
        assertEquals("Error: Chrome browser is not installed on your device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPreloadedInterstitialWaitsForShowonlypreload() {
        MainActivity activity = launch();

        // With 0 in the fourth argument, "new" only loads the ad. Nothing is shown or counted
        // until the showonlypreload call below.
        page(activity).AdmobInterstitialAndRewardedAd("", "", "new", 0, 2, "", "", "", "", "", "", "Interstitial");
        idle();
        assertEquals(0, prefs().getInt("AdMobInterstitialAdCount", 0));

        page(activity).AdmobInterstitialAndRewardedAd("", "showonlypreload", "", 10000, 2, "", "", "", "", "", "", "Interstitial");
        idle();
        assertEquals(1, prefs().getInt("AdMobInterstitialAdCount", 0));
    }

    @Test
    public void thePageStaysHiddenForTheAdsMillis() throws Exception {
        MainActivity activity = launch();
        // Drives the WebViewClient by hand through start, the page's pageload call and commit, so
        // the page counts as loaded before the ad call.
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, MyFunction.MainWebViewUrl(), null);
        page(activity).pageload("Yes");
        idle();
        shadowOf(activity.webView).getWebViewClient().onPageCommitVisible(activity.webView, MyFunction.MainWebViewUrl());

        // Type None shows no ad but still hides the WebView for 200. waitFor then waits until it's
        // visible again.
        page(activity).AdmobInterstitialAndRewardedAd("", "", "", 200, 2, "", "", "", "", "", "", "None");
        idle();
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        waitFor(() -> activity.webView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void unityBannerWaitsUntilUnityAdsIsReady() {
        MainActivity activity = launch();
        RelativeLayout holder = activity.findViewById(R.id.UnityAdsBottomBanner);

        page(activity).UnityBannerAd("", "", "adload", "300.50", "");
        idle();
        // The banner isn't added before Unity Ads is ready, so the holder stays empty.
        assertEquals(0, holder.getChildCount());

        unityReady();
        assertEquals(300, ((BannerView) holder.getChildAt(0)).getSize().getWidth());
        assertEquals(View.VISIBLE, holder.getVisibility());
    }

    @Test
    public void unityFullScreenAdWaitsUntilReadyThenTheAdUrlOpens() {
        MainActivity activity = launch();

        page(activity).UnityInterstitialAndRewardedAd("", "", "new", 0, 2, "", "https://ad.example.com/u", "webviewurl", "", "", "", "Rewarded");
        idle();
        // While Unity isn't ready the progress bar shows and the ad URL hasn't loaded. Both change
        // once the ad has run.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(null, shadowOf(activity.webView).getLastLoadedUrl());

        unityReady();
        assertEquals("https://ad.example.com/u", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
    }
}
