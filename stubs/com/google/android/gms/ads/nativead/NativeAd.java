// Stand-in for Google Mobile Ads' NativeAd (see AdLoader): the assets of a test ad, which has no
// icon.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/**
 * Holds an ad's text; unlike Google Mobile Ads, getIcon always gives null and destroy frees
 * nothing.
 */
public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    private final String headline;
    private final String body;
    private final String callToAction;

    public NativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public Image getIcon() {
        return null;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void destroy() {
    }
}
