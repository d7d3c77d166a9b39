/*
 * Hourly job service that works off the main thread and only when a network is active. It calls
 * JobFunction.JobService once enough time has passed since the NotifyPrefs timestamp
 * LastNotifyLoadTime. Because it reports completion itself, the system keeps the job alive until
 * the worker thread ends.
 */
package com.pritevik.ludogirl2;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MyJobService2 extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Check if network is available
                    if (isNetworkAvailable()) {

                        try {
                            Thread.sleep(1000*5);
                        }
                        catch (Exception e) {}

                        SharedPreferences notifyPrefs = getApplicationContext().getSharedPreferences("NotifyPrefs", Context.MODE_PRIVATE);

                        // Get last load time
                        int LastNotifyLoadTime = notifyPrefs.getInt("LastNotifyLoadTime", 0);

                        // Values at or below 100000 count as never loaded, so nothing runs until a
                        // real epoch-seconds timestamp has been stored.
                        if(LastNotifyLoadTime > 100000){
                            int CurrentTime = Integer.valueOf(String.valueOf(System.currentTimeMillis() / 1000L));
                            int diffTime = CurrentTime - LastNotifyLoadTime;

                            int DefaultAdsLoadInterval = 12000;

                            // 12000 s is 3 h 20 min. A stored 1,700,000,000 with a current time of
                            // 1,700,013,000 gives a difference of 13000 and triggers the load.
                            if(diffTime > DefaultAdsLoadInterval) {
                                JobFunction.JobService(getApplicationContext());
                            }
                        }
                    }
                    // Reached on every path, including when there is no network. Passing false
                    // requests no retry, and the periodic schedule still fires next time.
                    jobFinished(params, false);

                }
            }).start();
        } catch (Exception e) {}

        return true; // Job is running asynchronously
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        jobFinished(params, false);
        return true;
    }

    private boolean isNetworkAvailable() {
        boolean NetworkAvailable = false;
        try {

            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                NetworkAvailable = true;
            } else {
                NetworkAvailable = false;
            }
        } catch (Exception e) {
            NetworkAvailable = false;
        }
        return NetworkAvailable;
    }
}
