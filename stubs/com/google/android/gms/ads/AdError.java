// Stand-in for Google Mobile Ads (play-services-ads), which is not served here: no ads are shown.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
