/*
 * Counts taps on one screen and keeps three tallies: a lifetime total and a daily count, both
 * stored per signed-in user in Firestore, and a count for this view only. When the view is created
 * it reads the user's stored counts and, separately, an ad settings document that may add two
 * banners. Taps raise all three counts in memory and may play a sound. The counts are written back
 * only on pause, and only after the stored values were read successfully. The formatted day from
 * getTodayDate decides whether the daily count restarts, both on load and on each tap.
 */
package com.sysato

import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeFragment : Fragment() {

    private lateinit var db: FirebaseFirestore
    private lateinit var userId: String

    private var totalCount = 0
    private var todayCount = 0
    /**
     * Counts taps since this fragment was created; it is never read from or written to Firestore.
     */
    private var nowCount = 0

    private var isSoundOn = true
    /**
     * Set once the stored counts are read; until then a save would write counts that start from
     * zero over them.
     */
    private var isLoaded = false
    /**
     * The day that todayCount counts.
     */
    private var lastUpdatedDate = getTodayDate()

    private lateinit var txtTotal: TextView
    private lateinit var txtToday: TextView
    private lateinit var txtNow: TextView
    private lateinit var btnJap: ImageView
    private lateinit var btnSoundToggle: ToggleButton

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Days are compared as plain strings, so any change in the formatted day, such as after local
     * midnight, counts as a new day.
     */
    private fun getTodayDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }

    private lateinit var adContainerTop: FrameLayout
    private lateinit var adContainerBottom: FrameLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)

        db = FirebaseFirestore.getInstance()
        // With no signed-in user this is empty, and both the load and the save return at once, so
        // the counts then live only in memory.
        userId = FirebaseAuth.getInstance().currentUser?.uid ?: ""

        txtTotal = view.findViewById(R.id.txtTotal)
        txtToday = view.findViewById(R.id.txtToday)
        txtNow = view.findViewById(R.id.txtNow)
        btnJap = view.findViewById(R.id.btnJap)
        btnSoundToggle = view.findViewById(R.id.btnSoundToggle)

        adContainerTop = view.findViewById(R.id.adContainerTop)
        adContainerBottom = view.findViewById(R.id.adContainerBottom)

        // Both reads are asynchronous; their listeners set the counts and the ads later, after
        // this method has returned.
        loadDataFromFirebase()

        loadAdIdsFromFirestore()

        btnJap.setOnClickListener { increaseJap() }

        btnSoundToggle.setOnCheckedChangeListener { _, isChecked ->
            isSoundOn = isChecked
            updateUI()
        }

        return view
    }

    private fun loadDataFromFirebase() {
        if (userId.isEmpty()) return
        db.collection("users").document(userId).get()
            .addOnSuccessListener { doc ->
                if (!isAdded) return@addOnSuccessListener

                if (doc.exists()) {
                    totalCount = doc.getLong("totalCount")?.toInt() ?: 0
                    // Example: a stored total of 500 and today 40, with a stored day equal to
                    // today, loads as 500 and 40; any other stored day loads as 500 and 0.
                    todayCount = if (doc.getString("lastUpdatedDate") == getTodayDate())
                        doc.getLong("todayCount")?.toInt() ?: 0
                    else 0
                    isSoundOn = doc.getBoolean("isSoundOn") ?: true
                } else {
                    totalCount = 0
                    todayCount = 0
                    isSoundOn = true
                }
                isLoaded = true

                // Setting the toggle calls its change listener when the state differs, which only
                // writes the same value back and redraws.
                btnSoundToggle.isChecked = isSoundOn
                updateUI()
            }
            .addOnFailureListener { e ->
                Log.e("HomeFragment", "Firebase load failed: ${e.message}")
                // The stored counts stay unknown, so isLoaded stays false and nothing is saved over
                // them; the counts below live in memory only.
                totalCount = 0
                todayCount = 0
                isSoundOn = true
                updateUI()
            }
    }

    private fun loadAdIdsFromFirestore() {
        val docRef = db.collection("ads").document("about_fragment")

        docRef.get()
            .addOnSuccessListener { document ->
                if (!isAdded) return@addOnSuccessListener
                if (document != null && document.exists()) {
                    val bannerAdUnitId = document.getString("adUnitId") ?: ""
                    val nativeAdUnitId = document.getString("nativeAdUnitId") ?: ""
                    val adShow = document.getString("adShow") ?: "No"

                    // adShow is compared ignoring case, so "YES" also shows the banners; a missing
                    // field falls back to "No" and shows none.
                    if (adShow.equals("Yes", ignoreCase = true) && bannerAdUnitId.isNotEmpty()) {
                        loadBannerAds(bannerAdUnitId)
                    }
                }
            }

    }

    /**
     * Both banners share the same unit id and request. Each container is cleared first so it holds
     * exactly one AdView, which onDestroyView relies on when it takes child zero.
     */
    private fun loadBannerAds(adUnitId: String) {
        val adRequest = AdRequest.Builder().build()

        // Top banner
        val adViewTop = AdView(requireContext())
        adViewTop.setAdSize(AdSize.BANNER)
        adViewTop.adUnitId = adUnitId
        adContainerTop.removeAllViews()
        adContainerTop.addView(adViewTop)
        adContainerTop.visibility = View.VISIBLE
        adViewTop.loadAd(adRequest)

        // Bottom banner
        val adViewBottom = AdView(requireContext())
        adViewBottom.setAdSize(AdSize.BANNER)
        adViewBottom.adUnitId = adUnitId
        adContainerBottom.removeAllViews()
        adContainerBottom.addView(adViewBottom)
        adContainerBottom.visibility = View.VISIBLE
        adViewBottom.loadAd(adRequest)
    }

    private fun increaseJap() {
        if (isSoundOn) playSound()

        // A new day starts today's count again, also while this screen stays open.
        if (lastUpdatedDate != getTodayDate()) {
            todayCount = 0
            lastUpdatedDate = getTodayDate()
        }

        // Example: starting from 500, 0 and 0 after a day change, one tap gives 501, 1 and 1.
        totalCount++
        todayCount++
        nowCount++

        updateUI()
    }

    private fun playSound() {
        // Releasing the earlier player before creating a new one makes rapid taps restart the
        // sound instead of stacking players.
        mediaPlayer?.release() // free old instance
        mediaPlayer = MediaPlayer.create(requireContext(), R.raw.radha)
        mediaPlayer?.start()
    }

    private fun saveDataToFirebase() {
        // Both checks must pass; a failed or still-pending load leaves isLoaded false, so a pause
        // before the load finishes saves nothing.
        if (userId.isEmpty() || !isLoaded) return
        val data = hashMapOf(
            "totalCount" to totalCount,
            "todayCount" to todayCount,
            "lastUpdatedDate" to lastUpdatedDate,
            "isSoundOn" to isSoundOn,
            "updatedAt" to Timestamp.now()
        )
        // With merge, only these five fields are written, and any other fields of the user
        // document stay as they are.
        db.collection("users").document(userId).set(data, SetOptions.merge())
            .addOnSuccessListener { Log.d("HomeFragment", "Data saved to Firebase successfully") }
            .addOnFailureListener { e -> Log.e("HomeFragment", "Failed to save data to Firebase: ${e.message}") }
    }

    private fun updateUI() {
        txtTotal.text = "कुल: $totalCount"
        txtToday.text = "आज: $todayCount"
        txtNow.text = "अभी: $nowCount"
    }

    override fun onPause() {
        super.onPause()
        // Saved on every pause, also when the app only goes to the background, where the process
        // may later be killed.
        saveDataToFirebase()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        mediaPlayer?.release()
        // Banners keep the context and go on refreshing until they are destroyed.
        (adContainerTop.getChildAt(0) as? AdView)?.destroy()
        (adContainerBottom.getChildAt(0) as? AdView)?.destroy()
    }
}
