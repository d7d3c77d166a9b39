/*
 * A minimal WebResourceRequest for tests that call a WebViewClient's request methods directly.
 * Only the URL varies; it always reports a GET from a subframe, with no redirect, no gesture and
 * no headers.
 */
package com.pritevik.ludogirl2;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Collections;
import java.util.Map;

/** A GET of a URL, as a WebView hands it to its client. */
class FakeRequest implements WebResourceRequest {
    private final Uri url;

    FakeRequest(String url) {
        this.url = Uri.parse(url);
    }

    public Uri getUrl() { return url; }
    public boolean isForMainFrame() { return false; }
    public boolean isRedirect() { return false; }
    public boolean hasGesture() { return false; }
    public String getMethod() { return "GET"; }
    public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
}
