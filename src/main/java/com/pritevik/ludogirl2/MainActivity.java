/*
 * Hosts a web game in a full-screen WebView and bridges native features to it. onCreate posts
 * device and user details to the start URL. A WebViewClient, a WebChromeClient and the page's own
 * pageload call then decide together when the hidden WebView is shown, while Timers arm a load
 * timeout and a delayed spinner. Load failures are replaced by a generated offline page that
 * retries the URL. Through WebAppInterface the page drives AdMob and Unity Ads banners and
 * full-screen ads, sharing, store links, sound and toasts; the String flags visible,
 * VisiblePermision and adload carry state between these callbacks.
 */
package com.pritevik.ludogirl2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.webkit.WebViewAssetLoader;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.UnityAdsImplementation;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import es.dmoral.toasty.Toasty;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Nearly every callback, timer and bridge call here reads or writes the same few String flags. A
 * change to one reveal path usually has to be mirrored in the others: onPageCommitVisible,
 * onProgressChanged and WebAppInterface.pageload.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Hidden by inVisibleWebView while each page loads and shown again by VisibleWebView, so a
     * half-built page stays out of sight.
     */
    public WebView webView;
    public RelativeLayout mainActivity;
    public ProgressBar progressBar;
    /**
     * Main-frame URL currently loading. onReceivedError compares failures against it, so only a
     * failure of the page itself, not of one of its images or scripts, brings up the offline page.
     * The generated offline page is never stored here, so Try again targets the real page.
     */
    String loadurl = "";
    /**
     * Step reached in the reveal handshake: shouldOverrideUrlLoading, onPageStarted,
     * onPageCommitVisible (also set by onProgressChanged), pageload (set by the page's bridge
     * call) or Error. The page is shown once pageload meets a commit or progress report, in either
     * order.
     */
    String visible = "";
    /**
     * Holding "disable" makes the hardware back button do nothing. The page sets it through
     * backdisable and backenable.
     */
    String backpress = "";
    /**
     * Epoch seconds at which the current page started. onProgressChanged treats a page as ready
     * once a full second has passed since this value; onPageStarted resets it.
     */
    int timeload = Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000));
    String mainurl = MyFunction.MainWebViewUrl();
    /**
     * Start address. It may gain a fb fragment or be replaced by a notification link before the
     * first POST.
     */
    String url = mainurl;
    /**
     * Fallback that shows the page once an ad call's millis have passed. It is static and shared
     * by all ad calls. A cancelled Timer cannot be scheduled again, so each ad call builds a new
     * one, and VisibleWebView cancels it.
     */
    static Timer adtimer = new Timer();
    /**
     * Becomes "true" when an ad call has millis above 10, and stays so until VisibleWebView resets
     * it. The show methods display a loaded ad only while it is "true", so an ad that arrives
     * after the page was shown is held back.
     */
    public static String adload = "false";
    /**
     * "Yes" turns on AdMob test devices and Unity test mode.
     */
    public static String TestAD = MyFunction.AdTest();
    /**
     * Banner layout options that AdmobBannerAd parses from the page's option string and that the
     * layout listener in createLoadBanner reads. They are static, so they outlive one call. All
     * but bannerMarginBottom are cleared at the start of each AdmobBannerAd call.
     */
    public static boolean bannerMarginBottom = false;
    public static boolean adAlignTop = false;
    public static boolean marginAdWebView = false;

    public static boolean paddingAdViewBig = false;
    public static boolean paddingAdViewNo = false;

    /**
     * Unity counterparts of the flags above, set by UnityBannerAd from the same option words.
     */
    public static boolean UnitybannerMarginBottom = false;
    public static boolean UnityadAlignTop = false;
    public static boolean UnitymarginAdWebView = false;

    public static boolean UnitypaddingAdViewBig = false;
    public static boolean UnitypaddingAdViewNo = false;
    /**
     * Last URL whose page was actually shown.
     */
    String lastvisibleurl = "";
    /**
     * While this is the offline page, the navigation callbacks leave the WebView visible as Try
     * again loads, so the error screen stays up instead of a blank view.
     */
    String LastPageFinishedUrl = "";
    /**
     * Set to "yes" once the current page has passed the reveal handshake, and back to "no" on
     * every new navigation. The timeout timer raises the offline page only while this is still
     * "no".
     */
    String VisiblePermision = "no";

    /**
     * Milliseconds a page gets to reach VisiblePermision "yes" before loadError reports TimeOut.
     */
    public long timeout = 20000;
    /**
     * Timeout timer. It is rebuilt for every navigation because a cancelled Timer cannot be
     * scheduled again.
     */
    Timer timer = new Timer();

    /**
     * Fires once, TimerProgressBarTimeout ms (3000) after a navigation starts, and makes the
     * spinner visible. Each navigation cancels and rebuilds it.
     */
    Timer TimerProgressBar = new Timer();
    /**
     * Logs the WebView's visibility every second when it is neither VISIBLE nor INVISIBLE.
     * onDestroy cancels it.
     */
    Timer timerTaskTimer;
    public long TimerProgressBarTimeout = 3000;

    /**
     * Screen sizes from MyFunction.getDisplay. The banner layout listener reads displayRealSizeH
     * and displaySizeH from it.
     */
    public static JSONObject jsonGetDisplay;
    /**
     * Set to "yes" when the error came from no network or a timeout. On devices below M it
     * shortens the offline page's reveal delay from 5000 to 3000 ms.
     */
    String ErrorVisibleInstantly = "no";
    /**
     * Result slot that ConnectionAsyncTest writes and isConnected polls. It holds "no" while
     * pending, then "true" or "false".
     */
    String AsyncTest = "no";

    /**
     * Link to open after a full-screen ad closes, and how to open it (chrome, chromeorbrowser or
     * webviewurl). Each ad call sets both and AfterAdClose reads them.
     */
    String AdUrl = "";
    String AdUrlType = "";
    /**
     * Form body posted to the start URL. It is kept so that back navigation from the first page
     * can post it again.
     */
    String postData;

    String notifyIntent="";

    public NotificationManager mNotificationManager;
    /**
     * Created during activity construction on the main thread, so its posts run there. Timer
     * threads and bridge calls go through it to touch views.
     */
    private final Handler mHandler = new Handler();

    //Admob
    private AdView adView;
    /**
     * Anchored adaptive size computed in onCreate. It is the fallback when the page asks for
     * Adaptive or for an unknown size.
     */
    private AdSize adSize;
    /**
     * Each field holds a loaded ad until it is shown or dismissed. The ad calls test these for
     * null to choose between showing a preloaded ad and loading a new one.
     */
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;
    private RewardedInterstitialAd rewardedInterstitialAd;

    //Unity
    Boolean UnityAdsTestMode=false;
    /**
     * Unity placement ids. Defaults come from resources, and ad calls may replace the rewarded and
     * interstitial ones.
     */
    String UnityAdsGameID=" ";
    String UnityAdsRewardedID=" ";
    String UnityAdsInterstitialID=" ";
    String UnityAdsBannerID=" ";
    /**
     * Current Unity banner, destroyed and replaced by each UnityAdsBannerShow.
     */
    BannerView UnityAdsBottomBanner;
    RelativeLayout UnityAdsBottomBannerView;
    /**
     * Size handed to UnityBannerSize: 468 by 60 until UnityBannerAd sets another.
     */
    int UnityBannerAdWidth=468;
    int UnityBannerAdHeight=60;
    /**
     * Becomes true at the first onUnityAdsReady. Until then display calls are only queued through
     * the pending states below.
     */
    Boolean UnityAdsInitialize=false;
    int UnityAdsPendingBannerAd=0;          // 0=No Banner ad call, 1=Init Banner ad, 2=Display Banner ad
    int UnityAdsPendingFullScreenAd=0;      // 0=No FullScreen ad call, 1=Init FullScreen ad, 2=Display FullScreen ad



    public RelativeLayout adViewBorder;
    /**
     * Kept so createLoadBanner can remove the previous listener before adding a new one; without
     * that, every reload would stack another listener.
     */
    private View.OnLayoutChangeListener bannerLayoutListener;
    private FrameLayout mAdView;
    public View view;
    /**
     * Request code for the single-permission path through checkPermission and
     * onRequestPermissionsResult.
     */
    static final private int STORAGE_PERMISSION_CODE = 101;

    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    private MediaPlayer player;

    /**
     * Runtime permissions asked for at start. On Android 13 and up onCreate replaces them with
     * notification and per-type media permissions.
     */
    public String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: views are bound first, then ads and permissions start, then
        // identifiers are gathered for the POST, and the WebView is configured and loaded last
        // with timers armed around the first load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainActivity = findViewById(R.id.mainActivity);
        mAdView = findViewById(R.id.adView);
        progressBar = findViewById(R.id.progressBar);
        adViewBorder = findViewById(R.id.adViewBorder);
        JobFunction.Notificaion(getApplicationContext());

        //Admob
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.AdMob_Banner));
        mAdView.addView(adView);
        // Computed now from the display width, so an Adaptive banner has a size ready.
        adSize = getAdSize();

        //Unity
        UnityAdsBottomBannerView=findViewById(R.id.UnityAdsBottomBanner);
        UnityAdsTestMode=TestAD.equals("Yes");
        UnityAdsGameID = getString(R.string.UnityAdsGameID);
        UnityAdsRewardedID = getString(R.string.UnityAdsRewardedID);
        UnityAdsInterstitialID = getString(R.string.UnityAdsInterstitialID);
        UnityAdsBannerID = getString(R.string.UnityAdsBannerID);

        // From Android 13 storage access is split into media permissions and notifications need a
        // runtime grant, so the list is replaced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
           PERMISSIONS = new String[]{Manifest.permission.POST_NOTIFICATIONS,Manifest.permission.READ_MEDIA_AUDIO,Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO };
        }
        multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // Receives a map of each permission to whether it was granted.
        multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract, isGranted -> {
            Log.d("PERMISSIONS", "Launcher result: " + isGranted.toString());
            // Ask again only while the user may still be asked: a permission refused for good, or denied by the system, ends it
            boolean askAgain = false;
            for (String permission : isGranted.keySet()) {
                if (!isGranted.get(permission) && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) askAgain = true;
            }
            if (askAgain) {
                Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
                multiplePermissionLauncher.launch(PERMISSIONS);
            }
        });
        // Launches the request only when at least one permission is missing.
        askPermissions(multiplePermissionLauncher);

        try {
            // Initialization runs asynchronously and completion is not awaited. Any failure here
            // or in the Unity start below is swallowed, so the game still loads.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            // Test device ids apply only when TestAD is "Yes".
            if (TestAD.equals("Yes")) {
                MobileAds.setRequestConfiguration(
                        new RequestConfiguration.Builder()
                                .setTestDeviceIds(Arrays.asList("985117CE6BAC07CD9E8231C2B4FEA9B6", "DDE84A914E54808A4FABF77ABE70DA5D","B607E936F468B7182A48D1B6808B0974"))
                                .build());
            }
        } catch (Exception e) {
        }


        // Unity Ads reports readiness through UnityAdsListener. Display calls made before that are
        // queued.
        try {
            // Unity Ads Initialize
            UnityAdInitialize(UnityAdsGameID, new UnityAdsListener(), UnityAdsTestMode);
        } catch (Exception e) {
        }

        hideSystemUI();
        try {
            // Each background call sits in its own try so that one failing does not skip the
            // others.
            JobSchedule.scheduleJob(getApplicationContext(),"yes");
        } catch (Exception ignored) {
        }
        try {
            JobSchedule.scheduleJob2(getApplicationContext(),"yes");
        } catch (Exception ignored) {
        }

        try {
            JobFunction.Firebase(getApplicationContext(),"subscribeToTopic","");
        } catch (Exception ignored) {
        }
        try {
            JobFunction.Firebase(getApplicationContext(),"getInstanceId","");
        } catch (Exception ignored) {
        }



        // Gathers the identifiers and user details sent in the start POST. Each lookup is wrapped,
        // so a missing key leaves only that value empty.
        String myid = MyFunction.MyID(getApplicationContext());
        jsonGetDisplay = MyFunction.getDisplay(getApplicationContext());
        JSONObject uJsonObject = new JSONObject();
        String FBID = "";
        String AppVersion = "";
        String mac1 = "";

        try {
            uJsonObject = MyFunction.getUserDetails(getApplicationContext());
            try {
                if(uJsonObject.has("FB_ID"))FBID = uJsonObject.optString("FB_ID");
            } catch (Exception ignored) {
            }
            try {
                if(uJsonObject.has("VERSION_CODE"))AppVersion = uJsonObject.optString("VERSION_CODE");
            } catch (Exception ignored) {
            }
            try {
                if(uJsonObject.has("Mac"))mac1 = uJsonObject.optString("Mac");
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }
        try {
            // The fb id travels in a fragment, e.g. id 42 appends "#?fb=42". Fragments are not
            // sent to the server, so only page script can read it.
            if (!FBID.isEmpty()) url = url + "#?fb=" + FBID;
            Intent appLinkIntent = getIntent();
            if(appLinkIntent!=null){
                Log.d("SBD: MainActivity URI", appLinkIntent.toUri(0));
                // If mainurl has no host, getHost returns null and the comparison throws; the
                // catch then keeps the default url.
                String appLinkData = appLinkIntent.getStringExtra("NotificationOpen");
                // Only a page of the app's own site opens here: the activity can be started by any app
                if(appLinkData!=null && Uri.parse(mainurl).getHost().equals(Uri.parse(appLinkData).getHost())){
                    url = appLinkData;
                    notifyIntent = appLinkData;
                }
            }
        } catch (Exception ignored) {}

        webView = findViewById(R.id.webView);
        // Exposes WebAppInterface to page script as AndroidInterface, so every
        // @JavascriptInterface method below can be called from loaded pages.
        webView.addJavascriptInterface(new WebAppInterface(this), "AndroidInterface");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Replaces the whole user agent with a fixed string; ConnectionAsyncTest sends the same
        // value.
        String userAgent = "true";
        webSettings.setUserAgentString(userAgent);
        // File URLs may load, but pages loaded from them get no cross-origin or file-to-file
        // access. Bundled assets are served through WebViewAssetLoader over https instead.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        try {
            // Values are URI-encoded except package and start. The mac value first has every
            // non-alphanumeric character turned into "-", e.g. "AA:BB" becomes "AA-BB".
            postData =
                    "myid=" + Uri.encode(myid) + "&u=" + Uri.encode(uJsonObject.toString()) + "&fb=" + Uri.encode(FBID) + "&v=" + Uri.encode(AppVersion) + "&mac=" + Uri.encode((mac1.replaceAll("[^A-Za-z0-9]", "-"))) + "&package=" + getPackageName()+"&start=app";
            // A POST puts the details in the request body; back navigation posts the same body
            // again.
            webView.postUrl(url, postData.getBytes());
        } catch (Exception ignored) {}

        timerTaskTimer = new java.util.Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if(webView.getVisibility()!=View.VISIBLE && webView.getVisibility()!=View.INVISIBLE){
                    if(webView.getVisibility()==View.GONE){
                        Log.d("SBD:webViewVisibleCheck" , "GONE");
                    }else{
                        Log.d("SBD:webViewVisibleCheck" , String.valueOf(webView.getVisibility()));
                    }
                }
            }
        };
        timerTaskTimer.schedule(task,0,1000);
        // Cancels the field-initialized timer before arming the timeout for the first load.
        if (timer!=null)
        {
            timer.cancel();
            timer.purge();
        }
        // The marker "ata:text/html;" identifies the generated offline page, a data URL in which
        // the marker starts at index 1. An indexOf below 1 therefore means an ordinary URL. Being
        // offline at start shows the offline page at once, with reason isNetworkAvailable.
        if (isNetworkAvailable() && url.indexOf("ata:text/html;") < 1 ) {

            timer = new Timer();
            // A period of 10000000 ms makes this a one-shot: the first run, timeout ms later,
            // cancels the timer.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Timer threads may not touch views, so the check moves to the main thread
                    // through mHandler.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if(!VisiblePermision.equals("yes"))loadError(MainActivity.this.url, 111,"TimeOut");
                            if (timer!=null)
                            {
                                timer.cancel();
                                timer.purge();
                            }
                        }
                    }, 1);
                }
            }, timeout, 10000000 );

            if (TimerProgressBar!=null)
            {
                TimerProgressBar.cancel();
                TimerProgressBar.purge();
            }
            TimerProgressBar = new Timer();
            // Same one-shot pattern for the delayed spinner.
            TimerProgressBar.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                            if (TimerProgressBar!=null)
                            {
                                TimerProgressBar.cancel();
                                TimerProgressBar.purge();
                            }
                        }
                    }, 1);
                }
            }, TimerProgressBarTimeout, 10000000 );
        } else if (url.indexOf("ata:text/html;") <= 0 ) {
            loadError(url, 222, "isNetworkAvailable");
        }

        // Serves the app's assets under the /assets/ path of the loader's default https domain;
        // the offline page takes its image and button from there.
        final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this)).build();


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The loader returns null for any other request, so the WebView fetches it
                // normally.
                return assetLoader.shouldInterceptRequest(request.getUrl());
            }
            // Link navigation on API 24 and up; the String overload below serves older versions.
            // Both restart the per-page timeout and spinner timers, then return false so the
            // WebView loads the URL itself.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
                final String url = req.getUrl().toString();
                // Clears any margins that marginAdWebView set for the banner; the banner layout
                // listener applies them again on its next layout pass.
                RelativeLayout.LayoutParams rel_btn = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                rel_btn.setMargins(0, 0, 0, 0);
                if(url.indexOf("ata:text/html;") <= 0) {loadurl=url;}
                // While the offline page is on screen, the view stays visible as Try again loads.
                if(LastPageFinishedUrl.indexOf("ata:text/html;") <= 0) {inVisibleWebView();}
                progressBar.setVisibility(View.INVISIBLE);
                visible="shouldOverrideUrlLoading";
                // Every navigation restarts the reveal handshake.
                VisiblePermision="no";
                if (timer!=null)
                {
                    timer.cancel();
                    timer.purge();
                }
                // Only ordinary URLs get a timeout; a navigation with no network goes straight to
                // the offline page.
                if (isNetworkAvailable() && url.indexOf("ata:text/html;") < 1) {
                    timer = new Timer();
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    if(!VisiblePermision.equals("yes"))loadError(url, 111,"TimeOut");
                                    if (timer!=null)
                                    {
                                        timer.cancel();
                                        timer.purge();
                                    }
                                }
                            }, 1);
                        }
                    }, timeout, 10000000 );


                    if (TimerProgressBar!=null)
                    {
                        TimerProgressBar.cancel();
                        TimerProgressBar.purge();
                    }
                    TimerProgressBar = new Timer();
                    TimerProgressBar.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    progressBar.setVisibility(View.VISIBLE);
                                    if (TimerProgressBar!=null)
                                    {
                                        TimerProgressBar.cancel();
                                        TimerProgressBar.purge();
                                    }
                                }
                            }, 1);
                        }
                    }, TimerProgressBarTimeout, 10000000  );
                } else if (url.indexOf("ata:text/html;") <= 0 ) {
                    loadError(url, 222, "isNetworkAvailable");
                }


                return false;
            }


            @Override

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same steps as the request overload above, for versions that call this form.
                RelativeLayout.LayoutParams rel_btn = (RelativeLayout.LayoutParams) view.getLayoutParams();
                rel_btn.setMargins(0, 0, 0, 0);
                if(url.indexOf("ata:text/html;") <= 0) {loadurl=url;}
                if(LastPageFinishedUrl.indexOf("ata:text/html;") <= 0) {view.setVisibility(View.INVISIBLE);}
                progressBar.setVisibility(View.INVISIBLE);
                visible="shouldOverrideUrlLoading";
                VisiblePermision="no";
                if (timer!=null)
                {
                    timer.cancel();
                    timer.purge();
                }
                if (isNetworkAvailable() && url.indexOf("ata:text/html;") < 1) {
                    timer = new Timer();
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    if(!VisiblePermision.equals("yes"))loadError(url, 111,"TimeOut");
                                    if (timer!=null)
                                    {
                                        timer.cancel();
                                        timer.purge();
                                    }
                                }
                            }, 1);
                        }
                    }, timeout, 10000000 );


                    if (TimerProgressBar!=null)
                    {
                        TimerProgressBar.cancel();
                        TimerProgressBar.purge();
                    }
                    TimerProgressBar = new Timer();
                    TimerProgressBar.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    progressBar.setVisibility(View.VISIBLE);
                                    if (TimerProgressBar!=null)
                                    {
                                        TimerProgressBar.cancel();
                                        TimerProgressBar.purge();
                                    }
                                }
                            }, 1);
                        }
                    }, TimerProgressBarTimeout, 10000000  );
                } else if (url.indexOf("ata:text/html;") <= 0 ) {
                    loadError(url, 222, "isNetworkAvailable");
                }


                return false;

            }




            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Start time for the one-second rule in onProgressChanged.
                timeload = Integer.valueOf(String.valueOf(System.currentTimeMillis() / 1000));

                RelativeLayout.LayoutParams rel_btn = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                rel_btn.setMargins(0, 0, 0, 0);
                if(LastPageFinishedUrl.indexOf("ata:text/html;") <= 0) {inVisibleWebView();}
                visible="onPageStarted";
                Log.d("SBD: onPageStarted", url);
                if(url.indexOf("ata:text/html;") <= 0) {loadurl=url;}
            }

            @Override
            public void onPageCommitVisible(WebView view, final String url) {
                Log.d("SBD:onPageCommitVisible", url);
                // Reveal path for when the page's pageload call came first.
                if (visible.equals("pageload")) {
                    Log.d("SBD:onPageComm pageload", url);
                    VisiblePermision="yes";

                        VisibleWebView("yes");

                    // VisibleWebView has just set adload to "false", so this branch then forces
                    // the view visible and hides the spinner.
                    if(!adload.equals("true")){
                        VisibleWebView("no");

                            progressBar.setVisibility(View.INVISIBLE);

                        lastvisibleurl =url;
                    }
                    // The page is up, so the timeout no longer applies.
                    if(timer!=null){timer.cancel(); timer.purge(); }

                } else {
                    // The offline page is shown as soon as it commits, without waiting for a
                    // pageload call.
                    if(url.indexOf("ata:text/html;") > 0) {
                        VisibleWebView("no");
                        progressBar.setVisibility(View.INVISIBLE);
                        lastvisibleurl=url;
                    }
                }
                // Records the commit so that a later pageload call performs the reveal itself.
                visible="onPageCommitVisible";
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                Log.d("SBD: onPageFinished", String.valueOf(url));

                if(url.indexOf("ata:text/html;") > 0) {
                    // onPageCommitVisible exists only from API 23 (M), so older devices show the
                    // offline page after a fixed delay instead: 3000 ms for network or timeout
                    // errors, otherwise 5000 ms.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {long timeinm=5000; if(ErrorVisibleInstantly.equals("yes")){timeinm=3000;}
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() { public void run() {
                            VisibleWebView("no");
                                progressBar.setVisibility(View.INVISIBLE);

                            lastvisibleurl = url;
                        } }, timeinm);

                    }
                } else {loadurl=url; if (!VisiblePermision.equals("yes")){inVisibleWebView();}}
                // The next navigation checks this to decide whether to keep the view visible.
                LastPageFinishedUrl=url;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                String url = req.getUrl().toString();
                // Only a failure of the main-frame URL being loaded brings up the offline page; a
                // failing image or script leaves the page alone.
                if(loadurl.equals(url)) {
                    inVisibleWebView();
                    loadError(loadurl,rerr.getErrorCode(), rerr.getDescription().toString());
                }
            }


            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view,  int errorCode, String description, String url) {
                // Older callback form, with the same main-frame rule.
                if(loadurl.equals(url)) {
                    inVisibleWebView();
                    loadError(loadurl,errorCode, description);
                }
            }

        });

        webView.setWebChromeClient(
                new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        // Below 10 percent nothing happens. From there a page counts as ready at
                        // 100 percent, or once a second has passed since onPageStarted: starting
                        // at second 1000, progress 40 at second 1001 passes because 1000+1 <=
                        // 1001. If pageload already arrived, the view is shown 500 ms later.
                        if (progress >= 10) {
                            if(progress == 100 || timeload + 1 <= Integer.valueOf(String.valueOf(System.currentTimeMillis()/1000))) {
                                if(visible.equals("pageload")) {
                                    VisiblePermision="yes";
                                    new android.os.Handler(Looper.getMainLooper()).postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    VisibleWebView("yes");
                                                }
                                            },
                                            500);
                                    if(!adload.equals("true")){
                                        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        VisibleWebView("no");
                                                        progressBar.setVisibility(View.INVISIBLE);
                                                    }
                                                },
                                                500);
                                    }
                                    if(timer!=null){timer.cancel(); timer.purge(); }
                                }
                                // Set even when pageload has not arrived yet, so that the page's
                                // later pageload call performs the reveal.
                                visible="onPageCommitVisible";
                            }
                        }
                    }});

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the per-second visibility logger, which would otherwise keep running after the
        // activity is gone.
        timerTaskTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // With back disabled by the page, the key does nothing.
        if (!backpress.equals("disable")) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                try {
                    // With no history left, mainurl is posted again with the start body, not the
                    // notification link or the fb fragment.
                    webView.postUrl(mainurl, postData.getBytes());
                } catch (Exception ignored) { }
            }
        }

    }



    /**
     * Replaces the WebView content with an offline page that reloads url after a delay, or when
     * Try again is tapped. It may be called from any thread: stopLoading runs only on the main
     * thread and the load is posted through runOnUiThread.
     */
    private void loadError(String url, int errorCode, String description) {
        try {
            // Reload delay in seconds for the meta refresh.
            long seconds = 7;
            boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
            if(onMainThread) webView.stopLoading();
            ErrorVisibleInstantly="no";
            if(description.equals("isNetworkAvailable")) {
                ErrorVisibleInstantly="yes";
            } else if(description.equals("TimeOut")) {
                ErrorVisibleInstantly="yes";
                if(onMainThread) {
                    // The checks below wait on the network: they run on a thread of their own, which then shows the page
                    new Thread(() -> loadError(url, errorCode, description)).start();
                    return;
                }
                // isConnected blocks for up to 6 s per check. When general internet answers, the
                // delay grows to 15 s, and ErrorCount runs only if the main site itself does not
                // answer.
                if(isConnected("")) {
                    // Internet is reachable but the main site is not
                    try {
                        if(!isConnected(mainurl)) MyFunction.ErrorCount(getApplicationContext());
                    } catch (Exception ignored) {}
                    seconds = 15;
                }
            }

            // Keep the url from breaking out of the HTML attributes and the script string below
            String safeUrl = String.valueOf(url).replace("&", "&amp;").replace("\\", "%5C").replace("'", "%27").replace("\"", "%22").replace("<", "%3C").replace(">", "%3E");
            // Refresh delay: 1 s for net::ERR_CACHE_MISS, 15 s for a timeout with internet up,
            // otherwise 7 s. The script fits a 9:16 box into the window: 400 by 800 gives width
            // round(800/16*9)=450, too wide, so width 400 and height round(400/9*16)=711, leaving
            // 89 px in --extraheight.
            String errorHTML =
                    "<!DOCTYPE html>\n" +
                            "<html style=\"background: #6b45f7;\">\n" +
                            "<head>\n" +
                            "\t<title>ErrorHTML</title>\n" +
                            "<meta http-equiv=\"refresh\" content=\"" + (description.equals("net::ERR_CACHE_MISS") ? "1" : seconds) + "; url = " + safeUrl + "\">\n" +
                            "\t<script type=\"text/javascript\">\n" +
                            "\t\tvar xxHeight=window.innerHeight;\n" +
                            "\t\tvar xxWidth=window.innerWidth;\n" +
                            "var newHeight = xxHeight;\n" +
                            "var newWidth = Math.round((xxHeight/16)*9);\n" +
                            "if (newWidth>xxWidth) {\n" +
                            "newWidth=xxWidth;\n" +
                            "newHeight=Math.round((xxWidth/9)*16);\n" +
                            "}\n" +
                            "document.documentElement.style.setProperty('--width', newWidth+'px', \"important\");\n" +
                            "document.documentElement.style.setProperty('--height', newHeight+'px', \"important\");\n" +
                            "document.documentElement.style.setProperty('--extraheight', (xxHeight-newHeight)+'px', \"important\");\n" +
                            "document.documentElement.style.setProperty('--xxWidth', xxWidth+'px', \"important\");\n" +
                            "document.documentElement.style.setProperty('--xxHeight', xxHeight+'px', \"important\");\n\n" +
                            "</script>\n" +
                            "</head>\n" +
                            "<body style=\"display: table;margin: auto;;vertical-align: middle;min-height: var(--xxHeight);\">\n" +
                            "<div style=\"display: table-cell; font-family: sans-serif;width: 100%;text-align: center;vertical-align: middle;line-height: calc((var(--width)/100)*10.0);color:#fff;\">\n" +
                            "\t<div style=\"font-size: calc((var(--width)/100)*7.0);\">No Internet Connection</div>\n" +
                            "\t<br/>\n" +
                            "\t<img src=\"https://appassets.androidplatform.net/assets/nointernet.gif\" style=\"width:calc((var(--width)/100)*50);border-radius: 50%;\"/>\n" +
                            "\t<br/>\n" +
                            "\t<br/>\n" +
                            "\t<div style=\"font-size: calc((var(--width)/100)*4.5);\">No internet connection found.</div>\n" +
                            "\t<div style=\"font-size: calc((var(--width)/100)*4.5);\">Please check your connection.</div>\n" +
                            "\t<br/>\n" +
                    "<div onclick=\"location.replace('" + safeUrl + "');\" style=\"display: inline-block;background-image: url('https://appassets.androidplatform.net/assets/buttonOrange.webp');background-size: 100% 100%;background-repeat: no-repeat;font-size: calc((var(--width)/100)*5.5);padding: calc((var(--width)/100)*2.0) calc((var(--width)/100)*25.0);\">Try again</div>\n" +
                            "</div>\n" +
                            "</body>\n" +
                            "</html>";
            // Base64 keeps characters such as # and % in the HTML from being read as URL syntax in
            // the data URL that loadData builds.
            String encodedHtml = Base64.encodeToString(errorHTML.getBytes(), Base64.DEFAULT);
            runOnUiThread(() -> webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64"));

        } catch (Exception e) {
            // If building or loading the page throws, the view stays hidden and visible becomes
            // "Error".
            inVisibleWebView();visible="Error";
        }
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after dialogs, ads or app switches, which can bring the system bars back.
        if (hasFocus) {
            hideSystemUI();
        }
    }
    private void hideSystemUI() {
        // Immersive full screen: content is laid out under the hidden status and navigation bars.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
        // Whenever the navigation bar comes back, e.g. after a swipe, the hide flags are applied
        // again 5 s later. Each call installs a fresh listener in place of the last.
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                        // Hide system UI again after delay
                                        hideSystemUI();
                                        }
                                    }, 5000);
                        }
                    }
                });
    }

    /**
     * Keeps the full-screen layout flags but drops the hide flags, so the bars show over content
     * still laid out edge to edge.
     */
    private void showSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
    }


    /**
     * Returns the lowercase hex MD5 of s in the default charset, 32 characters long. The 0xFF mask
     * turns a negative byte such as -1 into 255, which prints as "ff". Returns an empty string if
     * MD5 is unavailable.
     */
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * "no" shows the WebView unconditionally. Any other argument shows it only when the field
     * VisiblePermision is "yes"; the parameter shadows that field, hence this. on the check.
     * Either way adload returns to "false" and the ad fallback timer is cancelled, so a late ad is
     * not shown over the page.
     */
    public void VisibleWebView(String VisiblePermision) {
        adload="false";
        if (VisiblePermision.equals("no")) {
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            if (this.VisiblePermision.equals("yes")) {
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }  if(adtimer!=null){ adtimer.cancel(); adtimer.purge(); }
    }



    public void inVisibleWebView() {
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reports only whether the system has a connected active network, not whether a server
     * answers. Any exception counts as offline.
     */
    private boolean isNetworkAvailable() {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) result=true;
        } catch (Exception e) {}
        return result;
    }

    /**
     * Blocks the calling thread, so it must run off the main thread; loadError starts its own
     * thread for it. It starts ConnectionAsyncTest and polls AsyncTest every 100 ms for at most 60
     * rounds (6 s); no answer in that time means false. An empty URL means a fixed default
     * address.
     */
    public boolean isConnected(String ConnectionUrl){
        try{
            boolean isConnected = false;
            if (ConnectionUrl.isEmpty()) ConnectionUrl = "https://ajax.googleapis.com/robots.txt";

            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                AsyncTest = "no";
                new ConnectionAsyncTest().execute(ConnectionUrl);
                long time = 60;
                for (long i = 1; i <= Math.round(time); ++i) {
                    try {
                        Thread.sleep(100);
                        if (AsyncTest.equals("true")) {
                            isConnected = true;
                            // Setting i to the bound ends the loop after this round.
                            i = Math.round(time);
                        } else if (AsyncTest.equals("false")) {
                            isConnected = false; i = Math.round(time);
                        }
                    } catch (Exception e) { }
                }
            }

            return isConnected;

        } catch(Exception ignored) {}
        return false;
    }

    /**
     * Counts a host as reachable when it answers 200, 301, 302 or 404, since each proves a server
     * replied; other codes write "false". An exception leaves "no", which isConnected sits out to
     * its 6 s limit and reports as false.
     */
    public class ConnectionAsyncTest extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(final String... args) {
            AsyncTest = "no";
            String urls=args[0];
            try {
                URL url = new URL(urls);
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "true");
                urlc.setRequestProperty("Connection", "close");
                // Allows 5 s to connect and 1 s to read, so an answer fits within isConnected's 6
                // s polling window.
                urlc.setConnectTimeout(5000);
                urlc.setReadTimeout(1000);
                urlc.connect();
                if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK || urlc.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || urlc.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || urlc.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    AsyncTest = "true";
                } else {
                    AsyncTest = "false";
                }
            } catch (Exception e) {}
            // The result reaches the caller through AsyncTest, not through this return value.
            return "false";
        }

        @Override
        protected void onPostExecute(final String result) {
        }
    }




    // Getting a bitmap from the provided icon URL. It returns a null if any error occurs.
    public Bitmap getBitmapfromUrl(String imageUrl) {
        // Does network I/O on the calling thread, so call it from a background thread. It allows
        // 10 s to connect and 30 s to read. The stream is closed and the connection dropped
        // whether decoding works or not, and decodeStream itself yields null for data it cannot
        // decode.
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Loads a rewarded ad with AdID, or with the resource default when AdID is empty, and shows it
     * as soon as it loads through showAdmobRewardedAd.
     */
    public void AdmobLoadRewardedAd(Context context, View view, String AdID, String adtype, int wait) {

        String rewared_id = context.getResources().getString(R.string.AdMob_Rewarded);
        if (!AdID.isEmpty()) rewared_id = AdID;
        RewardedAd.load(this, rewared_id,new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        rewardedAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        Log.d("AdmobLoadRewardedAd", "Ad was shown.");
                                        // Cleared once shown, so a later "check" call loads a
                                        // fresh ad instead of reusing this one.
                                        rewardedAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.d("AdmobLoadRewardedAd", "Ad failed to show.");
                                        // A failure to show and a dismissal both show the page
                                        // again and run AfterAdClose.
                                        VisibleWebView("yes");AfterAdClose();
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d("AdmobLoadRewardedAd", "Ad was dismissed.");
                                        VisibleWebView("yes");
                                        AfterAdClose();
                                    }
                                });
                        Log.d("AdmobLoadRewardedAd", "onAdLoaded");
                        showAdmobRewardedAd();

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        // Here a failed load only clears the field. The page comes back through
                        // the ad fallback timer or the normal reveal handshake.
                        Log.d("AdmobLoadRewardedAd", adError.getMessage());
                        rewardedAd = null;
                    }
                });
    }

    /**
     * Shows the ad only while adload is "true". If the ad is missing while adload is still "true",
     * the page is shown at once. When adload is already "false", nothing happens and the loaded ad
     * stays in the field for a later "check" or "showonlypreload" call.
     */
    public void showAdmobRewardedAd() {
        if (rewardedAd != null && adload.equals("true")) {
            rewardedAd.show(
                    this,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        }
                    });
        } else {
            if (adload.equals("true")) {
                VisibleWebView("yes");
            }
        }
    }


    /**
     * Same flow for rewarded interstitials with their own resource default. Unlike the rewarded
     * path, a failed load shows the page and runs AfterAdClose.
     */
    public void LoadAdmobRewardedInterstitialAd(Context context, View view, String AdID, String adtype, int wait) {

        String reward_interstitial_id = context.getResources().getString(R.string.AdMob_Rewarded_Interstitial);
        if (!AdID.isEmpty()) reward_interstitial_id = AdID;
        RewardedInterstitialAd.load(this, reward_interstitial_id, new AdRequest.Builder().build(),
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(
                            @NonNull RewardedInterstitialAd ad) {
                        rewardedInterstitialAd = ad;
                        showAdmobRewardedInterstitialAd();
                        Log.i("RewardedInterstitialAd", "onAdLoaded");
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                rewardedInterstitialAd = null;
                                Log.d("RewardedInterstitialAd", "The ad was dismissed.");
                                VisibleWebView("yes");
                                AfterAdClose();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                rewardedInterstitialAd = null;
                                Log.d("RewardedInterstitialAd", "The ad failed to show.");
                                VisibleWebView("yes");
                                AfterAdClose();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("RewardedInterstitialAd", "The ad was shown.");
                                // MyFunction is told each time a full-screen ad appears.
                                MyFunction.showAdMobInterstitialAd(getApplicationContext());
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("RewardedInterstitialAd", loadAdError.getMessage());
                        rewardedInterstitialAd = null;
                        VisibleWebView("yes");
                        AfterAdClose();
                    }
                });
    }

    public void showAdmobRewardedInterstitialAd() {
        if (rewardedInterstitialAd != null && adload.equals("true")) {
            rewardedInterstitialAd.show(
                    this,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        }
                    });
        } else {
            if (adload.equals("true")) {
                VisibleWebView("yes");
            }
        }
    }


    /**
     * Interstitial counterpart: loads with AdID or the default, shows on load, and on dismissal or
     * any failure shows the page and runs AfterAdClose.
     */
    public void LoadAdmobInterstitialAd(Context context, View view, String AdID, String adtype, int wait) {

        String interstitial_id = context.getResources().getString(R.string.AdMob_Interstitial);
        if (!AdID.isEmpty()) interstitial_id = AdID;

        InterstitialAd.load(
                this,
                interstitial_id,
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd admobInterstitialAd) {
                        interstitialAd = admobInterstitialAd;
                        showAdmobInterstitialAd();
                        Log.i("InterstitialAd", "onAdLoaded");
                        admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                Log.d("InterstitialAd", "The ad was dismissed.");
                                VisibleWebView("yes");
                                AfterAdClose();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                Log.d("InterstitialAd", "The ad failed to show.");
                                VisibleWebView("yes");
                                AfterAdClose();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("InterstitialAd", "The ad was shown.");
                                MyFunction.showAdMobInterstitialAd(getApplicationContext());
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("InterstitialAd", loadAdError.getMessage());
                        interstitialAd = null;
                        VisibleWebView("yes");
                        AfterAdClose();
                    }
                });
    }

    /**
     * Shows whenever an ad is held, without the adload check that showAdmobInterstitialAd applies.
     */
    private void showInterstitialAd2() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    /**
     * Same adload gate as the rewarded show method.
     */
    private void showAdmobInterstitialAd() {
        if (interstitialAd != null && adload.equals("true")) {
            interstitialAd.show(this);
        } else {
            if (adload.equals("true")) {
                VisibleWebView("yes");
            }
        }
    }

    /**
     * Runs after a full-screen ad closes or fails. It hides the spinner and, only when both AdUrl
     * and AdUrlType are set, opens AdUrl. Both values come from the most recent ad call.
     */
    public void AfterAdClose() {
        try {
            progressBar.setVisibility(View.INVISIBLE);
            if(!AdUrl.isEmpty() && !AdUrlType.isEmpty()) {
                // "chrome" requires the fixed browser package and shows a toast if it is missing.
                // "chromeorbrowser" falls back to any app that can view the link. "webviewurl"
                // loads it in the hidden WebView, so the usual reveal handshake shows it.
                if (AdUrlType.equals("chrome")) {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdUrl));
                            // EXTRA_APPLICATION_ID lets the browser reuse one tab for links from
                            // this app; NEW_TASK starts it in its own task.
                            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "browser");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.chrome");
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getApplicationContext(), "Error: Chrome browser is not installed on your device.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, 1);
                } else if (AdUrlType.equals("chromeorbrowser")) {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdUrl));
                            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "browser");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.chrome");
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AdUrl));
                                    i.putExtra(Browser.EXTRA_APPLICATION_ID, "browser");
                                    startActivity(i);
                                } catch (Exception ignored) {
                                    Toast.makeText(getApplicationContext(), "Error: Chrome browser is not installed on your device.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }, 1);
                } else if (AdUrlType.equals("webviewurl")) {
                    inVisibleWebView();
                    webView.loadUrl(AdUrl);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Loads a banner into adView and installs the layout listener that pads adViewBorder around
     * it. AdmobBannerAd must have set the size before this call.
     */
    public void createLoadBanner(Context context, View v) {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The previous listener is removed first, so repeated reloads do not stack listeners.
        adViewBorder.removeOnLayoutChangeListener(bannerLayoutListener);
        adViewBorder.addOnLayoutChangeListener(bannerLayoutListener = new View.OnLayoutChangeListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // percent is the vertical padding in pixels: 30 unless display data is known, 0
                // with paddingAdViewNo. percentAdmob only becomes meaningful once it is read from
                // the display data.
                Double percentAdmob = 50.0;
                int percent = 30;
                if(paddingAdViewNo) percent=0;
                try {
                    // With no vertical change, only a collapsed border (top equal to bottom) has
                    // its padding cleared; otherwise the earlier padding stands.
                    if(oldBottom==bottom && oldTop == top){
                        // Nothing
                        if(top==bottom) adViewBorder.setPadding(0, 0, 0, 0);
                    } else {
                        // A banner container taller than 5 px counts as holding a loaded ad.
                        if(mAdView.getHeight()>5) {
                            if (jsonGetDisplay.has("displayRealSizeH")) {
                                percentAdmob = Double.parseDouble(jsonGetDisplay.optString("displayRealSizeH"));
                                // Padding is 1.5 percent of the real screen height: 2400 px gives
                                // (int)(24*1.5)=36, or 72 with paddingAdViewBig.
                                percent =  ((int)((percentAdmob / 100.0)*1.5));
                                if(paddingAdViewBig) percent *= 2;
                                if(paddingAdViewNo) percent = 0;
                                if (bannerMarginBottom) {
                                    // With addMarginBottom, when the usable height differs from
                                    // the real one, the bottom padding also covers the difference.
                                    // Real 2400, usable 2280 and percent 36 give 36/2+120=138 px.
                                    // A missing displaySizeH makes parseInt throw, which the catch
                                    // absorbs, leaving the padding as it was.
                                    if (!jsonGetDisplay.has("displaySizeH") || !jsonGetDisplay.optString("displaySizeH").equals(jsonGetDisplay.optString("displayRealSizeH"))) {
                                        if(paddingAdViewNo) percent=0;
                                        if(paddingAdViewBig) {
                                            adViewBorder.setPadding(0, percent, 0, percent/4+(Integer.parseInt(jsonGetDisplay.optString("displayRealSizeH")) - Integer.parseInt(jsonGetDisplay.optString("displaySizeH"))));
                                        } else {
                                            adViewBorder.setPadding(0, percent, 0, percent/2+(Integer.parseInt(jsonGetDisplay.optString("displayRealSizeH")) - Integer.parseInt(jsonGetDisplay.optString("displaySizeH"))));
                                        }
                                    } else {
                                        adViewBorder.setPadding(0, percent, 0, 0);
                                    }
                                } else {
                                    adViewBorder.setPadding(0, percent, 0, 0);
                                }
                            } else {
                                adViewBorder.setPadding(0, percent, 0, 0);
                            }
                            // Top alignment moves the padding below the banner, toward the page.
                            if (adAlignTop) adViewBorder.setPadding(0, 0, 0, percent);
                        } else {
                            adViewBorder.setPadding(0, 0, 0, 0);
                        }
                    }

                    // With marginAdWebView, the WebView is pushed clear of the banner by the
                    // border's height, above or below depending on alignment.
                    if(marginAdWebView){
                        if(adAlignTop) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                            params.setMargins(0, adViewBorder.getHeight(), 0, 0);
                        } else {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                            params.setMargins(0, 0, 0, adViewBorder.getHeight());
                        }
                    }

                } catch (Exception e) {}
            }
        });
        // The banner and its border appear only after a successful load. A failed load collapses
        // the banner and hides the border.
        adView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mAdView.setVisibility(View.VISIBLE);
                        adViewBorder.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdOpened() {
                        MyFunction.AdMobBannerAdOpened(getApplicationContext());
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        mAdView.setVisibility(View.GONE);
                        adViewBorder.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Converts the screen width from pixels to dp, e.g. 1080 px at density 2.75 is 392 dp; the
     * adaptive anchored size is computed for that width.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * "Width" returns the screen width in dp. "Height" returns that width times percentAdmob, e.g.
     * (int)(392*0.15)=58. Anything else, or a ratio of 0 or less, gives 0.
     */
    private int percentAdSize(double percentAdmob, String WidthOrHeight) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        if(WidthOrHeight.equals("Width")) return adWidth;
        if (WidthOrHeight.equals("Height") && percentAdmob > 0.0 ) return (int) (adWidth * percentAdmob);
        return 0;
    }




    /**
     * Requests the permission only when it is currently denied; the result arrives in
     * onRequestPermissionsResult under requestCode.
     */
    public void checkPermission(String permission, int requestCode)
    {
        // Checking if permission is not granted
        if (ContextCompat.checkSelfPermission(MainActivity.this, permission) == PackageManager.PERMISSION_DENIED) { ActivityCompat.requestPermissions(MainActivity.this, new String[] { permission }, requestCode); }  }
    /**
     * Handles only STORAGE_PERMISSION_CODE results that carry at least one grant entry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { super.onRequestPermissionsResult(requestCode, permissions, grantResults); if (requestCode == STORAGE_PERMISSION_CODE && grantResults.length > 0) { int grant = grantResults[0]; } }


    /**
     * Uses the launcher registered in onCreate, whose callback asks again while the system still
     * allows asking.
     */
    private void askPermissions(ActivityResultLauncher<String[]> launcher) {
        if (!hasPermissions(PERMISSIONS)) {
            Log.d("SBD: "+"PERMISSIONS", "Launching multiple contract permission launcher for ALL required permissions");
            launcher.launch(PERMISSIONS);
        } else {
            Log.d("SBD: "+"PERMISSIONS", "All permissions are already granted");
        }
    }

    /**
     * Stops at the first missing permission. A null array gives false and an empty array gives
     * true.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, permission)) {
                    Log.d("SBD: "+"PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Log.d("SBD: "+"PERMISSIONS", "Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }

    /**
     * After initialization, the ad is shown only if the placement is ready, and the state is
     * marked 2. A placement that is not ready is only logged. Before initialization the request is
     * queued as state 1, and onUnityAdsReady serves it.
     */
    public void UnityAdDisplayFullScreenAd(String placementId) {
        if (UnityAdsInitialize) {
            if (UnityAds.isReady(placementId)) {
                UnityAds.show(this, placementId);
                if(UnityAdsPendingFullScreenAd!=2) UnityAdsPendingFullScreenAd = 2;
            }
            Log.d("UnityAds", "UnityAdDisplayFullScreenAd");
        } else {
            if (UnityAdsPendingFullScreenAd < 1) UnityAdsPendingFullScreenAd = 1;
        }
    }

    /**
     * The listener passed here receives readiness, start, finish and error events for every
     * placement.
     */
    private void UnityAdInitialize(String UnityAdsGameID, IUnityAdsListener UnityAdsListener, boolean UnityAdsTestMode) {
        UnityAdsImplementation.initialize(getApplicationContext(), UnityAdsGameID, UnityAdsListener, UnityAdsTestMode);
    }

    /**
     * Readiness events replay queued banner and full-screen requests; finish events hand control
     * back to the page.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            Log.d("UnityAds", "onUnityAdsReady " + placementId + " --- ");
            // Any placement becoming ready marks the SDK usable.
            UnityAdsInitialize = true;
            if (UnityAdsPendingBannerAd == 1 && placementId.equals(UnityAdsBannerID)) UnityAdsBannerShow(placementId);
            // A queued full-screen request is served by whichever rewarded or interstitial
            // placement reports ready, not necessarily the one asked for.
            if (UnityAdsPendingFullScreenAd == 1 && (placementId.equals(UnityAdsRewardedID) || placementId.equals(UnityAdsInterstitialID))) UnityAdDisplayFullScreenAd(placementId);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            Log.d("UnityAds", "onUnityAdsStart " + placementId);
        }

        @Override
        public void onUnityAdsFinish(final String placementId, final UnityAds.FinishState finishState) {
            Log.d("UnityAds", "onUnityAdsFinish");
            if (finishState.equals(UnityAds.FinishState.COMPLETED)) {
                // SKIPPED = User skipped the ad without completing, do not reward.
            } else if (finishState.equals(UnityAds.FinishState.SKIPPED)) {
            } else if (finishState.equals(UnityAds.FinishState.ERROR)) {
                // The ad did not finish due to an error.
            }
            // Every outcome, whether completed, skipped or error, shows the page and runs
            // AfterAdClose for full-screen placements; other placements are ignored here.
            if (placementId.equals(UnityAdsRewardedID) || placementId.equals(UnityAdsInterstitialID)) {
                VisibleWebView("yes");
                AfterAdClose();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String error) {
            Log.d("UnityAds Error", error);
        }
    }

    /**
     * Before initialization the request is only queued as state 1, and onUnityAdsReady replays it
     * for the banner placement. After initialization the old banner is removed and destroyed
     * first, so only one lives in the container. The banner always uses UnityAdsBannerID.
     */
    public void UnityAdsBannerShow(String placementId) {
        if (UnityAdsInitialize) {
            if (UnityAdsBottomBanner != null) {
                UnityAdsBottomBannerView.removeView(UnityAdsBottomBanner);
                UnityAdsBottomBanner.destroy();
            }
            UnityAdsBottomBanner = new BannerView(
                    this, UnityAdsBannerID, new UnityBannerSize(UnityBannerAdWidth, UnityBannerAdHeight));
            UnityAdsBottomBanner.setListener(new UnityAdsBannerListener());
            UnityAdsBottomBannerView.addView(UnityAdsBottomBanner);
            UnityAdsBottomBanner.load();
            Log.d("UnityAds", "bottomBanner");
        } else {
            if (UnityAdsPendingBannerAd < 1) UnityAdsPendingBannerAd = 1;
        }
    }

    /**
     * A loaded banner marks state 2 and makes its container visible; the other events are only
     * logged.
     */
    private class UnityAdsBannerListener implements BannerView.IListener {

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            if (UnityAdsPendingBannerAd != 2)   UnityAdsPendingBannerAd = 2;
            if(UnityAdsBottomBannerView.getVisibility()!= View.VISIBLE) UnityAdsBottomBannerView.setVisibility(View.VISIBLE);
            Log.d("UnityAds", "onBannerLoaded");
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            Log.d("UnityAds", "Banner Error" + errorInfo); }

        @Override
        public void onBannerClick(BannerView bannerView) {
            Log.d("UnityAds", "onBannerClick");
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) { Log.d("UnityAds", "onBannerLeftApplication"); }
    }

    /**
     * Requests the in-app rating flow and launches it when the request succeeds. Failures are
     * swallowed and the flow's completion carries no result back to the page.
     */
    public void ReviewPlayStore() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {

            try {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {                });
                }
            } catch (Exception ignored) {}

        });

    }




    public class WebAppInterface {


        /**
         * Context used for toasts.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * The page calls this once its content is ready; it is one half of the reveal handshake.
         */
        @JavascriptInterface
        public void pageload(String pageload){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    Log.d("SBD: pageload", "yes");
                    // Clears any padding before the reveal.
                    webView.setPadding(0, 0, 0, 0);
                    // If the commit already happened, the page is shown now. Otherwise visible
                    // records pageload, and onPageCommitVisible or onProgressChanged shows the
                    // page later.
                    if(visible.equals("onPageCommitVisible")) {
                        Log.d("SBD: pageload permition", "yes");
                        VisiblePermision="yes";
                        Log.d("SBD: pageload", "VisiblePermision yes");

                        try {
                            VisibleWebView("yes");
                        } catch (Exception e) {
                            Log.d("SBD:VisibleWebViewError", String.valueOf(e));
                        }

                        Log.d("SBD: pageload", "visible press");
                        if(!adload.equals("true")){
                            VisibleWebView("no");
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        // The page is up, so the timeout is cancelled.
                        if(timer!=null){timer.cancel(); timer.purge(); }
                    }

                    visible="pageload";
                    Log.d("SBD: visible", "pageload");
                }
            }, 1);
        }

        /**
         * Forces the view visible, bypassing the handshake.
         */
        @JavascriptInterface
        public void pagevisible(String pagevisible){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    VisibleWebView("no");
                }
            }, 1);
        }

        /**
         * Hides the view; it returns only through a later reveal or pagevisible.
         */
        @JavascriptInterface
        public void pageinvisible(String pagevisible){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    webView.setVisibility(View.INVISIBLE);
                }
            }, 1);
        }


        @JavascriptInterface
        public void backenable(String backenable){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    backpress="enable";
                }
            }, 1);
        }

        @JavascriptInterface
        public void backdisable(String backdisable){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    backpress="disable";
                }
            }, 1);
        }


        /**
         * Shares the action text as plain text to one fixed package; a toast reports when that app
         * is missing.
         */
        @JavascriptInterface
        public void messanger(final String action, String value, String extra1, String extra2, String extra3){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, action);
                    intent.setType("text/plain");
                    intent.setPackage("com.facebook.orca");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "Error: Messenger app is not installed on your device.", Toast.LENGTH_LONG).show();
                    }
                }
            }, 1);
        }


        /**
         * Same as messanger with another fixed package, started in a new task.
         */
        @JavascriptInterface
        public void facebook(final String action, String value, String extra1, String extra2, String extra3){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, action);
                    intent.setType("text/plain");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.facebook.katana");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "Error: Facebook app is not installed on your device.", Toast.LENGTH_LONG).show();
                    }
                }
            }, 1);
        }


        /**
         * Opens action in the fixed browser package. value "noFlags" leaves out
         * FLAG_ACTIVITY_NEW_TASK. If that package is missing, value "browser" falls back to any
         * app that can view the link, and other values show a toast.
         */
        @JavascriptInterface
        public void chrome(final String action, final String value, String extra1, String extra2, String extra3){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, "browser");
                    if(!value.equals("noFlags")) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.android.chrome");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        if(value.equals("browser")) {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                                i.putExtra(Browser.EXTRA_APPLICATION_ID, "browser");
                                startActivity(i);
                            } catch (Exception ea) {}
                        } else {
                            Toast.makeText(mContext, "Error: Chrome browser is not installed on your device.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }, 1);
        }


        /**
         * Opens action in whatever app handles viewing it.
         */
        @JavascriptInterface
        public void browser(final String action, String value, String extra1, String extra2, String extra3){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(action));
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, "browser");
                    startActivity(intent);
                }
            }, 1);
        }


        /**
         * action names the package, with "mypackage" meaning this app. value "market" or "play"
         * builds the store details link for it in market or https form; any other value is used as
         * the link itself. nopackage "nosetpackage" lets any app take the link instead of the
         * store package.
         */
        @JavascriptInterface
        public void playstore(final String action, final String nopackage, final String value, String extra1, String extra2){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    String url = value;
                    String link = action;
                    try {
                        if(link.equals("mypackage")) link =  getPackageName();
                        if(url.equals("market")) url = "market://details?id=" + link;
                        else if(url.equals("play")) url = "https://play.google.com/store/apps/details?id=" + link;
                        if(nopackage.equals("nosetpackage")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            intent.setPackage("com.android.vending");
                            startActivity(intent);
                        }
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mContext, "Error: Play Store isn't starting.", Toast.LENGTH_LONG).show();
                    }
                }
            }, 1);
        }


        /**
         * Opens action in the fixed video app package; a toast reports when it cannot start.
         */
        @JavascriptInterface
        public void youtube(final String action, String value, String extra1, String extra2, String extra3){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(action));
                        intent.setPackage("com.google.android.youtube");
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(mContext, "Error: Youtube isn't starting.", Toast.LENGTH_LONG).show();
                    }
                }
            }, 1);
        }

        /**
         * Same as the back button, but it ignores backdisable.
         */
        @JavascriptInterface
        public void BackPressed(String value, String extra1, String extra2, String extra3, String extra4) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                        try {

                                    if (webView.canGoBack()) {
                                        webView.goBack();
                                    } else {
                                        try {
                                            webView.postUrl(mainurl, postData.getBytes());
                                        } catch (Exception ignored) {
                                        }
                                    }
                        } catch (Exception e) {
                        }
                    }

            }, 1);
        }

        /**
         * Passes function and Topic to JobFunction.Firebase. other "getInstanceId" makes a second
         * call for the instance id.
         */
        @JavascriptInterface
        public void Firebase(String function, String Topic, String other, String s3, String s4) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        JobFunction.Firebase(getApplicationContext(),function, Topic);
                        if(other.equals("getInstanceId"))  JobFunction.Firebase(getApplicationContext(),"getInstanceId","");
                    } catch (Exception e) {
                    }
                }

            }, 1);
        }


        /**
         * Configures and optionally loads the AdMob banner. Option flags come first, then the
         * size, then the load, then visibility; the size must be set before createLoadBanner
         * loads.
         */
        @JavascriptInterface
        public void AdmobBannerAd(String AdID, String AdShowHide, final String startAdLoad, String size, final String other1){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        adAlignTop=false;
                        marginAdWebView=false;
                        paddingAdViewBig=false;
                        paddingAdViewNo=false;

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adViewBorder.getLayoutParams();
                        // other1 holds "&"-separated words, e.g. "alignTop&marginAdWebView" puts
                        // the border at the top, turns bannerMarginBottom off and pushes the
                        // WebView down by the border's height. addRule with 0 removes
                        // ALIGN_PARENT_BOTTOM.
                        if(!other1.isEmpty()){List<String> other=Arrays.asList(other1.split("&"));for (String str : other) {if(str.equals("removeMarginBottom")) {bannerMarginBottom=false;}else if(str.equals("addMarginBottom")) {bannerMarginBottom=true;}else if(str.equals("marginAdWebView")) {marginAdWebView=true;} else if(str.equals("paddingAdViewBig")) {paddingAdViewBig=true;} else if(str.equals("paddingAdViewNo")) {paddingAdViewNo=true;} else if(str.equals("alignTop")) {adAlignTop=true;bannerMarginBottom=false;params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);adViewBorder.setLayoutParams(params);} else if(str.equals("alignBottom")) {adAlignTop=false;params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);adViewBorder.setLayoutParams(params);}}}
                        // Named sizes map to AdSize constants; "Adaptive", an empty string and
                        // anything unmatched use the adaptive size. "0.15percentAdSize" gives the
                        // screen width by 15 percent of it in dp, and "320.50" gives 320 by 50.
                        // The percent form is tested first because it can contain a dot too. Sizes
                        // of 1 or less are ignored.
                        if(size.equals("BANNER")){adView.setAdSize(AdSize.BANNER);} else if(size.equals("FULL_BANNER")) { adView.setAdSize(AdSize.FULL_BANNER); } else if(size.equals("LARGE_BANNER")) { adView.setAdSize(AdSize.LARGE_BANNER); } else if(size.equals("LEADERBOARD")) { adView.setAdSize(AdSize.LEADERBOARD); } else if(size.equals("MEDIUM_RECTANGLE")) { adView.setAdSize(AdSize.MEDIUM_RECTANGLE); } else if(size.equals("SMART_BANNER")) { adView.setAdSize(AdSize.SMART_BANNER); } else if(size.equals("Adaptive")) { adView.setAdSize(adSize); } else if(size.equals("WIDE_SKYSCRAPER")) { adView.setAdSize(AdSize.WIDE_SKYSCRAPER); } else if(!size.isEmpty() && size.indexOf("percentAdSize") > 0 ) { int adWidth = percentAdSize(Double.parseDouble(size.split("percentAdSize")[0]), "Width"); int adHeight = percentAdSize(Double.parseDouble(size.split("percentAdSize")[0]), "Height");if(adWidth>1 && adHeight>1) adView.setAdSize(new AdSize(adWidth, adHeight));  } else if(!size.isEmpty() && size.indexOf(".") > 0 ) { int adWidth = Integer.parseInt(size.split("\\.")[0]); int adHeight = Integer.parseInt(size.split("\\.")[1]);if(adWidth>1 && adHeight>1) adView.setAdSize(new AdSize(adWidth, adHeight));  } else { adView.setAdSize(adSize);  }
                        // Both "adload" and "adreload" start a new banner request.
                        if (startAdLoad.equals("adload") || startAdLoad.equals("adreload")) { view = getWindow().getDecorView().getRootView(); createLoadBanner(getApplicationContext(), view); }
                        // "hide" and "invisible" both keep the space but hide the border, "gone"
                        // frees the space, and only "visible" also shows the ad container.
                        if(AdShowHide.equals("visible")){
                            adViewBorder.setVisibility(View.VISIBLE);
                            mAdView.setVisibility(View.VISIBLE);
                        } else if(AdShowHide.equals("invisible")) {
                            adViewBorder.setVisibility(View.INVISIBLE);
                        } else if(AdShowHide.equals("gone")) {
                            adViewBorder.setVisibility(View.GONE);
                        } else if(AdShowHide.equals("hide")) {
                            adViewBorder.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {}
                }
            }, 1);
        }

        /**
         * Unity counterpart of AdmobBannerAd, acting on the Unity banner container.
         */
        @JavascriptInterface
        public void UnityBannerAd(String AdID, String AdShowHide, final String startAdLoad, String size, final String other1){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        UnityadAlignTop=false;
                        UnitymarginAdWebView=false;
                        UnitypaddingAdViewBig=false;
                        UnitypaddingAdViewNo=false;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) UnityAdsBottomBannerView.getLayoutParams();
                        if(!other1.isEmpty()){List<String> other=Arrays.asList(other1.split("&"));for (String str : other) {if(str.equals("removeMarginBottom")) {UnitybannerMarginBottom=false;}else if(str.equals("addMarginBottom")) {UnitybannerMarginBottom=true;}else if(str.equals("marginAdWebView")) {UnitymarginAdWebView=true;} else if(str.equals("paddingAdViewBig")) {UnitypaddingAdViewBig=true;} else if(str.equals("paddingAdViewNo")) {UnitypaddingAdViewNo=true;} else if(str.equals("alignTop")) {UnityadAlignTop=true;UnitybannerMarginBottom=false;params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);UnityAdsBottomBannerView.setLayoutParams(params);} else if(str.equals("alignBottom")) {UnityadAlignTop=false;params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);UnityAdsBottomBannerView.setLayoutParams(params);}}}
                        // Only the percent and W.H forms change the Unity size; named sizes are
                        // ignored here.
                        if(!size.isEmpty() && size.indexOf("percentAdSize") > 0 ) { int adWidth = percentAdSize(Double.parseDouble(size.split("percentAdSize")[0]), "Width"); int adHeight = percentAdSize(Double.parseDouble(size.split("percentAdSize")[0]), "Height");if(adWidth>1 && adHeight>1){UnityBannerAdWidth=adWidth; UnityBannerAdHeight=adHeight;}  } else if(!size.isEmpty() && size.indexOf(".") > 0 ) { int adWidth = Integer.parseInt(size.split("\\.")[0]); int adHeight = Integer.parseInt(size.split("\\.")[1]);if(adWidth>1 && adHeight>1) {UnityBannerAdWidth=adWidth; UnityBannerAdHeight=adHeight;}  }
                        if (startAdLoad.equals("adload") || startAdLoad.equals("adreload")) {UnityAdsBannerShow(UnityAdsBannerID);}
                        if(AdShowHide.equals("visible")){
                            UnityAdsBottomBannerView.setVisibility(View.VISIBLE);
                            mAdView.setVisibility(View.VISIBLE);
                        } else if(AdShowHide.equals("invisible")) {
                            UnityAdsBottomBannerView.setVisibility(View.INVISIBLE);
                        } else if(AdShowHide.equals("gone")) {
                            UnityAdsBottomBannerView.setVisibility(View.GONE);
                        } else if(AdShowHide.equals("hide")) {
                            UnityAdsBottomBannerView.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {}
                }
            }, 1);
        }


        /**
         * Requests a full-screen AdMob ad of adFormat Interstitial, Rewarded or
         * RewardedInterstitial; adsurls and adurltypes choose what AfterAdClose opens afterwards.
         */
        @JavascriptInterface
        public void AdmobInterstitialAndRewardedAd(String AdID, String adtype, final String intensialLoadCheck, final int millis, final int adversions, final String NoAutoVisible, final String adsurls, final String adurltypes, String other, String extra1, String extra2, final String adFormat){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        // Calls with any adversions other than 2 do nothing.
                        if (adversions == 2) {
                            if (adsurls.isEmpty()) AdUrl = ""; else AdUrl = adsurls;
                            if (adurltypes.isEmpty()) AdUrlType = ""; else AdUrlType = adurltypes;

                            // With millis above 10, the page is hidden, adload allows showing, and
                            // adtimer shows the page again after millis unless NoAutoVisible is
                            // set. With 10 or less adload is not set here, so the show methods
                            // display nothing unless an earlier call left it "true".
                            if (millis > 10) {
                                adload = "true";inVisibleWebView();
                                adtimer=new Timer();
                                adtimer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        mHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (!NoAutoVisible.equals("NoAutoVisible")) {VisibleWebView("yes"); progressBar.setVisibility(View.INVISIBLE);} if (adtimer!=null) { adtimer.cancel(); adtimer.purge(); }

                                            }
                                        }, 1);
                                    }
                                }, millis, 10000000  );
                            }

                            // "check" with a preloaded ad shows it when adtype is show or
                            // showonly, and "showonlypreload" shows a preloaded ad. Otherwise
                            // "check" or "new" loads a fresh ad, which shows itself on load, and
                            // turns the spinner on; e.g. ("check","show") with nothing cached
                            // falls through to a new load.
                            if (adFormat.equals("Interstitial")) {
                                if (intensialLoadCheck.equals("check") && interstitialAd != null) {
                                    if (adtype.equals("show") || adtype.equals("showonly")) showAdmobInterstitialAd();
                                } else if (adtype.equals("showonlypreload") && interstitialAd != null) {
                                    showAdmobInterstitialAd();
                                } else if (intensialLoadCheck.equals("check") || intensialLoadCheck.equals("new")) {
                                    LoadAdmobInterstitialAd(getApplicationContext(), null, AdID, adtype, millis);
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            } else if (adFormat.equals("Rewarded")) {
                                if (intensialLoadCheck.equals("check") && rewardedAd != null) {
                                    if (adtype.equals("show") || adtype.equals("showonly")) showAdmobRewardedAd();
                                } else if (adtype.equals("showonlypreload") && rewardedAd != null) {
                                    showAdmobRewardedAd();
                                } else if (intensialLoadCheck.equals("check") || intensialLoadCheck.equals("new")) {
                                    AdmobLoadRewardedAd(getApplicationContext(), null, AdID, adtype, millis);
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            } else if (adFormat.equals("RewardedInterstitial")) {
                                if (intensialLoadCheck.equals("check") && rewardedInterstitialAd != null) {
                                    if (adtype.equals("show") || adtype.equals("showonly")) showAdmobRewardedInterstitialAd();
                                } else if (adtype.equals("showonlypreload") && rewardedInterstitialAd != null) {
                                    showAdmobRewardedInterstitialAd();
                                } else if (intensialLoadCheck.equals("check") || intensialLoadCheck.equals("new")) {
                                    LoadAdmobRewardedInterstitialAd(getApplicationContext(), null, AdID, adtype, millis);
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }


                        }
                    } catch (Exception e) {}
                }
            }, 1);
        }


        /**
         * Unity counterpart of the call above. The same millis and adload rules apply, but only
         * Interstitial and Rewarded formats exist.
         */
        @JavascriptInterface
        public void UnityInterstitialAndRewardedAd(String AdID, String adtype, final String intensialLoadCheck, final int millis, final int adversions, final String NoAutoVisible, final String adsurls, final String adurltypes, String other, String extra1, String extra2, final String adFormat){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (adversions == 2) {
                            if (adsurls.isEmpty()) AdUrl = ""; else AdUrl = adsurls;
                            if (adurltypes.isEmpty()) AdUrlType = ""; else AdUrlType = adurltypes;
                            if (millis > 10) {
                                adload = "true";inVisibleWebView();
                                adtimer=new Timer();
                                adtimer.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        mHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (!NoAutoVisible.equals("NoAutoVisible")) {VisibleWebView("yes"); progressBar.setVisibility(View.INVISIBLE);} if (adtimer!=null) { adtimer.cancel(); adtimer.purge(); }
                                            }
                                        }, 1);
                                    }
                                }, millis, 10000000  );
                            }

                            if (adFormat.equals("Interstitial")) {
                                // A non-empty AdID replaces the placement id for all later calls,
                                // and only intensialLoadCheck "new" requests a display.
                                if (!AdID.isEmpty()) UnityAdsInterstitialID=AdID;
                                if (intensialLoadCheck.equals("new")){
                                    UnityAdDisplayFullScreenAd(UnityAdsInterstitialID);
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            } else if (adFormat.equals("Rewarded")) {
                                if (!AdID.isEmpty()) UnityAdsRewardedID=AdID;
                                if (intensialLoadCheck.equals("new")){
                                    UnityAdDisplayFullScreenAd(UnityAdsRewardedID);
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception e) {}
                }
            }, 1);
        }

        /**
         * Plays url through a new MediaPlayer. stop "stopall" first stops and releases the current
         * player, and loop "loop" repeats the sound.
         */
        @JavascriptInterface
        public void playsound(String url, final String loop, final String stop, String extra1, String extra2) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        if(stop.equals("stopall")){
                            if (player != null) {player.stop();player.release();player = null;}
                        }
                        // Without "stopall", a playing sound continues while the field moves to
                        // the new player.
                        if(!url.isEmpty()) {
                            player = new MediaPlayer();
                            player.setDataSource(url);
                            // prepare() is synchronous, so the sound is ready before start; for a
                            // remote url this waits on the main thread.
                            player.prepare();
                            player.start();
                            // On completion the player is released, and the field is cleared only
                            // if it still points at that player, so a newer sound keeps its
                            // reference. A looping player never completes and is freed only by
                            // "stopall".
                            player.setOnCompletionListener(finished -> { if (player == finished) player = null; finished.release(); });
                            if(loop.equals("loop"))player.setLooping(true);
                        }
                    } catch (Exception e) {}

                }
            }, 1);
        }

        /**
         * colorValue is "transparent" or anything Color.parseColor accepts, such as "#RRGGBB". An
         * unparsable value throws and is swallowed, leaving colors unchanged; unknown targets do
         * nothing.
         */
        @JavascriptInterface
        public void setBackground(String target, String colorValue, String adtype, String extra1, String extra2) {
            try {
                int color = Color.TRANSPARENT;
                if(!colorValue.equals("transparent")) color = Color.parseColor(colorValue);
                if(target.equals("mainActivity")) mainActivity.setBackgroundColor(color);
                else if(target.equals("webView")) webView.setBackgroundColor(color);
                else if(target.equals("progressBar")) progressBar.setBackgroundColor(color);
                else if(target.equals("adViewBorder")) adViewBorder.setBackgroundColor(color);
                else if(target.equals("mAdView")) mAdView.setBackgroundColor(color);
                else if(target.equals("UnityAdsBottomBannerView")) UnityAdsBottomBannerView.setBackgroundColor(color);
            } catch (Exception e) {}

        }

        /**
         * "SHORT" gives a short toast; anything else gives a long one.
         */
        @JavascriptInterface
        public void showToast(String toast, String length) {
            if(length.equals("SHORT")) Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
            else Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
        }

        /**
         * length "short" shortens the toast, and icon "no" drops the icon. Unknown types fall back
         * to the normal style, which never shows an icon.
         */
        @JavascriptInterface
        public void Toasty(String value, String type, String length, String icon, String extra) {
            try {
                int duration=Toast.LENGTH_LONG;
                boolean withIcon=true;
                if (length.equals("short")) duration=Toast.LENGTH_SHORT;
                if (icon.equals("no")) withIcon=false;

                if (type.equals("success")) {
                    Toasty.success(mContext, value, duration, withIcon).show();
                } else if (type.equals("error")) {
                    Toasty.error(mContext, value, duration, withIcon).show();
                } else if (type.equals("info")) {
                    Toasty.info(mContext, value, duration, withIcon).show();
                } else if (type.equals("warning")) {
                    Toasty.warning(mContext, value, duration, withIcon).show();
                } else if (type.equals("normal")) {
                    Toasty.normal(mContext, value, duration).show();
                } else {
                    Toasty.normal(mContext, value, duration).show();
                }
            } catch (Exception ignored) {}

        }

        @JavascriptInterface
        public int getAndroidVersion() {
            // e.g. 33 on Android 13.
            return Build.VERSION.SDK_INT;
        }

        @JavascriptInterface
        public void showAndroidVersion(String version) {
            Toast.makeText(mContext, version, Toast.LENGTH_SHORT).show();
        }

        /**
         * Runs the rating flow from the main thread; any failure is swallowed.
         */
        @JavascriptInterface
        public void reviewPlayStore(String value, String extra1, String extra2, String extra3, String extra4){
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        ReviewPlayStore();
                    } catch (Exception ignored) {}
                }
            }, 1);
        }


    }

}
