/*
 * Counts how often the word "radha" or "राधा" is spoken, using the platform speech recognizer set
 * to Hindi, and shows a session count, today's count and an all-time total. When the view is
 * created, the stored total and today's count are read from the signed-in user's Firestore
 * document. They are merged back on each pause, but only after that read has succeeded. While
 * isListening is set, the recognition listener starts a new utterance after each result and after
 * a no-match or timeout, and the mic button turns that flag on and off. A separate ads document
 * decides whether a native ad is loaded into its container, and both the recognizer and the ad are
 * released with the view.
 */
package com.sysato

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SpeechRecognizerFragment : Fragment() {

    private lateinit var txtTotal: TextView
    private lateinit var txtToday: TextView
    private lateinit var txtCount: TextView
    private lateinit var txtStatus: TextView
    private lateinit var txtRecognized: TextView
    private lateinit var btnMic: ImageView

    private lateinit var nativeAdContainer: FrameLayout
    private lateinit var db: FirebaseFirestore
    private lateinit var userId: String

    /**
     * Persisted, like todayCount, through saveDataToFirebase; radhaCount is never saved.
     */
    private var totalCount = 0
    private var todayCount = 0
    /**
     * Count for the current listening session only; it is set back to 0 each time the mic button
     * starts listening.
     */
    private var radhaCount = 0
    /**
     * Also decides the mic tint: green while true, red once cleared.
     */
    private var isListening = false
    /**
     * Set once the stored counts are read; until then a save would write counts that start from
     * zero over them.
     */
    private var isLoaded = false
    /**
     * The day that todayCount counts.
     */
    private var lastUpdatedDate = getTodayDate()
    /**
     * The native ad shown, destroyed when another replaces it or the view goes.
     */
    private var nativeAd: NativeAd? = null

    private lateinit var speechRecognizer: SpeechRecognizer
    private lateinit var intentRecognizer: Intent

    /**
     * Gives the date as yyyy-MM-dd in the default locale, and it is only ever compared as a string
     * with other values it produced, so two calls on the same day give equal strings.
     */
    private fun getTodayDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.speech_recognizer_fragment, container, false)

        txtTotal = view.findViewById(R.id.txtTotal)
        txtToday = view.findViewById(R.id.txtToday)
        txtCount = view.findViewById(R.id.txtCount)
        txtStatus = view.findViewById(R.id.txtStatus)
        txtRecognized = view.findViewById(R.id.txtRecognized)
        btnMic = view.findViewById(R.id.btnMic)
        nativeAdContainer = view.findViewById(R.id.nativeAdContainer)

        // Firebase
        db = FirebaseFirestore.getInstance()
        // An empty id means no one is signed in; loading and saving then return at once, and
        // counts live in memory only.
        userId = FirebaseAuth.getInstance().currentUser?.uid ?: ""

        // Only asks for the microphone permission; the recognizer below is created whatever the
        // answer.
        checkAudioPermission()

        // Speech recognizer
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(requireContext())
        // The same intent is reused for every start, including each automatic restart from the
        // listener.
        intentRecognizer = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN")
            putExtra(RecognizerIntent.EXTRA_PROMPT, "बोलिए...")
            setPackage("com.google.android.googlequicksearchbox")
        }

        speechRecognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) { txtStatus.text = "🎙 Ready for Speech..." }
            override fun onBeginningOfSpeech() { txtStatus.text = "🎧 Listening..." }
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() { txtStatus.text = "Processing..." }

            override fun onError(error: Int) {
                txtStatus.text = "⚠ Error!"
                // No match and silence only end one utterance, so listening restarts after them
                // until the user stops it (isListening must be cleared before stopListening() or
                // the session would restart itself). Any other error ends listening, so a lasting
                // one cannot restart it over and over.
                if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                    if (isListening) speechRecognizer.startListening(intentRecognizer)
                } else if (isListening) {
                    isListening = false
                    btnMic.setColorFilter(ContextCompat.getColor(requireContext(), android.R.color.holo_red_light))
                }
            }

            override fun onResults(results: Bundle?) {
                val data = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (!data.isNullOrEmpty()) {
                    val spokenText = data[0]
                    txtRecognized.text = "Recognized: $spokenText"

                    // Splits on space, newline, comma, period, hyphen and the danda. Runs of
                    // separators leave empty strings, which never match. Example: "Radha radha,
                    // राधा।" lowercases and splits to [radha, radha, "", राधा, ""], which counts
                    // 3.
                    val words = spokenText.lowercase().split(" ", "\n", ",", ".", "-", "।")
                    // Only whole tokens equal to one of the two spellings count, so a token such
                    // as "radha's" adds nothing.
                    val radhaOccurrences = words.count { it == "radha" || it == "राधा" }

                    // A result with no match leaves every count and the labels unchanged.
                    if (radhaOccurrences > 0) {
                        // A new day starts today's count again, also while this screen stays open.
                        if (lastUpdatedDate != getTodayDate()) {
                            todayCount = 0
                            lastUpdatedDate = getTodayDate()
                        }
                        // All three counters grow by the same amount; nothing is written to
                        // Firestore here, only on the next pause.
                        radhaCount += radhaOccurrences
                        totalCount += radhaOccurrences
                        todayCount += radhaOccurrences
                        updateUI()
                    }
                }
                // The restart happens for every final result, matched or not, so the session runs
                // until the button or onPause clears isListening.
                if (isListening) speechRecognizer.startListening(intentRecognizer)
            }

            // Partial text is only shown; counting uses final results alone, so a word is not
            // counted twice.
            override fun onPartialResults(partialResults: Bundle?) {
                val partialData = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (!partialData.isNullOrEmpty()) {
                    txtRecognized.text = "Recognizing: ${partialData[0]}"
                }
            }

            override fun onEvent(eventType: Int, params: Bundle?) {}
        })

        // Mic button
        btnMic.setOnClickListener {
            // Starting resets only the session count; the total and today's count carry on.
            if (!isListening) {
                radhaCount = 0
                txtCount.text = "Count: 0"
                txtStatus.text = "🎙 Starting..."
                txtRecognized.text = "Recognized: "
                isListening = true
                speechRecognizer.startListening(intentRecognizer)
                btnMic.setColorFilter(ContextCompat.getColor(requireContext(), android.R.color.holo_green_light))
            } else {
                isListening = false
                speechRecognizer.stopListening()
                txtStatus.text = "🛑 Stopped"
                btnMic.setColorFilter(ContextCompat.getColor(requireContext(), android.R.color.holo_red_light))
            }
        }

        // Load Firebase data first
        loadDataFromFirebase()
        loadAdIdsFromFirestore()


        return view
    }

    /**
     * Request code 1 is the value onRequestPermissionsResult checks for.
     */
    private fun checkAudioPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 1)
        }
    }

    /**
     * The outcome is shown as a toast only; listening is not started or retried here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(requireContext(), "Permission Granted ✅", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), "Permission Denied ❌", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reads users/{userId}. todayCount is kept only if the stored lastUpdatedDate equals today's
     * string; for example, a value saved yesterday loads today's count as 0, while totalCount
     * keeps its stored value.
     */
    private fun loadDataFromFirebase() {
        if (userId.isEmpty()) return
        db.collection("users").document(userId).get()
            .addOnSuccessListener { doc ->
                if (!isAdded) return@addOnSuccessListener
                if (doc.exists()) {
                    // Stored as a Long and narrowed to Int; a missing field reads as 0.
                    totalCount = doc.getLong("totalCount")?.toInt() ?: 0
                    val lastDate = doc.getString("lastUpdatedDate") ?: ""
                    val today = getTodayDate()
                    todayCount = if (lastDate == today) doc.getLong("todayCount")?.toInt() ?: 0 else 0
                } else {
                    totalCount = 0
                    todayCount = 0
                }
                isLoaded = true
                updateUI()
            }
            .addOnFailureListener { e ->
                Log.e("SpeechFragment", "Firebase load failed: ${e.message}")
                // On a failed read, counts restart at 0 in memory only: isLoaded stays false, so
                // no save writes them over the stored counts.
                totalCount = 0
                todayCount = 0
                updateUI()
            }
    }



    /**
     * Writes the in-memory counts over the stored ones. lastUpdatedDate is never read back from
     * the document; it holds the day the fragment was created, or the day onResults last started a
     * new count.
     */
    private fun saveDataToFirebase() {
        if (userId.isEmpty() || !isLoaded) return

        val data = hashMapOf(
            "totalCount" to totalCount,
            "todayCount" to todayCount,
            "lastUpdatedDate" to lastUpdatedDate,
            "updatedAt" to Timestamp.now()
        )

        // Merging writes only these four fields and leaves any other fields of the user document
        // as they are.
        db.collection("users").document(userId).set(data, SetOptions.merge())
            .addOnSuccessListener {
                Log.d("HomeFragment", "Data saved to Firebase successfully")
            }
            .addOnFailureListener { e ->
                Log.e("HomeFragment", "Failed to save data to Firebase: ${e.message}")
            }
    }



    /**
     * Shows all three counters; every path that changes the total or today's count calls it.
     */
    private fun updateUI() {
        txtTotal.text = "कुल: $totalCount"
        txtToday.text = "आज: $todayCount"
        txtCount.text = "Count: $radhaCount"
    }

    /**
     * Stops listening the same way the mic button's stop branch does, so the listener does not
     * restart in the background.
     */
    override fun onPause() {
        super.onPause()
        if (isListening) {
            isListening = false
            speechRecognizer.stopListening()
            txtStatus.text = "🛑 Stopped"
            btnMic.setColorFilter(ContextCompat.getColor(requireContext(), android.R.color.holo_red_light))
        }
        // Saved on every pause, also when the app only goes to the background, where the process
        // may later be killed.
        saveDataToFirebase()

    }

    /**
     * Reads the ads/about_fragment document. A native ad is requested only when adShow equals
     * "Yes" (any case) and a unit id is present; otherwise the container is left as the layout
     * defines it.
     */
    private fun loadAdIdsFromFirestore() {
        db.collection("ads").document("about_fragment").get()
            .addOnSuccessListener { document ->
                if (!isAdded) return@addOnSuccessListener
                if (document != null && document.exists()) {
                    val nativeAdUnitId = document.getString("nativeAdUnitId") ?: ""
                    val adShow = document.getString("adShow") ?: "No"
                    if (adShow.equals("Yes", ignoreCase = true) && nativeAdUnitId.isNotEmpty()) {
                        loadNativeAd(nativeAdUnitId)
                    }
                }
            }
    }

    /**
     * Each loaded ad goes through the forNativeAd callback. If the fragment no longer has its view
     * there, the ad is destroyed at once rather than kept.
     */
    private fun loadNativeAd(adUnitId: String) {
        val adLoader = AdLoader.Builder(requireContext(), adUnitId)
            .forNativeAd { nativeAd ->
                if (!isAdded || activity == null || view == null) {
                    nativeAd.destroy()
                    return@forNativeAd
                }
                val inflater = LayoutInflater.from(requireContext())
                val adView = inflater.inflate(R.layout.native_ad_layout_jap, nativeAdContainer, false) as NativeAdView
                populateNativeAdView(nativeAd, adView)
                // The previous ad is destroyed before the new one is stored, so the field holds at
                // most one live ad for onDestroyView to release.
                this.nativeAd?.destroy()
                this.nativeAd = nativeAd
                nativeAdContainer.removeAllViews()
                nativeAdContainer.addView(adView)
                nativeAdContainer.visibility = View.VISIBLE
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.e("AdMob", "Native Ad failed: ${error.message}")
                    // A failed load hides the container so no empty space is left.
                    nativeAdContainer.visibility = View.GONE
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Registers the asset views with the NativeAdView, then fills them. Body, icon and call to
     * action are hidden when the ad has no value for them, while the headline is always set.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        val mediaView: MediaView = adView.findViewById(R.id.ad_media)
        adView.mediaView = mediaView
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)

        (adView.headlineView as TextView).text = nativeAd.headline

        if (nativeAd.body == null) adView.bodyView?.visibility = View.GONE
        else {
            adView.bodyView?.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.icon == null) adView.iconView?.visibility = View.GONE
        else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)
            adView.iconView?.visibility = View.VISIBLE
        }

        if (nativeAd.callToAction == null) adView.callToActionView?.visibility = View.GONE
        else {
            (adView.callToActionView as TextView).text = nativeAd.callToAction
            adView.callToActionView?.visibility = View.VISIBLE
        }

        // Called last, after every asset view is registered and filled, so the ad is bound to the
        // finished view.
        adView.setNativeAd(nativeAd)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the recognizer and the native ad of this view.
        speechRecognizer.destroy()
        nativeAd?.destroy()
    }
}
