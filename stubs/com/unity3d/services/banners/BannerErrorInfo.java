// Stand-in for the Unity Ads SDK (3.x API), which is not served here: no ads are shown.
package com.unity3d.services.banners;

public class BannerErrorInfo {
    /**
     * Unlike the library's, this carries no errorCode.
     */
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}
