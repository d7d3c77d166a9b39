/*
 * Starts SiteStandIn on a free port (0) and points MainWebViewUrl at it before launch, so
 * MainActivity's first POST goes there. Robolectric's WebView loads nothing, so the POST is
 * replayed here by hand. The page callbacks then run in the order a real load gives:
 * onPageStarted, the pageload bridge call when the page has one, then onPageCommitVisible. Last it
 * prints view states and the jobs the app scheduled.
 */
package com.pritevik.ludogirl2;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import site.SiteStandIn;

/**
 * The start, not a test: runs the app in its host, Robolectric, against the site stand-in on this
 * machine, and prints what the app did. Left out of the test run; start it with
 * mvn -q test -Dtest=AppStart
 */
public class AppStart extends Host {

    @Test
    public void start() throws Exception {
        HttpServer site = SiteStandIn.start(0);
        // Must be set before launch, because MainWebViewUrl reads the property when the activity
        // asks for the URL.
        System.setProperty("MainWebViewUrl", SiteStandIn.address(site));
        try {
            MainActivity activity = launch();
            // The returned view holds the URL and form body the activity passed to the WebView's
            // POST, as postedUrl and postedData.
            PostingWebView web = posting(activity);
            System.out.println("Started " + activity.getComponentName().flattenToShortString());
            System.out.println("POST " + web.postedUrl);
            System.out.println("     " + web.postedData);

            // Play the WebView: send the POST and run the page's calls as the page would.
            HttpURLConnection connection = (HttpURLConnection) new URL(web.postedUrl).openConnection();
            connection.setDoOutput(true);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(web.postedData.getBytes());
            }
            // The \A delimiter makes next() return the whole body as one token.
            String page = new Scanner(connection.getInputStream()).useDelimiter("\\A").next();
            System.out.println("Site answered " + connection.getResponseCode() + ": " + page);
            WebView webView = activity.webView;
            web.getWebViewClient().onPageStarted(webView, web.postedUrl, null);
            // pageload is called only when the page's script contains it, so the output shows what
            // a page without it leaves behind.
            if (page.contains("AndroidInterface.pageload")) {
                ((MainActivity.WebAppInterface) web.getJavascriptInterface("AndroidInterface")).pageload("Yes");
                idle();
            }
            web.getWebViewClient().onPageCommitVisible(webView, web.postedUrl);
            idle();

            System.out.println("webView " + shown(activity.webView) + ", progressBar " + shown(activity.progressBar)
                    + ", AdMob banner " + shown(activity.adViewBorder)
                    + ", Unity banner " + shown(activity.findViewById(R.id.UnityAdsBottomBanner)));
            // Lists the jobs the app scheduled at start, with the interval turned from ms into
            // whole minutes, so 3 h prints 180.
            for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
                System.out.println("Job " + job.getId() + " " + job.getService().getShortClassName()
                        + " every " + job.getIntervalMillis() / 60000 + " min");
            }
        } finally {
            // Stops the server even when a step throws, so the port is freed.
            site.stop(0);
        }
    }

    private static String shown(View view) {
        // Any visibility other than VISIBLE or INVISIBLE prints gone.
        return view.getVisibility() == View.VISIBLE ? "shows" : view.getVisibility() == View.INVISIBLE ? "hidden" : "gone";
    }
}
