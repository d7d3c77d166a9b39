/*
 * Acts as a trampoline: takes the NotificationOpen link from the launching intent and relaunches
 * MainActivity with that link, as the root of a fresh task.
 */
package com.pritevik.ludogirl2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Log.d("SBD: NotificationOpen0", "yes");
        Intent intent = getIntent();
        // Without an intent or a link it returns early, and MainActivity is not started.
        if (intent == null) {
            return;
        }

        String NotificationLink = intent.getStringExtra("NotificationOpen");
        if (NotificationLink == null) {
            return;
        }

        Log.d("SBD: NotificationOpen1", NotificationLink);

        Intent _intent = new Intent(NotificationActivity.this, MainActivity.class);
        _intent.putExtra("NotificationOpen", NotificationLink);
        //start new intent
        _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(_intent);
        finish();
    }
}
