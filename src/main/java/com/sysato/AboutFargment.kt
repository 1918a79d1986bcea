/*
 * Shows a two-part Hindi biography on an about screen and, when a Firestore document allows it,
 * fills two banner slots and one native ad slot. onCreateView binds the views, sets the text, then
 * starts a Firestore read whose success callback decides which ad loaders run. Both banners use
 * the same unit ID. The native loader inflates a layout, binds its assets in populateNativeAdView,
 * swaps it into its container and keeps the ad in nativeAd. onDestroyView destroys whichever ads
 * were created.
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

class AboutFargment : Fragment() {

    /**
     * Assigned in onCreateView; reading any of these lateinit views before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var txtAbout: TextView
    private lateinit var txtAboutTwo: TextView
    private lateinit var imgPremanand: ImageView
    private lateinit var adContainerTop: FrameLayout
    private lateinit var adContainerBottom: FrameLayout
    private lateinit var nativeAdContainer: FrameLayout
    /**
     * The native ad shown, destroyed when another replaces it or the view goes.
     */
    private var nativeAd: NativeAd? = null

    /**
     * Obtained when the fragment is constructed, before any view exists; it is only used by
     * loadAdIdsFromFirestore.
     */
    private val firestore = FirebaseFirestore.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_about, container, false)

        txtAbout = view.findViewById(R.id.txtAbout)
        txtAboutTwo = view.findViewById(R.id.txtAboutTwo)
        imgPremanand = view.findViewById(R.id.imgPremanand)
        adContainerTop = view.findViewById(R.id.adContainerTop)
        adContainerBottom = view.findViewById(R.id.adContainerBottom)
        nativeAdContainer = view.findViewById(R.id.nativeAdContainer)

        txtAbout.text = ("श्री प्रेमानंद जी महाराज का जीवन परिचय:\n\n" +
                "• जन्म: 30 मार्च 1969, अखरी गांव, सारसौल ब्लॉक, कानपुर, उत्तर प्रदेश में हुआ। उनका असली नाम था अनिरुद्ध कुमार पांडे।\n\n" +
                "• बचपन: एक सादगीपूर्ण, धार्मिक ब्राह्मण परिवार में, जिनके पिता श्री शंभु पांडे, माता श्रीमती रमा देवी और दादा संन्यासी थे।\n\n" +
                "• प्रारंभिक भक्ति: बचपन से ही उन्होंने राम-जय राम और कृष्ण-गोविंद हरे मुरारी जैसे जाप शुरू कर दिए।\n\n" +
                "• 13 वर्ष की उम्र में: उन्होंने निश्चंत्र संन्यास की दीक्षा ली और ‘आनंदस्वरूप ब्रह्मचारी’ नाम ग्रहण किया। बाद में ‘स्वामी आनंदाश्रम’ के नाम से जाने गए।\n\n ")

        // The second string opens with a newline, so the list continues in this view after the
        // first one.
        txtAboutTwo.text = ("\n• आध्यात्मिक अनुभव: वाराणसी में गंगा तट पर तपस्या के दौरान, उन्होंने राधावल्लभ संप्रदाय में दीक्षा ली और बड़े गुरु, श्रीहित गौरांगी शरण जी महाराज से “निज मंत्र” प्राप्त किया। \n\n" +
                "• आश्रम और सेवा: 2016 में उन्होंने “श्री हित राधा केली कुंज ट्रस्ट” की स्थापना की। यह ट्रस्ट वृन्दावन में यात्रियों को भोजन, आवास, चिकित्सा और अन्य आवश्यकताएँ प्रदान करता है।\n\n" +
                "• शिक्षाएँ: गुरु का महत्व, ब्रह्मचर्य का पालन, सादगी और भक्ति पर बल देते हैं। उन्होंने यह भी समझाया कि आत्मा की शुद्धता और चरित्र ही असली संपत्ति है। \n\n" +
                "• प्रसिद्धि और भक्तमंडली: विराट कोहली-अनुष्का शर्मा, राज कुंद्रा-शिल्पा शेट्टी, और रैपर बादशाह जैसे कई सेलिब्रिटी उनके सत्संग में आते रहे हैं। दर्शन के लिए एक साल तक का इंतजार करना पड़ता है। \n\n" +
                "• सामाजिक संदेश और मार्गदर्शन:\n" +
                "  – उन्होंने व्यावहारिक जीवन में दुर्घटनाओं और अकाल मृत्यु से बचने के उपाय बताएं। \n" +
                "  – एक निःसंतान महिला को धैर्य, श्रद्धा और कड़वी टिप्पणियों की अनदेखी करने का संदेश दिया। \n\n" +
                "• वर्तमान स्थितियाँ: वे आज भी वृंदावन में रहकर सत्संग, भजन और प्रवचन करते हैं। उनका जीवन राधा-भक्ति और सेवा-भावना से पूर्ण है।  \n\n" +
                "समर्पित, निर्मल और आध्यात्मिक मार्गदर्शक—श्री प्रेमानंद जी महाराज की कहानी हमें सादगी, भक्ति और गुरु-शिष्य की पवित्रता का संदेश देती है।")

        // Runs only after every container is bound, because the Firestore callback and ad loaders
        // write into those containers.
        loadAdIdsFromFirestore()

        return view
    }

    /**
     * Reads ads/about_fragment once. A missing adShow counts as "No", so nothing loads, and an
     * empty or missing unit ID skips only that ad type. For example, adShow "yes" with adUnitId
     * set and nativeAdUnitId absent loads the two banners only. No failure listener is attached,
     * so on a failed read the containers stay as the layout left them.
     */
    private fun loadAdIdsFromFirestore() {
        firestore.collection("ads").document("about_fragment")
            .get()
            .addOnSuccessListener { document ->
                if (!isAdded) return@addOnSuccessListener  // Fragment detach hone par return kare

                // A null or absent document means no ad slots are touched.
                if (document != null && document.exists()) {
                    val bannerAdUnitId = document.getString("adUnitId") ?: ""
                    val nativeAdUnitId = document.getString("nativeAdUnitId") ?: ""
                    val adShow = document.getString("adShow") ?: "No"

                    if (adShow.equals("Yes", ignoreCase = true)) {
                        if (bannerAdUnitId.isNotEmpty()) loadBannerAds(bannerAdUnitId)
                        if (nativeAdUnitId.isNotEmpty()) loadNativeAd(nativeAdUnitId)
                    }
                }
            }
    }

    /**
     * Both banners share one AdRequest and one unit ID. Clearing each container first means a
     * repeated call replaces its banner instead of stacking a second one. requireContext() is
     * reached only after the isAdded check in the Firestore callback.
     */
    private fun loadBannerAds(adUnitId: String) {
        val adRequest = AdRequest.Builder().build()

        // Top Banner
        val adViewTop = AdView(requireContext())
        // Ad size and unit ID must be set before loadAd is called on the AdView.
        adViewTop.setAdSize(AdSize.BANNER)
        adViewTop.setAdUnitId(adUnitId)
        adContainerTop.removeAllViews()
        adContainerTop.addView(adViewTop)
        adContainerTop.visibility = View.VISIBLE
        adViewTop.loadAd(adRequest)

        // Bottom Banner
        val adViewBottom = AdView(requireContext())
        adViewBottom.setAdSize(AdSize.BANNER)
        adViewBottom.setAdUnitId(adUnitId)
        adContainerBottom.removeAllViews()
        adContainerBottom.addView(adViewBottom)
        adContainerBottom.visibility = View.VISIBLE
        adViewBottom.loadAd(adRequest)
    }

    private fun loadNativeAd(adUnitId: String) {
        // The ad can arrive after the view is gone. The callback therefore checks isAdded,
        // activity and view first, and destroys the ad at once so it is not kept.
        val adLoader = AdLoader.Builder(requireContext(), adUnitId)
            .forNativeAd { nativeAd ->
                if (!isAdded || activity == null || view == null) {
                    nativeAd.destroy()
                    return@forNativeAd
                }

                // The container is passed only so layout params are resolved. The view is attached
                // later, after its assets are filled.
                val adView = LayoutInflater.from(requireContext())
                    .inflate(R.layout.native_ad_layout, nativeAdContainer, false) as NativeAdView

                populateNativeAdView(nativeAd, adView)

                // Destroys the previously shown ad before keeping the new one, so at most one
                // native ad is held at a time.
                this.nativeAd?.destroy()
                this.nativeAd = nativeAd
                nativeAdContainer.removeAllViews()
                nativeAdContainer.addView(adView)
                nativeAdContainer.visibility = View.VISIBLE
            }
            .withAdListener(object : AdListener() {
                // The container is hidden on failure, so an empty slot takes no space.
                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.e("AdMob", "Native Ad failed: ${error.message}")
                    nativeAdContainer.visibility = View.GONE
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Asset views are registered on the NativeAdView before setNativeAd, which is called last. The
     * headline is cast without a null check. Body, icon and call-to-action are each hidden when
     * the ad lacks them, and shown again when present, so a reused layout does not keep stale
     * visibility.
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

        // Must follow the asset assignments above so the SDK ties those views to this ad.
        adView.setNativeAd(nativeAd)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Banners and the native ad keep the context and go on refreshing until destroyed.
        (adContainerTop.getChildAt(0) as? AdView)?.destroy()
        (adContainerBottom.getChildAt(0) as? AdView)?.destroy()
        nativeAd?.destroy()
    }
}
