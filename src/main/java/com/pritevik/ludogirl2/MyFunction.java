/*
 * Shared helpers for the rest of the app: the site URL, a per-install id, device details sent to
 * the site, and event counters, most of them kept in the DefaultPrefs file. MyID, FirebaseToken
 * and count write with commit, so the value is on disk before the call returns. getUserDetails
 * reads back the token that FirebaseToken stored. JobFunction.JobService combines MyID,
 * getUserDetails and MainWebViewUrl into its POST.
 */
package com.pritevik.ludogirl2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import org.json.JSONObject;

import java.util.UUID;

public class MyFunction {

    /**
     * The site the app shows. The JVM system property "MainWebViewUrl" replaces the default, so
     * that runs here point at the site stand-in on this machine.
     */
    public static String MainWebViewUrl() {
        // The property is read on every call, so setting it before launch, as AppStart does, takes
        // effect at once.
        return System.getProperty("MainWebViewUrl", "https://ludogirl2.example.com/");
    }

    /** "Yes" while ads run in test mode, in a debug build. */
    public static String AdTest() {
        if (BuildConfig.DEBUG) return "Yes";
        return "No";
    }

    /** This install's id, made on first use and kept in DefaultPrefs. */
    public static String MyID(Context context) {
        SharedPreferences settings = context.getSharedPreferences("DefaultPrefs", Context.MODE_PRIVATE);
        String myid = settings.getString("MyID", "");
        // When nothing is stored yet, a random UUID is made and committed at once, so every later
        // call, and JobService's myid field, get the same value.
        if (myid.isEmpty()) {
            myid = UUID.randomUUID().toString();
            settings.edit().putString("MyID", myid).commit();
        }
        return myid;
    }

    /** The height the app gets (displaySizeH) and the whole screen's (displayRealSizeH), in pixels. */
    public static JSONObject getDisplay(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            jsonObject.put("displaySizeH", metrics.heightPixels);
            // getRealMetrics refills the same DisplayMetrics object, so displaySizeH must be read
            // before this call.
            display.getRealMetrics(metrics);
            jsonObject.put("displayRealSizeH", metrics.heightPixels);
        } catch (Exception e) {}
        return jsonObject;
    }

    /**
     * Gathers FirebaseToken (empty until a token is stored), the build's version code and the
     * Wi-Fi MAC into the object JobService both sends whole and picks apart. A failure at any step
     * skips the rest, so a missing Wi-Fi service leaves only FB_ID and VERSION_CODE.
     */
    public static JSONObject getUserDetails(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FB_ID", context.getSharedPreferences("DefaultPrefs", Context.MODE_PRIVATE).getString("FirebaseToken", ""));
            jsonObject.put("VERSION_CODE", BuildConfig.VERSION_CODE);
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            jsonObject.put("Mac", wifiManager.getConnectionInfo().getMacAddress());
        } catch (Exception e) {}
        return jsonObject;
    }

    /** The internet answers but the site doesn't. */
    public static void ErrorCount(Context context) {
        // count builds the keys ErrorCount and LastErrorTime from this name.
        count(context, "Error");
    }

    public static void showAdMobInterstitialAd(Context context) {
        // Counted as AdMobInterstitialAdCount, the value AdsTest checks after an interstitial
        // shows.
        count(context, "AdMobInterstitialAd");
    }

    public static void AdMobBannerAdOpened(Context context) {
        // Counted as AdMobBannerAdOpenedCount, which AdsTest checks after a click on the banner.
        count(context, "AdMobBannerAdOpened");
    }

    public static void FirebaseToken(Context context, String token) {
        // Overwrites any earlier token. commit writes synchronously, so the next getUserDetails
        // already sees it.
        SharedPreferences.Editor editor = context.getSharedPreferences("DefaultPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("FirebaseToken", token);
        editor.commit();
    }

    /** Counts an event as NAMECount and stores its time in epoch seconds as LastNAMETime. */
    private static void count(Context context, String name) {
        try {
            SharedPreferences settings = context.getSharedPreferences("DefaultPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // The old value defaults to 0, so the first event stores 1 and a second stores 2.
            editor.putInt(name + "Count", settings.getInt(name + "Count", 0) + 1);
            editor.putInt("Last" + name + "Time", (int) (System.currentTimeMillis() / 1000L));
            editor.commit();
        } catch (Exception e) {}
    }
}
