/*
 * Counts button taps as jap repetitions, keeping a lifetime total, a count for the day, a count
 * carried across sessions and a sound setting. On view creation the counts come from
 * SharedPreferences first, and the device's Firestore document overwrites them when that read
 * succeeds. Each tap can play a sound, starts a new day if the date has changed, increments all
 * three counters, redraws and saves locally. Firestore is written only in onPause. Days are
 * yyyy-MM-dd strings compared for equality.
 */
package com.sysato

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class homebackFragment : Fragment() {

    private lateinit var txtTotal: TextView
    private lateinit var txtToday: TextView
    private lateinit var txtNow: TextView
    private lateinit var btnSoundToggle: ToggleButton
    private lateinit var btnJap: ImageView

    private var mediaPlayer: MediaPlayer? = null
    private lateinit var db: FirebaseFirestore
    /**
     * ANDROID_ID keys the Firestore document, so the counts follow the device rather than the
     * signed-in user.
     */
    private lateinit var deviceId: String

    private var totalCount = 0
    private var todayCount = 0
    private var nowCount = 0
    private var isSoundOn = true
    /**
     * The day that todayCount belongs to, in the same format getTodayDate returns.
     */
    private var lastUpdatedDate = ""

    private fun getTodayDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)

        db = FirebaseFirestore.getInstance()
        deviceId = Settings.Secure.getString(requireContext().contentResolver, Settings.Secure.ANDROID_ID)

        txtTotal = view.findViewById(R.id.txtTotal)
        txtToday = view.findViewById(R.id.txtToday)
        txtNow = view.findViewById(R.id.txtNow)
        btnJap = view.findViewById(R.id.btnJap)
        btnSoundToggle = view.findViewById(R.id.btnSoundToggle)

        // The local values load first so the screen shows counts at once, and the Firestore result
        // replaces them later.
        loadLocalData()
        loadDataFromFirebase()

        btnJap.setOnClickListener {
            increaseJap()
        }

        btnSoundToggle.setOnCheckedChangeListener { _, isChecked ->
            isSoundOn = isChecked
            updateUI()
            saveLocalData()
        }

        return view
    }

    // Load local data including date
    private fun loadLocalData() {
        val prefs = requireContext().getSharedPreferences("JapPrefs", Context.MODE_PRIVATE)
        totalCount = prefs.getInt("totalCount", 0)
        todayCount = prefs.getInt("todayCount", 0)
        nowCount = prefs.getInt("nowCount", 0)
        isSoundOn = prefs.getBoolean("isSoundOn", true)
        lastUpdatedDate = prefs.getString("lastUpdatedDate", "") ?: ""

        // Reset today if date changed
        if (lastUpdatedDate != getTodayDate()) {
            todayCount = 0
            lastUpdatedDate = getTodayDate()
        }
        // Set before its listener is, so the stored setting shows without being written back.
        btnSoundToggle.isChecked = isSoundOn
        updateUI()
    }

    private fun saveLocalData() {
        val prefs = requireContext().getSharedPreferences("JapPrefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putInt("totalCount", totalCount)
        editor.putInt("todayCount", todayCount)
        editor.putInt("nowCount", nowCount)
        editor.putBoolean("isSoundOn", isSoundOn)
        // Stamps the day that todayCount counts, which a tap moves on to a new day.
        editor.putString("lastUpdatedDate", lastUpdatedDate)
        editor.apply() // apply is faster than commit for background save
    }

    private fun loadDataFromFirebase() {
        db.collection("japCounts").document(deviceId).get()
            .addOnSuccessListener { doc ->
                if (doc.exists()) {
                    // Remote values win over local ones, and a missing field keeps the local
                    // value: with a local total of 10 and a remote total of 12, the screen shows
                    // 12.
                    totalCount = doc.getLong("totalCount")?.toInt() ?: totalCount

                    // Today sync
                    val firebaseDate = doc.getString("lastUpdatedDate")
                    // A remote day other than today makes todayCount 0, even if local storage held
                    // a count for today.
                    todayCount = if (firebaseDate == getTodayDate()) {
                        doc.getLong("todayCount")?.toInt() ?: todayCount
                    } else 0

                    isSoundOn = doc.getBoolean("isSoundOn") ?: isSoundOn
                    // This runs after the toggle's listener is set, so a changed value fires that
                    // listener, which redraws and saves the setting locally.
                    btnSoundToggle.isChecked = isSoundOn
                }
                updateUI()
            }
            .addOnFailureListener { e ->
                Log.e("Firestore", "Error loading data", e)
            }
    }

    private fun increaseJap() {
        if (isSoundOn) playSound()

        // A new day starts today's count again, also while this screen stays open.
        if (lastUpdatedDate != getTodayDate()) {
            todayCount = 0
            lastUpdatedDate = getTodayDate()
        }

        // For example, total 12, today 5 and now 2 become 13, 6 and 3 after one tap.
        totalCount++
        todayCount++
        nowCount++

        updateUI()

        saveLocalData() // still keep SharedPreferences safe
    }

    private fun playSound() {
        // Only one player is kept, so a quick second tap releases the first and cuts its sound
        // short. If create returns null, the safe call starts nothing.
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer.create(requireContext(), R.raw.radha)
        mediaPlayer?.start()
    }

    // Save data to Firebase (called onPause)
    private fun saveDataToFirebase() {
        // nowCount has no field in this map, so it is kept only in SharedPreferences.
        val data = hashMapOf(
            "totalCount" to totalCount,
            "todayCount" to todayCount,
            "lastUpdatedDate" to lastUpdatedDate,
            "isSoundOn" to isSoundOn,
            "updatedAt" to Timestamp.now()
        )
        // set without merge options replaces the whole document with this map.
        db.collection("japCounts").document(deviceId).set(data)
    }

    private fun updateUI() {
        txtTotal.text = "कुल: $totalCount"
        txtToday.text = "आज: $todayCount"
        txtNow.text = "अभी: $nowCount"
    }

    override fun onPause() {
        super.onPause()
        // Firestore gets the counts only here, so taps are synced when the fragment pauses.
        saveDataToFirebase()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Frees any player left from the last tap when the view is torn down.
        mediaPlayer?.release()
    }
}
