/*
 * Registers the app's periodic JobScheduler jobs and provides helpers that turn strings into
 * numeric ids. Each scheduleJob variant builds its id by appending a fixed digit to the job_id
 * string resource. When js is non-empty, a variant first asks isJobIdRunning whether that id is
 * already pending and leaves an existing job alone. toAscii and packagetoid derive numbers from
 * text and fall back to a constant when parsing fails.
 */
package com.pritevik.ludogirl2;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class JobSchedule {

    /**
     * Returns true when this app has at least one pending job. Any failure, such as a missing
     * scheduler service, reports false.
     */
    public static boolean isJobSchedulerRunning(Context context) {

        try{
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            List<JobInfo> jobs = scheduler.getAllPendingJobs();
            int count = jobs.size();
            if (count > 0) {
                return true;
            }
            return false;
        }
        catch (Exception e) {}

        return false;
    }

    /**
     * Scans the pending jobs for the exact id so that callers can avoid replacing a queued job.
     * Any failure reports false.
     */
    public static boolean isJobIdRunning(Context context, int jobId) {

        try{
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
                if (jobInfo.getId() == jobId) {
                    return true;
                }
            }
            return false;
        }
        catch (Exception e) {}
        return false;
    }


    public static void scheduleJob(Context context, String js) {

        try{

            String jobId = context.getResources().getString(R.string.job_id);

            String packageString = "1";

            // Stripping non-digits leaves the suffix as "1". With a job_id of "7" the id is 71. A
            // non-numeric resource makes the parse below throw into the catch, so nothing is
            // scheduled.
            String finalId = jobId + packageString.replaceAll("[^\\d]", "");

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);


            // An empty js always schedules, replacing any job with the same id and restarting its
            // period. A non-empty js schedules only when the id is not pending.
            if(js.isEmpty() || !isJobIdRunning(context,Integer.parseInt(finalId))){
                ComponentName serviceName = new ComponentName(context, MyJobService.class);
                // Persisting across reboot requires the RECEIVE_BOOT_COMPLETED permission. The
                // period is 10,800,000 ms, which is three hours.
                JobInfo jobInfo = new JobInfo.Builder(Integer.parseInt(finalId), serviceName)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true)
                        .setPeriodic(3 * 60 * 60 * 1000)
                        .build();
                jobScheduler.schedule(jobInfo);
            }

        }
        catch (Exception e) {}

    }

    public static void scheduleJob2(Context context, String js) {

        try{
            String jobId = context.getResources().getString(R.string.job_id);

            String packageString = "2";

            String finalId = jobId + packageString.replaceAll("[^\\d]", "");

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            if(js.isEmpty() || !isJobIdRunning(context,Integer.parseInt(finalId))){
                ComponentName serviceName = new ComponentName(context, MyJobService2.class);
                // Uses the same id scheme with suffix 2, targeting MyJobService2 every hour with
                // no network requirement.
                JobInfo jobInfo = new JobInfo.Builder(Integer.parseInt(finalId), serviceName)
                        .setPersisted(true)
                        .setPeriodic(1 * 60 * 60 * 1000)
                        .build();

                jobScheduler.schedule(jobInfo);
            }

        }
        catch (Exception e) {}

    }

    public static void scheduleJobFirebase(Context context, String js) {

        try{

            String jobId = context.getResources().getString(R.string.job_id);

            String packageString = "9";

            String finalId = jobId + packageString.replaceAll("[^\\d]", "");

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            if(js.isEmpty() || !isJobIdRunning(context,Integer.parseInt(finalId))){
                ComponentName serviceName = new ComponentName(context, JobServiceFirebase.class);
                // Uses suffix 9 and runs JobServiceFirebase hourly once any network is available.
                JobInfo jobInfo = new JobInfo.Builder(Integer.parseInt(finalId), serviceName)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true)
                        .setPeriodic(1 * 60 * 60 * 1000)
                        .build();

                jobScheduler.schedule(jobInfo);
            }

        }
        catch (Exception e) {}

    }

    /**
     * Concatenates the decimal code of each character, skipping NUL, and parses the result: "AB"
     * gives 6566. Empty input, or digits that overflow a long, fail to parse and yield 23234.
     */
    public static long toAscii(String input) {
        long jobId2;
        try {
            StringBuilder asciiString = new StringBuilder();
            for (int i = 0; i < input.length(); i++) {
                char character = input.charAt(i);
                if (character > 0) {
                    asciiString.append((int) input.charAt(i));
                }
            }
            jobId2 = Long.parseLong(asciiString.toString());
            return jobId2;
        } catch (Exception e) {
            jobId2 = 23234;
        }
        return jobId2;
    }

    public static String base64(String input) {

        String encodedBytes = Base64.encodeToString(input.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        return encodedBytes;
    }

    /**
     * Maps each letter to its index in pattern mod 10 (a→0, j→9, k→0, A→6), except that Y and Z
     * both map to 0. Other characters are left as they are, and the digits after the last dot are
     * parsed. Example: package com.ex.ab with name "c" gives com.ex.abc, whose tail ".012" becomes
     * 12. No dot, no digits, or int overflow yields 11111.
     */
    public static int packagetoid(Context context, String name) {

        int myid;
        try{
            String packageName = context.getPackageName();
            String finalname = packageName + name;
            final String pattern="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            final String sequence="0123456789012345678901234567890123456789012345678900";

            final char[] arrin=finalname.toCharArray();
            final int strlength=finalname.length();
            for(int i=0;i<strlength;i++) {
                final int index=pattern.indexOf(finalname.charAt(i));
                if(index!=-1) {
                    arrin[i]=sequence.charAt(index);
                }
            }
            final String cipheredString = String.valueOf(arrin);

            String apId = cipheredString.substring(cipheredString.lastIndexOf("."));
            myid = Integer.parseInt(apId.replaceAll("[^\\d]", ""));

            return myid;
        } catch (Exception e) {
            myid = 11111;
        }
        return myid;
    }

}
