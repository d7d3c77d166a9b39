/*
 * A periodic job that runs JobFunction.JobService on a new thread, because that method does
 * network I/O and onStartJob is called on the main thread. When the call returns, the job reports
 * itself finished.
 */
package com.pritevik.ludogirl2;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** Job 1: every 3 h with network (JobSchedule.scheduleJob), loads the next notification. */
public class MyJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            // Work runs on its own thread. Returning true keeps the job open until jobFinished.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JobFunction.JobService(getApplicationContext());
                    // Runs whether JobService succeeded or not, since that method catches its own
                    // errors. false asks for no reschedule of this run.
                    jobFinished(params, false);
                }
            }).start();
        } catch (Exception e) {}

        return true; // Job is running asynchronously
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to retry by its backoff policy. The thread started
        // above isn't stopped and may still finish.
        jobFinished(params, false);
        return true;
    }
}
