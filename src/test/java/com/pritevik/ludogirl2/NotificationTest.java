/*
 * Tests the paths that end in a posted notification: a push broadcast through the bound
 * MyFirebaseMessagingService, and NotificationWorker run by WorkManager. It also covers the two
 * periodic job services that fetch from a local HTTP server started by SiteStandIn, whose address
 * replaces the site's through the MainWebViewUrl property. Results are read from Robolectric's
 * NotificationManager and from the intent saved behind a notification's tap. Work runs on other
 * threads, so each test waits with waitFor, and stopSite shuts the server after every test.
 */
package com.pritevik.ludogirl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import site.SiteStandIn;

/** Push messages, the periodic jobs that load notifications from the site, and the Firebase job. */
public class NotificationTest extends Host {

    /**
     * The current test's local server; it is null when the test started none.
     */
    private HttpServer site;

    @After
    public void stopSite() {
        // stop(0) closes at once, without waiting for open exchanges.
        if (site != null) site.stop(0);
    }

    private String startSite() throws Exception {
        site = SiteStandIn.start(0);
        // Set before any job runs, so the app's site address points at this server.
        System.setProperty("MainWebViewUrl", SiteStandIn.address(site));
        return SiteStandIn.address(site);
    }

    private int posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).size();
    }

    private Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    private static Intent tap(Notification notification) {
        // The Intent saved inside the PendingIntent shows what a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static <T extends JobService> T finishedJob(Class<T> jobClass) throws Exception {
        T job = Robolectric.buildService(jobClass).create().get();
        // Called with null parameters; the test then waits until the service calls jobFinished,
        // which Robolectric records.
        job.onStartJob(null);
        waitFor(() -> shadowOf(job).getIsJobFinished());
        return job;
    }

    @Test
    public void aDataMessageEndsInANotificationWhoseTapOpensItsLink() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Makes binding to the service return this instance's binder, so the broadcast below
        // reaches this object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyFirebaseMessagingService.class),
                service.onBind(new Intent("com.google.firebase.MESSAGING_EVENT")));

        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "New level")
                .putExtra("message", "Play now").putExtra("link", "https://site.example.com/level"), null);

        // Waits until LastNotifyLoadTime is written as a time in seconds, which is far above
        // 100000.
        waitFor(() -> app.getSharedPreferences("NotifyPrefs", 0).getInt("LastNotifyLoadTime", 0) > 100000);
        assertEquals(1, posted());
        assertEquals("New level", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play now", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationActivity.class.getName(), tap(notification()).getComponent().getClassName());
        assertEquals("https://site.example.com/level", tap(notification()).getStringExtra("NotificationOpen"));
    }

    @Test
    public void aMessageWithoutDataOrJsonThatCantBeReadPostsNothing() throws Exception {
        // A message with no data starts no NotificationWorker.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app@fcm.example.com").build());
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(NotificationWorker.class.getName()).get().isEmpty());

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                .setInputData(new Data.Builder().putString("json", "{\"title\":").build()).build();
        WorkManager.getInstance(app).enqueue(request);
        waitFor(() -> WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.FAILED);
        assertEquals(0, posted());
    }

    @Test
    public void job1LoadsTheNextNotificationFromTheSite() throws Exception {
        String address = startSite();

        finishedJob(MyJobService.class);

        waitFor(() -> posted() == 1);
        assertEquals("com.pritevik.ludogirl2", notification().extras.getString(Notification.EXTRA_TITLE));
        // Job 1's notification is titled with the package name, and its tap opens the site's
        // address with ?notification= and the app's id.
        assertEquals(address + "?notification=" + MyFunction.MyID(app), tap(notification()).getStringExtra("NotificationOpen"));
    }

    @Test
    public void job2LoadsOnlyOnceTheLastNotificationIsOlderThan12000Seconds() throws Exception {
        startSite();
        SharedPreferences notifyPrefs = app.getSharedPreferences("NotifyPrefs", 0);
        // Seconds, matching the values kept in LastNotifyLoadTime.
        int now = (int) (System.currentTimeMillis() / 1000L);

        // Neither this run, with no stored time, nor the next, 11000 s after the last load, posts
        // anything.
        finishedJob(MyJobService2.class);
        notifyPrefs.edit().putInt("LastNotifyLoadTime", now - 11000).commit();
        finishedJob(MyJobService2.class);
        // The half second gives a load that wrongly started the time to post before the zero count
        // is checked.
        Thread.sleep(500);
        idle();
        assertEquals(0, posted());

        // 12100 s ago is past the 12000 s limit, so this run loads and stores the current time.
        notifyPrefs.edit().putInt("LastNotifyLoadTime", now - 12100).commit();
        finishedJob(MyJobService2.class);
        waitFor(() -> notifyPrefs.getInt("LastNotifyLoadTime", 0) >= now);
        assertEquals(1, posted());
    }

    @Test
    public void theFirebaseJobIsScheduledAndSubscribesTheAppsTopic() throws Exception {
        JobSchedule.scheduleJobFirebase(app, "");
        assertEquals(JobServiceFirebase.class.getName(),
                app.getSystemService(JobScheduler.class).getPendingJob(129).getService().getClassName());

        // false means the job leaves no work running after onStartJob.
        assertFalse(Robolectric.buildService(JobServiceFirebase.class).create().get().onStartJob(null));

        // Waits for the subscription to the package-named topic to appear among Firebase's queued
        // topic operations.
        waitFor(() -> app.getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").contains("S!com.pritevik.ludogirl2"));
    }
}
