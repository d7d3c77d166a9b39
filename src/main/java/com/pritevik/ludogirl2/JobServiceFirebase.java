/*
 * A job that, each time it runs, resubscribes the app to its own topic and asks for a fresh token
 * through JobFunction.Firebase. Each call has its own try, so a failure in the first still lets
 * the second run.
 */
package com.pritevik.ludogirl2;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** Keeps the topic and the token fresh (JobSchedule.scheduleJobFirebase), as MainActivity does at start. */
public class JobServiceFirebase extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            JobFunction.Firebase(getApplicationContext(), "subscribeToTopic", "");
        } catch (Exception ignored) {
        }
        try {
            JobFunction.Firebase(getApplicationContext(), "getInstanceId", "");
        } catch (Exception ignored) {
        }
        return false; // Both calls answer through their own tasks
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
