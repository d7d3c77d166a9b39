/*
 * Base class for the app's Robolectric tests: each test's @Before runs the Firebase and
 * androidx.startup providers by hand, and tests start MainActivity through launch(). launch()
 * records every activity so that stopHost can cancel its timers. stopHost then clears the static
 * singletons of Firebase, androidx.startup and WorkManager, and the MainWebViewUrl property, so
 * the next test starts afresh. posting() casts the WebView's shadow to PostingWebView, so that
 * shadow must be the one in use. waitFor and idle run the main looper while work on other threads
 * finishes.
 */
package com.pritevik.ludogirl2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays the device for the app: sets up the manifest's providers (Robolectric creates none),
 * launches activities through the manifest, and lets a WebView keep what is POSTed to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    protected Application app;
    /**
     * Every activity that launch() built in this test, kept so stopHost can cancel their timers.
     */
    private final List<MainActivity> launched = new ArrayList<>();

    /** A WebView that keeps the last URL and body handed to postUrl. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        public String postedUrl;
        public String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // Decoded in the platform's default charset, so tests compare the body as text.
            postedData = new String(postData);
        }
    }

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        // Done for each test because stopHost clears the instances these providers create.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(InitializationProvider.class);
    }

    @After
    public void stopHost() throws Exception {
        // A page's time-out timer would fire into a later test, as the app isn't closed.
        for (MainActivity activity : launched) {
            activity.timer.cancel();
            activity.TimerProgressBar.cancel();
        }
        // The libraries' singletons outlive a test; a new device starts without them.
        FirebaseApp.clearInstancesForTest();
        forget("com.google.firebase.messaging.FirebaseMessaging", "store");
        forget("com.google.firebase.messaging.TopicsStore", "topicsStoreWeakReference");
        forget("androidx.startup.AppInitializer", "sInstance");
        // Closes the current WorkManager's database before the static references to it are dropped
        // below; getInstance() is null when nothing in the test created one.
        if (WorkManagerImpl.getInstance() != null) WorkManagerImpl.getInstance().getWorkDatabase().close();
        // Both the delegate and the default instance are cleared, as either can be what
        // getInstance() returns.
        WorkManagerImpl.setDelegate(null);
        forget(WorkManagerImpl.class.getName(), "sDefaultInstance");
        // NotificationTest sets this property to its local server's address; clearing it keeps
        // that address out of later tests.
        System.clearProperty("MainWebViewUrl");
    }

    /**
     * Sets a static field to null by reflection, private or not; a missing class or field throws,
     * which fails the teardown.
     */
    private static void forget(String className, String staticField) throws Exception {
        Field field = Class.forName(className).getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** MainActivity as the launcher starts it. */
    protected MainActivity launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected MainActivity launch(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so all the activity does on
        // start has happened by the time this returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Dropping it means a test's getNextStartedActivity sees only what the test itself caused.
        shadowOf(activity).clearNextStartedActivities(); // the permission request
        launched.add(activity);
        return activity;
    }

    protected static PostingWebView posting(MainActivity activity) {
        return Shadow.extract(activity.webView);
    }

    protected static MainActivity.WebAppInterface page(MainActivity activity) {
        // Returns the object the app added under the JavaScript name AndroidInterface, so tests
        // can call it as the page's script would.
        return (MainActivity.WebAppInterface) shadowOf(activity.webView).getJavascriptInterface("AndroidInterface");
    }

    /** Waits up to 10 s for what other threads do, running the main thread meanwhile. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // 200 rounds with a 50 ms sleep make the 10 s. The condition is checked before each sleep,
        // so the loop returns at once when it already holds.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more so that a time-out fails the test instead of returning quietly.
        assertTrue(done.call());
    }

    /** Runs what the main thread has due, and what the app posts for a few milliseconds later. */
    protected static void idle() {
        // Ten 1 ms steps move the looper's clock 10 ms in all, running each task due by then;
        // anything posted further ahead stays queued.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }
}
