/*
 * Handles Firebase Cloud Messaging callbacks. A non-empty data payload is converted to a JSON
 * string and handed to NotificationWorker as a one-time WorkManager job. Each new registration
 * token is passed to MyFunction.FirebaseToken.
 */
package com.pritevik.ludogirl2;

import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("SBD: onMessageReceived", "Message data payload: " + remoteMessage.getData());

            try {

                Map<String, String> map = remoteMessage.getData();

                // The whole map becomes one string under the key "json", so {title=Hi} becomes
                // {"title":"Hi"}. Any exception while building or enqueueing silently drops the
                // message.
                Data.Builder data = new Data.Builder()
                        .putString("json", new JSONObject(map).toString());
                scheduleJob(data.build());
            }
            catch (Exception e) {}
        }
    }
    @Override
    public void onNewToken(String token) {
        // A failure while handling the token is swallowed, so the remaining call still runs.
        try {
            MyFunction.FirebaseToken(getApplicationContext(), token);
        }
        catch (Exception e) {}
        sendRegistrationToServer(token);
    }

    private void handleNow() {
    }

    private void sendRegistrationToServer(String token) {
    }

    private void scheduleJob(Data data) {

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                .setInputData(data)
                .build();
        WorkManager.getInstance(getApplicationContext()).beginWith(request).enqueue();
    }

}
