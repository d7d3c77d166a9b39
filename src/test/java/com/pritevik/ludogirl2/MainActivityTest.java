/*
 * Drives MainActivity through Robolectric, launching it as the launcher, a notification tap or
 * another app would. The tests check what it POSTs to the site, the jobs, permission requests and
 * notification channel it sets up, and how the WebViewClient and the page's AndroidInterface
 * switch visibility. They also check the base64 error page it loads on failures and time-outs, and
 * whether a back press goes back or posts the site again. Host supplies launching, the posting
 * shadow and main-looper control; fields() and errorPage() decode what the WebView received.
 */
package com.pritevik.ludogirl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class MainActivityTest extends Host {

    private static Map<String, String> fields(String body) {
        Map<String, String> fields = new HashMap<>();
        // Splits at & and each pair at its first =, so a value may itself hold =; a pair without =
        // throws, and a repeated key keeps its last value.
        for (String pair : body.split("&")) fields.put(pair.split("=", 2)[0], Uri.decode(pair.split("=", 2)[1]));
        return fields;
    }

    /** The error page the WebView was handed, decoded. */
    private static String errorPage(MainActivity activity) {
        ShadowWebView.LoadData data = shadowOf(activity.webView).getLastLoadData();
        // Checking the encoding first makes a page handed over as plain text fail here rather than
        // in the decode.
        assertEquals("base64", data.encoding);
        return new String(Base64.decode(data.data, Base64.DEFAULT));
    }

    @Test
    public void startPostsTheInstallToTheSiteAndSchedulesTheJobs() throws Exception {
        MainActivity activity = launch();

        PostingWebView web = posting(activity);
        // The start is a POST to the site's address itself, with no fragment, since no Firebase
        // token was stored.
        assertEquals(MyFunction.MainWebViewUrl(), web.postedUrl);
        Map<String, String> body = fields(web.postedData);
        assertEquals(MyFunction.MyID(app), body.get("myid"));
        JSONObject u = new JSONObject(body.get("u"));
        assertEquals(20, u.getInt("VERSION_CODE"));
        assertTrue(u.has("FB_ID") && u.has("Mac"));
        assertEquals("20", body.get("v"));
        // The mac field is the Mac from the JSON with every character other than a letter or digit
        // turned into a dash, e.g. 02:00:00:00:00:00 becomes 02-00-00-00-00-00.
        assertEquals(u.getString("Mac").replaceAll("[^A-Za-z0-9]", "-"), body.get("mac"));
        assertEquals("com.pritevik.ludogirl2", body.get("package"));
        assertEquals("app", body.get("start"));

        // Launching schedules both periodic jobs; sorting the ids makes the text independent of
        // the scheduler's order.
        assertEquals("[121, 122]", app.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .map(JobInfo::getId).sorted().collect(Collectors.toList()).toString());
        assertEquals(activity.PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertNotNull(app.getSystemService(android.app.NotificationManager.class).getNotificationChannel(JobFunction.CHANNEL_ID));
    }

    @Test
    public void refusedPermissionsAreAskedAgainOnlyWhileTheUserMayStillBeAsked() {
        MainActivity activity = launch();
        // Every permission is refused, and the same array serves both rounds.
        int[] refused = new int[activity.PERMISSIONS.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);

        // While the rationale may be shown, a refusal brings a new request, seen as a different
        // PermissionsRequest object.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(activity.PERMISSIONS[0], true);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, activity.PERMISSIONS, refused);
        PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(asked, again);

        // Once the system no longer shows the rationale (the user chose not to be asked again), a
        // refusal leaves the last request as it was.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(activity.PERMISSIONS[0], false);
        activity.onRequestPermissionsResult(again.requestCode, activity.PERMISSIONS, refused);
        assertSame(again, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aNewTokenIsSentAtTheNextStart() throws Exception {
        // The token reaches the service before the launch; the next start carries it in the URL
        // fragment, in the fb field and as FB_ID in u.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");

        PostingWebView web = posting(launch());

        assertEquals(MyFunction.MainWebViewUrl() + "#?fb=token-1", web.postedUrl);
        Map<String, String> body = fields(web.postedData);
        assertEquals("token-1", body.get("fb"));
        assertEquals("token-1", new JSONObject(body.get("u")).getString("FB_ID"));
    }

    @Test
    public void aNotificationTapOpensItsLinkInsteadOfTheSite() {
        String link = MyFunction.MainWebViewUrl() + "news";
        Intent tap = new Intent(app, NotificationActivity.class).putExtra("NotificationOpen", link);
        // setup() runs onCreate, where this activity forwards the link to MainActivity and
        // finishes.
        NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();

        Intent started = shadowOf(notification).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(notification.isFinishing());
        // Launched with the forwarded intent, MainActivity posts to the link rather than to the
        // site.
        assertEquals(link, posting(launch(started)).postedUrl);

        // A link outside the site's address, sent straight to MainActivity, still ends in the site
        // being posted.
        Intent fromAnotherApp = new Intent(app, MainActivity.class).putExtra("NotificationOpen", "https://elsewhere.example.org/");
        assertEquals(MyFunction.MainWebViewUrl(), posting(launch(fromAnotherApp)).postedUrl);
    }

    @Test
    public void thePageShowsWhenItHasLoadedAndHidesOnRequest() throws Exception {
        MainActivity activity = launch();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        MainActivity.WebAppInterface page = page(activity);
        String url = MyFunction.MainWebViewUrl();

        // While a page loads, the WebView is hidden. It shows only after both the page's pageload
        // call and the commit-visible callback, in either order.
        client.onPageStarted(activity.webView, url, null);
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        // pageload posts its view change to the main looper, so idle() must run before the next
        // callback.
        page.pageload("Yes");
        idle();
        client.onPageCommitVisible(activity.webView, url);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());

        // The page's call comes on the WebView's bridge thread, here after the page showed itself
        client.onPageStarted(activity.webView, url, null);
        client.onPageCommitVisible(activity.webView, url);
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        // runAsync on the common pool plays the bridge thread; get() waits for the call to return,
        // not for the view change it posted.
        CompletableFuture.runAsync(() -> page.pageload("Yes")).get();
        assertEquals(View.INVISIBLE, activity.webView.getVisibility()); // views change on the main thread alone
        idle();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());

        // pageinvisible and pagevisible also post to the main looper, so each is followed by
        // idle().
        page.pageinvisible("");
        idle();
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        page.pagevisible("");
        idle();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }

    @Test
    public void aLoadErrorOfTheCurrentUrlShowsTheErrorPageThatRefreshesBack() {
        MainActivity activity = launch();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // The quotes and the & test the escaping in the error page: & becomes &amp; and ' becomes
        // %27.
        String url = "http://127.0.0.1:9/game?a=1&b='x'";

        // An error for a URL other than the current one is ignored, and nothing is loaded.
        client.onReceivedError(activity.webView, -2, "net::ERR_NAME_NOT_RESOLVED", "http://127.0.0.1:9/other");
        assertEquals(null, shadowOf(activity.webView).getLastLoadData());

        client.onPageStarted(activity.webView, url, null);
        client.onReceivedError(activity.webView, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        String page = errorPage(activity);
        assertTrue(page.contains("No Internet Connection"));
        // For error -2, the page returns to the failed URL after 7 seconds, both by a meta refresh
        // and by script.
        assertTrue(page.contains("content=\"7; url = http://127.0.0.1:9/game?a=1&amp;b=%27x%27\""));
        assertTrue(page.contains("location.replace('http://127.0.0.1:9/game?a=1&amp;b=%27x%27')"));

        // For error -1, the refresh comes after 1 second instead.
        client.onReceivedError(activity.webView, -1, "net::ERR_CACHE_MISS", url);
        assertTrue(errorPage(activity).contains("content=\"1; url = "));

        // The error page's images come from the app's assets through the
        // appassets.androidplatform.net host, with a MIME type from the extension;
        // buttonOrange.webp gives image/webp.
        for (String asset : new String[] {"nointernet.gif", "buttonOrange.webp"}) {
            WebResourceResponse response = client.shouldInterceptRequest(activity.webView,
                    new FakeRequest("https://appassets.androidplatform.net/assets/" + asset));
            assertEquals("image/" + asset.substring(asset.indexOf('.') + 1), response.getMimeType());
        }
    }

    @Test
    public void withoutNetworkTheStartShowsTheErrorPageAtOnce() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        MainActivity activity = launch();

        assertTrue(errorPage(activity).contains("content=\"7; url = " + MyFunction.MainWebViewUrl() + "\""));
    }

    @Test
    public void aTimeOutWhenTheInternetIsGoneShowsTheErrorPage() throws Exception {
        MainActivity activity = launch();
        // The time-out is cut to 50 ms; waitFor then sleeps and idles until the error page
        // arrives.
        activity.timeout = 50;
        String url = "http://127.0.0.1:9/slow";

        // Following a link hides the WebView and starts the time-out. The network is dropped only
        // afterwards, so the time-out is what finds it gone.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        waitFor(() -> shadowOf(activity.webView).getLastLoadData() != null);

        assertTrue(errorPage(activity).contains("content=\"7; url = " + url + "\""));
    }

    @Test
    public void backGoesBackInThePageOrPostsTheSiteAgainUnlessDisabled() {
        MainActivity activity = launch();
        PostingWebView web = posting(activity);
        MainActivity.WebAppInterface page = page(activity);
        // The body of the first POST, kept to check that the back fallback sends the same fields
        // again.
        String start = web.postedData;

        web.setCanGoBack(true);
        // With history, the back key calls goBack on the WebView once.
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());

        web.setCanGoBack(false);
        web.postedUrl = null;
        // With no history, the page's BackPressed call (its five arguments empty here) posts the
        // site again with the start's body.
        page.BackPressed("", "", "", "", "");
        idle();
        assertEquals(MyFunction.MainWebViewUrl(), web.postedUrl);
        assertEquals(start, web.postedData);

        // backdisable makes the back key do nothing even with history, so the count stays at 1
        // until backenable.
        page.backdisable("");
        idle();
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        page.backenable("");
        idle();
        activity.onBackPressed();
        assertEquals(2, web.getGoBackInvocations());
    }
}
