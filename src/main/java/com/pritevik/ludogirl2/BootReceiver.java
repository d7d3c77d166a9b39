/*
 * On receipt of its broadcast, re-registers both periodic jobs and records in the DefaultPrefs
 * store how many times this has happened and when it last did.
 */
package com.pritevik.ludogirl2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // An empty js makes scheduleJob skip its pending check, so both jobs are rebuilt even when
        // already queued. Each step has its own try, so one failure does not stop the rest.
        try{
            JobSchedule.scheduleJob(context,"");
        } catch (Exception e){}
        try{
            JobSchedule.scheduleJob2(context,"");
        } catch (Exception e){}
        try {
            SharedPreferences settings = context.getSharedPreferences("DefaultPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("BootReceiverCount", settings.getInt("BootReceiverCount", 0) + 1);
            // Stored as epoch seconds, which fit in an int until 2038.
            editor.putInt("LastBootReceiverTime", Integer.valueOf(String.valueOf(System.currentTimeMillis() / 1000L)));
            editor.commit();
        } catch (Exception e) {}
    }
}
