/*
 * Shows the team screen and, when the Firestore document ads/about_fragment turns ads on, fills
 * two banner slots and one native ad slot. onCreateView finds the three containers before it
 * starts the asynchronous read, so every later callback can use them. The read's success callback
 * loads banners and the native ad. The native loader then inflates, fills and swaps in the ad view
 * and keeps the NativeAd in a field. onDestroyView destroys the banners and the held native ad,
 * because both outlive the view unless destroyed.
 */
package com.sysato

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.firestore.FirebaseFirestore

class AboutTeamFragment : Fragment() {

    /**
     * The three containers are assigned in onCreateView before any ad request starts, so the
     * Firestore and ad callbacks never reach them uninitialized.
     */
    private lateinit var adContainerTop: FrameLayout
    private lateinit var adContainerBottom: FrameLayout
    private lateinit var nativeAdContainer: FrameLayout
    /**
     * The native ad shown, destroyed when another replaces it or the view goes.
     */
    private var nativeAd: NativeAd? = null
    private val firestore = FirebaseFirestore.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container itself.
        val view = inflater.inflate(R.layout.about_team, container, false)

        adContainerTop = view.findViewById(R.id.adContainerTop)
        adContainerBottom = view.findViewById(R.id.adContainerBottom)
        nativeAdContainer = view.findViewById(R.id.nativeAdContainer)

        // The read is asynchronous, so the view is returned at once and ads appear later, or
        // never.
        loadAdIdsFromFirestore()
        return view
    }

    private fun loadAdIdsFromFirestore() {
        firestore.collection("ads")
            .document("about_fragment")
            .get()
            .addOnSuccessListener { document ->
                if (!isAdded) return@addOnSuccessListener

                // A missing document or failed read leaves all three containers as the layout
                // defined them.
                if (document != null && document.exists()) {
                    val bannerId = document.getString("adUnitId") ?: ""
                    val nativeId = document.getString("nativeAdUnitId") ?: ""
                    val adShow = document.getString("adShow") ?: "No"

                    // Missing fields become an empty ID or "No". Only a case-insensitive "Yes", so
                    // also "yes" or "YES", turns ads on, and an empty unit ID skips just that kind
                    // of ad.
                    if (adShow.equals("Yes", ignoreCase = true)) {
                        if (bannerId.isNotEmpty()) loadBannerAds(bannerId)
                        if (nativeId.isNotEmpty()) loadNativeAd(nativeId)
                    }
                }
            }
    }

    /**
     * Both banners share one unit ID and one request but need separate AdView objects, since a
     * view can have only one parent.
     */
    private fun loadBannerAds(adId: String) {
        val adRequest = AdRequest.Builder().build()

        val topAd = AdView(requireContext()).apply {
            setAdSize(AdSize.BANNER)
            adUnitId = adId
        }
        // Clearing first keeps the container at a single banner, which is the only child
        // onDestroyView looks at.
        adContainerTop.removeAllViews()
        adContainerTop.addView(topAd)
        adContainerTop.visibility = View.VISIBLE
        topAd.loadAd(adRequest)

        val bottomAd = AdView(requireContext()).apply {
            setAdSize(AdSize.BANNER)
            adUnitId = adId
        }
        adContainerBottom.removeAllViews()
        adContainerBottom.addView(bottomAd)
        adContainerBottom.visibility = View.VISIBLE
        bottomAd.loadAd(adRequest)
    }

    private fun loadNativeAd(nativeId: String) {
        // forNativeAd can run after the user has left the screen, which is why the callback checks
        // the fragment first.
        val builder = AdLoader.Builder(requireContext(), nativeId)
            .forNativeAd { nativeAd ->
                // Check if fragment is still attached, with a view, to avoid reference errors
                if (!isAdded || view == null) {
                    // The ad can no longer be shown once the fragment is detached or its view is
                    // gone, so it is destroyed here.
                    nativeAd.destroy()
                    return@forNativeAd
                }

                val inflater = LayoutInflater.from(requireContext())
                // The container is passed only for layout parameters. The view is added further
                // down, after its assets are filled.
                val adView = inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false) as NativeAdView

                populateNativeAdView(nativeAd, adView)
                // The previous ad is destroyed only once the new one is bound, and the field then
                // holds the one ad onDestroyView must destroy.
                this.nativeAd?.destroy()
                this.nativeAd = nativeAd
                nativeAdContainer.removeAllViews()
                nativeAdContainer.addView(adView)
                nativeAdContainer.visibility = View.VISIBLE
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.e("AdMob", "Native Ad failed: ${error.message}")
                    // Hiding the container keeps an empty native slot from taking space.
                    nativeAdContainer.visibility = View.GONE
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()

        builder.loadAd(AdRequest.Builder().build())
    }

    /**
     * Registers each asset view with the NativeAdView so the SDK knows which view shows which
     * asset. It then fills them: the headline always, while body, icon and call to action are
     * hidden when the ad has none.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        val mediaView: MediaView = adView.findViewById(R.id.ad_media)
        adView.mediaView = mediaView
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)

        (adView.headlineView as TextView).text = nativeAd.headline

        if (nativeAd.body == null) {
            adView.bodyView?.visibility = View.GONE
        } else {
            adView.bodyView?.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.icon == null) {
            adView.iconView?.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)
            adView.iconView?.visibility = View.VISIBLE
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView?.visibility = View.GONE
        } else {
            (adView.callToActionView as TextView).text = nativeAd.callToAction
            adView.callToActionView?.visibility = View.VISIBLE
        }

        // Assigned last, after every asset view is registered and filled, since this ties the ad
        // to the finished view.
        adView.nativeAd = nativeAd
    }

    override fun onDestroyView() {
        // The safe casts give null for containers that never got a banner, so this also runs
        // cleanly when ads were off.
        super.onDestroyView()
        // Banners and the native ad keep the context and go on refreshing until destroyed.
        (adContainerTop.getChildAt(0) as? AdView)?.destroy()
        (adContainerBottom.getChildAt(0) as? AdView)?.destroy()
        nativeAd?.destroy()
    }
}
