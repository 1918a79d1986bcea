/*
 * Counts taps on a button and keeps the totals per device in the Firestore document
 * japCounts/<Android ID>. onCreateView finds the views, starts the asynchronous load and wires the
 * tap and sound-toggle listeners. Each tap plays a sound if it is on, restarts today's count on a
 * new day, raises three counters, redraws and saves. Saving is blocked until the load succeeds, so
 * stored counts are never replaced by counts that started from zero.
 */
package com.sysato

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

class ContectFargment : Fragment() {

    private lateinit var db: FirebaseFirestore
    private lateinit var deviceId: String

    private var totalCount = 0
    private var todayCount = 0
    /**
     * Taps since this fragment was created. It is never read from or written to Firestore.
     */
    private var nowCount = 0
    /**
     * Read from the stored document, written with every save, and checked before each sound.
     */
    private var isSoundOn = true   // DEFAULT ON
    /**
     * Set once the stored counts are read; until then a save would replace them with counts that
     * start from zero.
     */
    private var isLoaded = false
    /**
     * The day that todayCount counts.
     */
    private var lastUpdatedDate = getTodayDate()

    /**
     * Holds only the latest sound, because each play releases the one before.
     */
    private var mediaPlayer: MediaPlayer? = null

    private lateinit var txtTotal: TextView
    private lateinit var txtToday: TextView
    private lateinit var txtNow: TextView
    private lateinit var btnJap: ImageView
    private lateinit var btnSoundToggle: ToggleButton

    /**
     * The yyyy-MM-dd form makes two equal strings mean the same calendar day in the device's time
     * zone.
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

        val view = inflater.inflate(R.layout.fragment_home, container, false)

        db = FirebaseFirestore.getInstance()
        // The Android ID is the document key, so each device keeps its own counts.
        deviceId = Settings.Secure.getString(
            requireContext().contentResolver,
            Settings.Secure.ANDROID_ID
        )

        txtTotal = view.findViewById(R.id.txtTotal)
        txtToday = view.findViewById(R.id.txtToday)
        txtNow = view.findViewById(R.id.txtNow)
        btnJap = view.findViewById(R.id.btnJap)
        btnSoundToggle = view.findViewById(R.id.btnSoundToggle)

        // Taps made before the load finishes still count in memory, but saveData skips them.
        loadData()

        btnJap.setOnClickListener {
            increaseJap()
        }

        btnSoundToggle.setOnCheckedChangeListener { _, isChecked ->
            isSoundOn = isChecked
            saveData()
        }

        return view
    }

    private fun loadData() {
        db.collection("japCounts")
            .document(deviceId)
            .get()
            .addOnSuccessListener { doc ->
                isLoaded = true

                if (doc.exists()) {

                    totalCount = (doc.getLong("totalCount") ?: 0L).toInt()

                    // Today's count only carries over if it was last saved today
                    val lastDate = doc.getString("lastUpdatedDate") ?: ""
                    // Example: stored total 120 and today 15, last saved on an earlier day, gives
                    // total 120 and today 0.
                    todayCount =
                        if (lastDate == getTodayDate())
                            (doc.getLong("todayCount") ?: 0L).toInt()
                        else
                            0

                    isSoundOn = doc.getBoolean("isSoundOn") ?: true
                    // When the value changes, this fires the toggle listener, which saves the
                    // counts just read.
                    btnSoundToggle.isChecked = isSoundOn
                }

                // Runs in both branches, so a new device shows zeros.
                updateUI()
            }
            .addOnFailureListener {
                // isLoaded stays false, so taps count in memory only and save nothing over the
                // stored counts.
                Log.e("Firestore", "Error loading data", it)
            }
    }

    private fun increaseJap() {

        if (isSoundOn) playSound()

        // A new day starts today's count again, also while this screen stays open.
        if (lastUpdatedDate != getTodayDate()) {
            todayCount = 0
            // Example: today is 40 at the end of one day. The first tap on the next day resets it
            // to 0, and the increment below makes it 1.
            lastUpdatedDate = getTodayDate()
        }

        totalCount++
        todayCount++
        nowCount++

        updateUI()
        // Every tap writes the whole document.
        saveData()
    }

    private fun playSound() {
        mediaPlayer?.release()
        // Releasing first keeps at most one player holding audio resources.
        mediaPlayer = MediaPlayer.create(requireContext(), R.raw.radha)
        mediaPlayer?.start()
    }

    private fun saveData() {
        if (!isLoaded) return

        // Firestore stores these Ints as whole numbers that read back as Long, which is why
        // loadData uses getLong.
        val data = hashMapOf(
            "totalCount" to totalCount,
            "todayCount" to todayCount,
            "lastUpdatedDate" to lastUpdatedDate,
            "isSoundOn" to isSoundOn,
            "updatedAt" to Timestamp.now()
        )

        // set replaces every field of the document instead of merging.
        db.collection("japCounts")
            .document(deviceId)
            .set(data)
    }

    private fun updateUI() {
        txtTotal.text = "कुल: $totalCount"
        txtToday.text = "आज: $todayCount"
        txtNow.text = "अभी: $nowCount"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mediaPlayer?.release()
    }
}
