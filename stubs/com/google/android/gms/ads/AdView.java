// Stand-in for Google Mobile Ads' banner (ad services are not rebuilt): a unit id of the form
// ca-app-pub-<digits>/<digits> loads a plain placeholder with the word "Ad"; any other id leaves
// the banner empty. Loads answer on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.regex.Pattern;

public class AdView extends FrameLayout {

    static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Takes the placeholder away. */
    public void destroy() {
        removeAllViews();
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null || !AD_UNIT_ID.matcher(adUnitId).matches()) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.BLACK);
            ad.setBackgroundColor(Color.LTGRAY);
            float density = getResources().getDisplayMetrics().density;
            addView(ad, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
        });
    }
}
