/*
 * On its broadcast, makes sure both periodic jobs are queued, then counts these events and stores
 * the time of the latest one in DefaultPrefs.
 */
package com.pritevik.ludogirl2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PowerConnected extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try{
            // A non-empty js keeps the schedule of any job that is already pending, so only
            // missing jobs are created. The boot path, by contrast, always replaces them.
            JobSchedule.scheduleJob(context,"yes");
        } catch (Exception e){}
        try{
            JobSchedule.scheduleJob2(context,"yes");
        } catch (Exception e){}
        try {
            SharedPreferences settings = context.getSharedPreferences("DefaultPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("PowerConnectedCount", settings.getInt("PowerConnectedCount", 0) + 1);
            editor.putInt("LastPowerConnectedTime", Integer.valueOf(String.valueOf(System.currentTimeMillis() / 1000L)));
            editor.commit();
        } catch (Exception e) {}
    }


}
