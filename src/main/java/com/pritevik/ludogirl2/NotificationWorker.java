/*
 * Builds and posts one notification from the JSON that JobFunction.JobService queued, on
 * JobFunction.CHANNEL_ID. doWork downloads the picture itself, since WorkManager runs it off the
 * main thread, and a failed download only drops the picture. After posting, the time goes into
 * NotifyPrefs as LastNotifyLoadTime.
 */
package com.pritevik.ludogirl2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the notification in the input "json": "title", "message", "image" (a picture's URL) and
 * "link", which the tap opens through NotificationActivity. JSON it can't read fails the work.
 */
public class NotificationWorker extends Worker {

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        try {
            // With no "json" input, getString gives null, the JSONObject constructor throws, and
            // the work fails.
            JSONObject json = new JSONObject(getInputData().getString("json"));
            // Epoch seconds serve as both the PendingIntent request code and the notification id.
            // Notifications posted in different seconds therefore stand side by side with their
            // own links, while two posted in the same second replace each other.
            int now = (int) (System.currentTimeMillis() / 1000L);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, JobFunction.CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(json.getString("title"))
                    .setContentText(json.optString("message"))
                    .setAutoCancel(true);

            String link = json.optString("link");
            if (!link.isEmpty()) {
                Intent intent = new Intent(context, NotificationActivity.class);
                intent.putExtra("NotificationOpen", link);
                // Needed because the activity is started from outside any activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_UPDATE_CURRENT puts this link into any matching pending intent with the
                // same request code.
                builder.setContentIntent(PendingIntent.getActivity(context, now, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }

            String image = json.optString("image");
            Bitmap picture = image.isEmpty() ? null : getBitmapfromUrl(image);
            if (picture != null) {
                builder.setLargeIcon(picture)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
            }

            NotificationManagerCompat.from(context).notify(now, builder.build());

            context.getSharedPreferences("NotifyPrefs", Context.MODE_PRIVATE).edit().putInt("LastNotifyLoadTime", now).commit();
            return Result.success();
        } catch (Exception e) {
            return Result.failure();
        }
    }

    // Returns null if the picture can't be fetched.
    private Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            // Covers bad URLs, timeouts and error answers, whose getInputStream throws.
            // decodeStream itself returns null for data that isn't an image.
            return null;
        }
    }
}
