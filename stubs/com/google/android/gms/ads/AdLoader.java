// Stand-in for Google Mobile Ads' native ad loader (ad services are not rebuilt): a unit id of the
// form ca-app-pub-<digits>/<digits> hands over a test native ad with a headline, a body and a call
// to action; any other id calls onAdFailedToLoad. Loads answer on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        onNativeAdLoaded = builder.onNativeAdLoaded;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdView.AD_UNIT_ID.matcher(adUnitId).matches()) {
                onNativeAdLoaded.onNativeAdLoaded(new NativeAd("Test ad", "A test native ad.", "Open"));
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError("Invalid ad unit id: " + adUnitId));
            }
        });
    }

    public static class Builder {

        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            onNativeAdLoaded = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
