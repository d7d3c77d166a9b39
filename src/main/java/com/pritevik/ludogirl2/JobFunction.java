/*
 * Sets up the notification channel, runs Firebase messaging requests and fetches the next
 * notification from the site. JobService posts the install's id and details from MyFunction to
 * MainWebViewUrl, reads the JSON answer and queues a NotificationWorker with it, and that worker
 * posts on CHANNEL_ID. On Android O and later, Notificaion must have created that channel before
 * the worker posts, because a notification whose channel doesn't exist isn't shown there.
 */
package com.pritevik.ludogirl2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JobFunction {

    /**
     * NotificationWorker's builder uses this same id, so both must name one channel.
     */
    public static final String CHANNEL_ID = "Notification";

    /** Makes the channel that NotificationWorker posts to. */
    public static void Notificaion(Context context) {
        // Channels exist only from Android O. Below that the call does nothing, and notifications
        // need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            // Calling this again with the same id doesn't make a second channel.
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * "subscribeToTopic" subscribes to the topic, or to the app's own topic (its package name) when
     * the topic is empty. "getInstanceId" asks for the token and stores it.
     */
    public static void Firebase(Context context, String function, String topic) {
        if (function.equals("subscribeToTopic")) {
            // An empty topic becomes the package name, com.pritevik.ludogirl2, which BridgeTest
            // looks for in the topic queue. Any other function name does nothing.
            if (topic.isEmpty()) topic = context.getPackageName();
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } else if (function.equals("getInstanceId")) {
            // The token arrives later, on the task's listener. Only a successful result is stored,
            // as FirebaseToken in DefaultPrefs, and getUserDetails reads it back as FB_ID.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) MyFunction.FirebaseToken(context, task.getResult());
            });
        }
    }

    /**
     * Loads the next notification: POSTs the start's fields with start=job to the site, and hands
     * its JSON answer to NotificationWorker as a push would be. Runs off the main thread.
     */
    public static void JobService(Context context) {
        try {
            JSONObject uJsonObject = MyFunction.getUserDetails(context);
            // Punctuation in the MAC becomes dashes, so aa:bb:cc gives aa-bb-cc. A missing key
            // gives an empty value, as for fb and v. The package name goes in without encoding.
            String postData =
                    "myid=" + Uri.encode(MyFunction.MyID(context)) + "&u=" + Uri.encode(uJsonObject.toString()) + "&fb=" + Uri.encode(uJsonObject.optString("FB_ID")) + "&v=" + Uri.encode(uJsonObject.optString("VERSION_CODE")) + "&mac=" + Uri.encode((uJsonObject.optString("Mac").replaceAll("[^A-Za-z0-9]", "-"))) + "&package=" + context.getPackageName() + "&start=job";

            // The connection blocks, so this can't run on the main thread; MyJobService calls it
            // from its own thread.
            HttpURLConnection connection = (HttpURLConnection) new URL(MyFunction.MainWebViewUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream output = connection.getOutputStream()) {
                output.write(postData.getBytes());
            }
            // Any answer other than 200 ends here with no work queued. So does any exception,
            // which the catch below swallows.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return;

            StringBuilder json = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) json.append(line);
            }

            Data data = new Data.Builder().putString("json", json.toString()).build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                    .setInputData(data)
                    .build();
            // Only queues the request. WorkManager runs the worker later, and the worker also
            // downloads the picture.
            WorkManager.getInstance(context).enqueue(request);
        } catch (Exception e) {}
    }
}
