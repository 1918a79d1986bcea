/*
 * Shows the signed-in user's count for today, read from the users/{uid} document in Firestore, and
 * offers two buttons that replace this screen with HomeFragment or SpeechRecognizerFragment. When
 * the ads config document allows it, it also places banner ads in the top and bottom containers.
 * onCreateView binds the views and then starts two separate asynchronous reads, one for user data
 * and one for ad config, which can finish in either order. The callbacks update views only through
 * updateUI or the ad containers. onDestroyView tears down whatever banners were added.
 */
package com.sysato

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeOneFragment : Fragment() {

    // Views
    private lateinit var txtToday: TextView
    private lateinit var txtTotal: TextView

    // Firebase
    private lateinit var db: FirebaseFirestore
    /**
     * Empty string when nobody is signed in, which makes loadDataFromFirebase return without
     * querying.
     */
    private lateinit var userId: String

    // Data
    private var totalCount = 0
    private var todayCount = 0
    /**
     * Holds at most one banner as child 0, which is the child onDestroyView looks for.
     */
    private lateinit var adContainerTop: FrameLayout
    private lateinit var adContainerBottom: FrameLayout

    /**
     * Uses the device's default time zone and the yyyy-MM-dd pattern, and the result is compared
     * as a plain string with lastUpdatedDate. The stored field must use the same pattern, or
     * today's count always reads as zero.
     */
    private fun getTodayDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_home_one, container, false)

        // Init Firebase
        db = FirebaseFirestore.getInstance()
        val auth = FirebaseAuth.getInstance()
        userId = auth.currentUser?.uid ?: ""

        // Init views
        adContainerTop = view.findViewById(R.id.adContainerTop)
        adContainerBottom = view.findViewById(R.id.adContainerBottom)

        // txtToday is the only text view bound here, and updateUI writes only to it.
        txtToday= view.findViewById(R.id.tvJapaCount)

        // Load data
        loadDataFromFirebase()
        // Both reads start at once, and neither waits for the other.
        loadAdIdsFromFirestore()


        val btnStartJaap= view.findViewById<Button>(R.id.btnStartJaap)
        btnStartJaap.setOnClickListener {
            // Replaces the contents of R.id.container in the parent manager. Adding to the back
            // stack lets Back return to this screen.
            parentFragmentManager.beginTransaction()
                .replace(R.id.container, HomeFragment())
                .addToBackStack(null)
                .commit()
        }

        val btnStartJaapVoice= view.findViewById<Button>(R.id.btnStartJaapVoice)
        btnStartJaapVoice.setOnClickListener {
            parentFragmentManager.beginTransaction()
                .replace(R.id.container, SpeechRecognizerFragment())
                .addToBackStack(null)
                .commit()
        }


        return view
    }

    private fun loadDataFromFirebase() {
        if (userId.isEmpty()) {

            return
        }

        db.collection("users").document(userId)
            .get()
            .addOnSuccessListener { document ->
                if (!isAdded) return@addOnSuccessListener // ⛔ safety

                if (document.exists()) {
                    totalCount = document.getLong("totalCount")?.toInt() ?: 0

                    val lastDate = document.getString("lastUpdatedDate")
                    // The stored todayCount counts only if it was written on today's date. A
                    // counter last saved on any earlier day is shown as 0 rather than carried
                    // over.
                    todayCount = if (lastDate == getTodayDate()) {
                        document.getLong("todayCount")?.toInt() ?: 0
                    } else 0
                } else {
                    totalCount = 0
                    todayCount = 0
                }
                updateUI()
            }
            .addOnFailureListener { e ->
                Log.e("HomeFragment", "Firebase load failed: ${e.message}")
                // On a failed read the screen shows 0 instead of keeping an old value.
                totalCount = 0
                todayCount = 0
                updateUI()
            }
    }


    private fun updateUI() {

        txtToday.text = todayCount.toString()

    }

    /**
     * Reads the single ads/about_fragment config document, whose adUnitId and adShow fields decide
     * whether banners appear.
     */
    private fun loadAdIdsFromFirestore() {
        db.collection("ads")
            .document("about_fragment")
            .get()
            .addOnSuccessListener { document ->
                if (!isAdded) return@addOnSuccessListener   // ✅ Safety check

                if (document != null && document.exists()) {
                    val adUnitId = document.getString("adUnitId") ?: ""
                    val adShow = document.getString("adShow") ?: "No"

                    // Debug logs
                    Log.d("AdMob", "Fetched AdUnitId: $adUnitId, adShow: $adShow")

                    // Banners load only with a non-empty unit id and an adShow of "Yes" in any
                    // case. For example, "yes" shows them, while "true" or a missing field
                    // (defaulted to "No") hides both containers.
                    if (adUnitId.isNotEmpty() && adShow.equals("Yes", ignoreCase = true)) {
                        loadBannerAds(adUnitId)
                    } else {
                        adContainerTop.visibility = View.GONE
                        adContainerBottom.visibility = View.GONE
                    }
                } else {
                    adContainerTop.visibility = View.GONE
                    adContainerBottom.visibility = View.GONE
                }
            }
            .addOnFailureListener { e ->
                Log.e("AdMob", "Error fetching Ad config", e)
                // This listener has no early return of its own, so it checks attachment before
                // touching the containers.
                if (isAdded) {
                    adContainerTop.visibility = View.GONE
                    adContainerBottom.visibility = View.GONE
                }
            }
    }

    private fun loadBannerAds(adUnitId: String) {
        if (!isAdded) {
            Log.w("AboutFragment", "Fragment not attached, skipping ad load")
            return
        }

        // One request object is shared by both banners.
        val adRequest = AdRequest.Builder().build()
        Log.d("AdMob", "Loading ads with AdUnitId: $adUnitId")

        // Top Banner
        val adViewTop = AdView(requireContext()).apply {
            setAdSize(AdSize.BANNER)
            this.adUnitId = adUnitId
        }
        // Clearing the container first stops repeated calls from stacking banners and keeps the
        // newest one at child 0.
        adContainerTop.removeAllViews()
        adContainerTop.addView(adViewTop)
        adContainerTop.visibility = View.VISIBLE
        adViewTop.loadAd(adRequest)

        // Bottom Banner
        val adViewBottom = AdView(requireContext()).apply {
            setAdSize(AdSize.BANNER)
            this.adUnitId = adUnitId
        }
        adContainerBottom.removeAllViews()
        adContainerBottom.addView(adViewBottom)
        adContainerBottom.visibility = View.VISIBLE
        adViewBottom.loadAd(adRequest)
    }

    /**
     * The as? casts make this a no-op for a container that holds no AdView, for example when ads
     * were hidden.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Banners keep the context and go on refreshing until they are destroyed.
        (adContainerTop.getChildAt(0) as? AdView)?.destroy()
        (adContainerBottom.getChildAt(0) as? AdView)?.destroy()
    }

}
