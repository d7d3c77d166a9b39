/*
 * Robolectric tests of the bridge methods other than ads. Each test calls WebAppInterface
 * directly, idles the main looper, then reads the result from Robolectric's shadows: the next
 * started activity or service, the latest toast, view backgrounds, the MediaPlayer in
 * MainActivity's player field, or the Firebase topic queue. Apps reached by package are checked
 * only by the intent's package, since nothing is installed to receive them. checkActivities(true)
 * makes such launches fail.
 */
package com.pritevik.ludogirl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** What the page asks of the app through AndroidInterface, besides ads. */
public class BridgeTest extends Host {

    private Intent started(MainActivity activity) {
        // Runs pending main-looper tasks first so the bridge's work has started its activity.
        // getNextStartedActivity removes the intent it returns, so each call sees the next one.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void otherAppsOpenInTheirOwnPackage() {
        MainActivity activity = launch();
        MainActivity.WebAppInterface page = page(activity);

        page.messanger("Play with me", "", "", "", "");
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // Messenger is reached by its package with ACTION_SEND and the text as EXTRA_TEXT.
        // Facebook below works the same way.
        assertEquals("com.facebook.orca", intent.getPackage());
        assertEquals("Play with me", intent.getStringExtra(Intent.EXTRA_TEXT));
        page.facebook("Play with me", "", "", "", "");
        assertEquals("com.facebook.katana", started(activity).getPackage());
        page.chrome("https://site.example.com/", "", "", "", "");
        assertEquals("com.android.chrome", started(activity).getPackage());
        page.youtube("https://youtube.example.com/v", "", "", "", "");
        intent = started(activity);
        assertEquals("com.google.android.youtube", intent.getPackage());
        assertEquals("https://youtube.example.com/v", intent.getDataString());
        page.browser("https://site.example.com/", "", "", "", "");
        intent = started(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // browser leaves the package unset, so the system picks any app for the URL.
        assertNull(intent.getPackage());
    }

    @Test
    public void aMissingAppGivesAToastOrTheBrowser() {
        MainActivity activity = launch();
        MainActivity.WebAppInterface page = page(activity);
        // From here, an activity that no installed app handles throws on start, and the bridge
        // turns that into the toasts below.
        shadowOf(app).checkActivities(true);

        page.messanger("Play with me", "", "", "", "");
        idle();
        assertEquals("Error: Messenger app is not installed on your device.", ShadowToast.getTextOfLatestToast());
        page.chrome("https://site.example.com/", "", "", "", "");
        idle();
        assertEquals("Error: Chrome browser is not installed on your device.", ShadowToast.getTextOfLatestToast());
        page.playstore("mypackage", "", "market", "", "");
        idle();
        assertEquals("Error: Play Store isn't starting.", ShadowToast.getTextOfLatestToast());

        // Registers an activity that takes https VIEW intents, so chrome's "browser" option has an
        // app to fall back to once Chrome is missing.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        page.chrome("https://site.example.com/", "browser", "", "", "");
        Intent intent = started(activity);
        assertNull(intent.getPackage());
        assertEquals("https://site.example.com/", intent.getDataString());
    }

    @Test
    public void playstoreBuildsTheStoreLink() {
        MainActivity activity = launch();
        MainActivity.WebAppInterface page = page(activity);

        page.playstore("mypackage", "", "market", "", "");
        Intent intent = started(activity);
        // "mypackage" is replaced by the app's own package name. market builds the market: scheme
        // link and targets the Play Store app.
        assertEquals("market://details?id=com.pritevik.ludogirl2", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
        page.playstore("org.example.game", "", "play", "", "");
        // play gives the web store link for the package exactly as given.
        assertEquals("https://play.google.com/store/apps/details?id=org.example.game", started(activity).getDataString());
        // nosetpackage uses the third argument as the link itself, with no package, so any handler
        // may open it.
        page.playstore("", "nosetpackage", "https://store.example.com/app", "", "");
        intent = started(activity);
        assertEquals("https://store.example.com/app", intent.getDataString());
        assertNull(intent.getPackage());
    }

    @Test
    public void playsoundPlaysLoopsAndStops() {
        MainActivity activity = launch();
        String sound = "http://127.0.0.1:9/sound.mp3";
        // addMediaInfo makes ShadowMediaPlayer treat the address as 1000 ms of media that prepares
        // with no delay, so nothing goes over the network.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));

        page(activity).playsound(sound, "loop", "", "", "");
        idle();
        // player is private, so reflection reads it. stopall sets it to null.
        MediaPlayer player = ReflectionHelpers.getField(activity, "player");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        page(activity).playsound("", "", "stopall", "", "");
        idle();
        assertNull(ReflectionHelpers.getField(activity, "player"));
    }

    @Test
    public void setBackgroundColoursEachTarget() {
        MainActivity activity = launch();
        String[] targets = {"mainActivity", "progressBar", "adViewBorder", "mAdView", "UnityAdsBottomBannerView"};
        View[] views = {activity.mainActivity, activity.progressBar, activity.adViewBorder,
                activity.findViewById(R.id.adView), activity.findViewById(R.id.UnityAdsBottomBanner)};

        for (int i = 0; i < targets.length; i++) {
            page(activity).setBackground(targets[i], "#336699", "", "", "");
            assertEquals(Color.parseColor("#336699"), ((ColorDrawable) views[i].getBackground()).getColor());
            page(activity).setBackground(targets[i], "not a colour", "", "", "");
            // An unparsable colour leaves the earlier colour in place.
            assertEquals(Color.parseColor("#336699"), ((ColorDrawable) views[i].getBackground()).getColor());
            page(activity).setBackground(targets[i], "transparent", "", "", "");
            assertEquals(Color.TRANSPARENT, ((ColorDrawable) views[i].getBackground()).getColor());
        }
        // The WebView is checked on its own because its colour is read from the shadow, not from a
        // ColorDrawable.
        page(activity).setBackground("webView", "#336699", "", "", "");
        assertEquals(Color.parseColor("#336699"), shadowOf(activity.webView).getBackgroundColor());
    }

    @Test
    public void toastsAndTheAndroidVersion() {
        MainActivity.WebAppInterface page = page(launch());

        page.showToast("Well played", "SHORT");
        assertEquals("Well played", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        page.showToast("Well played", "LONG");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // Toasty shows the text whatever the type, even an unknown one; the third argument picks
        // the length.
        page.Toasty("You won", "success", "short", "no", "");
        assertEquals("You won", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        page.Toasty("Try again", "unknown", "long", "yes", "");
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // getAndroidVersion returns the SDK level Robolectric runs at, and showAndroidVersion
        // toasts whatever text it is given.
        assertEquals(Build.VERSION.SDK_INT, page.getAndroidVersion());
        page.showAndroidVersion("15");
        assertEquals("15", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewPlayStoreAsksThePlayStoreForTheReviewFlow() throws Exception {
        MainActivity activity = launch();

        page(activity).reviewPlayStore("", "", "", "", "");

        // The bind happens later, so the test polls with waitFor instead of one idle.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE", bound.getAction());
        assertEquals("com.android.vending", bound.getPackage());
        // resolveActivity finding the wrapper activity shows that the app's manifest declares it.
        assertNotNull(app.getPackageManager().resolveActivity(new Intent().setComponent(
                new ComponentName(app, "com.google.android.play.core.common.PlayCoreDialogWrapperActivity")), 0));
    }

    @Test
    public void firebaseSubscribesTheAppAndThePagesTopics() throws Exception {
        MainActivity activity = launch();

        // One call carries two actions: subscribing to "news" and asking for the token. The app's
        // own package topic is subscribed too.
        page(activity).Firebase("subscribeToTopic", "news", "getInstanceId", "", "");

        // Firebase Messaging queues topic operations in its preferences, with subscriptions as
        // S!topic entries. The test reads that queue because no server confirms the subscription.
        waitFor(() -> app.getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").contains("S!news"));
        assertTrue(app.getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").contains("S!com.pritevik.ludogirl2"));
    }
}
