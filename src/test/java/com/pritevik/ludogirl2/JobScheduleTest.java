/*
 * Tests the boot and power-connected receivers and JobSchedule's helpers against Robolectric's
 * JobScheduler. Each receiver test first plants job 121 with a 15-minute period. It then checks
 * whether the broadcast replaced that job and added job 122 for MyJobService2, and reads the
 * counter the receiver keeps in DefaultPrefs.
 */
package com.pritevik.ludogirl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import org.junit.Test;

/** The boot and charging receivers, and the job-id rules they rest on. */
public class JobScheduleTest extends Host {

    private JobScheduler scheduler() {
        return app.getSystemService(JobScheduler.class);
    }

    /** Job 1 pending every 15 minutes, as no schedule of the app's would leave it. */
    private void scheduleOldJob1() {
        // The 15-minute period differs from the 3-hour one the boot test expects, so the tests can
        // tell whether job 121 was replaced.
        scheduler().schedule(new JobInfo.Builder(121, new ComponentName(app, MyJobService.class))
                .setPeriodic(15 * 60 * 1000).build());
    }

    @Test
    public void bootReschedulesBothJobsAndIsCounted() {
        scheduleOldJob1();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered through the main looper, so no receiver runs until it is idled.
        idle();

        // 3 h is 10,800,000 ms: the boot receiver replaced job 121 although it was already
        // pending.
        assertEquals(3 * 60 * 60 * 1000, scheduler().getPendingJob(121).getIntervalMillis());
        assertEquals(MyJobService2.class.getName(), scheduler().getPendingJob(122).getService().getClassName());
        assertEquals(60 * 60 * 1000, scheduler().getPendingJob(122).getIntervalMillis());
        assertEquals(1, app.getSharedPreferences("DefaultPrefs", 0).getInt("BootReceiverCount", 0));
    }

    @Test
    public void chargingSchedulesOnlyTheJobsNotPendingAndIsCounted() {
        scheduleOldJob1();

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();

        // Still the planted 15-minute job: power-connected leaves a pending job alone and adds
        // only the missing 122.
        assertEquals(15 * 60 * 1000, scheduler().getPendingJob(121).getIntervalMillis());
        assertEquals(MyJobService2.class.getName(), scheduler().getPendingJob(122).getService().getClassName());
        assertEquals(1, app.getSharedPreferences("DefaultPrefs", 0).getInt("PowerConnectedCount", 0));
    }

    @Test
    public void aJobIdThatIsNoNumberSchedulesNothing() {
        // Answers only R.string.job_id, with text that is not a number; every other resource comes
        // from the app.
        Context badJobId = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.job_id ? "job" : super.getString(id);
                    }
                };
            }
        };

        JobSchedule.scheduleJob(badJobId, "");
        JobSchedule.scheduleJob2(badJobId, "");
        JobSchedule.scheduleJobFirebase(badJobId, "");

        // No job at all: each of the three calls gives up rather than falling back to another id.
        assertTrue(scheduler().getAllPendingJobs().isEmpty());
    }

    @Test
    public void jobIdHelpers() {
        // Before any schedule, the check reports false; after job 2 is scheduled, it reports true.
        assertFalse(JobSchedule.isJobSchedulerRunning(app));
        JobSchedule.scheduleJob2(app, "yes");
        assertTrue(JobSchedule.isJobSchedulerRunning(app));

        assertEquals(6566, JobSchedule.toAscii("AB"));
        assertEquals(23234, JobSchedule.toAscii("ABCDEFGHIJ"));
        // The expected value keeps a trailing newline, as line-wrapped Base64 output ends in one.
        assertEquals("bHVkbw==\n", JobSchedule.base64("ludo"));
        assertEquals(103468712, JobSchedule.packagetoid(app, ""));
        assertEquals(11111, JobSchedule.packagetoid(app, ".."));
    }
}
