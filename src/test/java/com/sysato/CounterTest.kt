/*
 * Runs the counter screens under Robolectric and checks the counts both on screen and in
 * Firestore. Each test signs in, seeds the user's document or the device's japCounts document,
 * taps tabs and buttons by text or id name through Device.tap, and reads documents back with
 * stored. Voice tests grant RECORD_AUDIO and feed phrases through the latest shadow
 * SpeechRecognizer, and sound is observed through a MediaPlayer create listener. The tests pin
 * down when counts are saved: on each tap for the device counter, on leaving or pausing for the
 * user counters, and locally first for the offline one.
 */
package com.sysato

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.widget.ToggleButton
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CounterTest {

    /**
     * Runs before every test, so each starts with an empty store, nobody signed in and one
     * account.
     */
    @Before
    fun device() = Device.prepare()

    /**
     * Returns the shadow of the most recently created recognizer, so call it only after the mic
     * tap that creates one.
     */
    private fun recognizer() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    /**
     * Packs one heard phrase into the results bundle that triggerOnResults and
     * triggerOnPartialResults hand to the listener.
     */
    private fun heard(text: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    }

    @Test
    fun homeShowsTodaysCountAndOpensBothCounters() {
        val main = signIn()
        // The seeded date is today, so the stored todayCount of 7 is shown unchanged; tapping Home
        // again reloads the screen after the write.
        document("users", uid()).set(mapOf("todayCount" to 7, "lastUpdatedDate" to today()), SetOptions.merge())
        Device.tap(main, "Home")
        assertEquals("7", main.text(R.id.tvJapaCount))

        Device.tap(main, "btnStartJaap")
        assertTrue(main.screen() is HomeFragment)
        Device.tap(main, "Home")
        Device.tap(main, "btnStartJaapVoice")
        assertTrue(main.screen() is SpeechRecognizerFragment)
    }

    @Test
    fun aCountFromAnotherDayStartsTodayAtZero() {
        val main = signIn()
        // lastUpdatedDate is a past day, so today's count starts at 0 while the total of 50
        // carries over.
        document("users", uid()).set(
            mapOf("totalCount" to 50, "todayCount" to 9, "lastUpdatedDate" to "2000-01-01"), SetOptions.merge()
        )
        Device.tap(main, "Home")
        assertEquals("0", main.text(R.id.tvJapaCount))

        Device.tap(main, "btnStartJaap")
        assertEquals("कुल: 50", main.text(R.id.txtTotal))
        assertEquals("आज: 0", main.text(R.id.txtToday))
    }

    @Test
    fun tapCounterCountsPlaysWhenSoundIsOnAndSavesOnLeaving() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Collects every MediaPlayer created, so an empty list proves nothing played while
        // isSoundOn was false.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        val main = signIn()
        document("users", uid()).set(
            mapOf("totalCount" to 10, "todayCount" to 2, "lastUpdatedDate" to today(), "isSoundOn" to false),
            SetOptions.merge()
        )
        Device.tap(main, "Home")
        Device.tap(main, "btnStartJaap")
        assertEquals("कुल: 10", main.text(R.id.txtTotal))
        assertFalse(main.findViewById<ToggleButton>(R.id.btnSoundToggle).isChecked)

        Device.tap(main, "btnJap")
        // One tap from 10 total and 2 today gives total 11, today 3 and a session count of 1.
        assertEquals(listOf("कुल: 11", "आज: 3", "अभी: 1"), listOf(R.id.txtTotal, R.id.txtToday, R.id.txtNow).map(main::text))
        assertTrue(players.isEmpty())
        Device.tap(main, "btnSoundToggle")
        Device.tap(main, "btnJap")
        // single() asserts that exactly one player was made, and the idle inside tap has run it to
        // completion.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.single().state)

        // Leaving for another tab saves the counts: two taps from 10 and 2 give 12 and 4. The
        // toggled sound setting is stored too, and the name merged at sign-in survives.
        Device.tap(main, "Leaders")
        val user = stored("users", uid())
        assertEquals(12L, user.getLong("totalCount"))
        assertEquals(4L, user.getLong("todayCount"))
        assertEquals(true, user.getBoolean("isSoundOn"))
        assertEquals("Devotee", user.getString("name"))
    }

    @Test
    fun bothUserCountersSaveWhenTheAppGoesToTheBackground() {
        shadowOf(Device.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val main = signIn()
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        Device.tap(main, "btnStartJaap")
        Device.tap(main, "btnJap")
        // Pausing the activity, not changing tab, is what saves here: one tap on an empty document
        // stores a total of 1.
        instrumentation.callActivityOnPause(main)
        assertEquals(1L, stored("users", uid()).getLong("totalCount"))

        // A second MainActivity reads the total of 1 back, so one heard "radha" makes the stored
        // total 2.
        val again = Device.launch(MainActivity::class.java)
        Device.tap(again, "btnStartJaapVoice")
        Device.tap(again, "btnMic")
        recognizer().triggerOnResults(heard("radha"))
        instrumentation.callActivityOnPause(again)
        assertEquals(2L, stored("users", uid()).getLong("totalCount"))
    }

    @Test
    fun aFailedLoadSavesNoCountsOverTheStoredOnes() {
        shadowOf(Device.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val main = signIn()
        document("users", uid()).set(mapOf("totalCount" to 50), SetOptions.merge())
        document("japCounts", Device.ANDROID_ID).set(mapOf("totalCount" to 5))
        // With the network off, loading the stored counts fails. The taps and the heard word that
        // follow must then not overwrite 50 and 5 when the screens are left.
        FirebaseFirestore.getInstance().disableNetwork()
        Device.tap(main, "btnStartJaap")
        Device.tap(main, "btnJap")
        Device.tap(main, "Home")
        Device.tap(main, "btnStartJaapVoice")
        Device.tap(main, "btnMic")
        recognizer().triggerOnResults(heard("radha"))
        Device.tap(main, "Device")
        Device.tap(main, "btnJap")
        Device.tap(main, "Leaders")

        // The reads happen with the network back on, and both totals must still be the seeded
        // ones.
        FirebaseFirestore.getInstance().enableNetwork()
        assertEquals(50L, stored("users", uid()).getLong("totalCount"))
        assertEquals(5L, stored("japCounts", Device.ANDROID_ID).getLong("totalCount"))
    }

    @Test
    fun voiceCounterCountsEachRadhaShowsPartialTextAndSavesOnLeaving() {
        shadowOf(Device.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val main = signIn()
        document("users", uid()).set(mapOf("totalCount" to 10), SetOptions.merge())
        Device.tap(main, "Home")
        Device.tap(main, "btnStartJaapVoice")
        Device.tap(main, "btnMic")
        // The recognizer must be started with hi-IN as its language.
        assertEquals("hi-IN", recognizer().lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))

        // A partial result only updates the recognized text and adds no count.
        recognizer().triggerOnPartialResults(heard("राधा रा"))
        assertEquals("Recognizing: राधा रा", main.text(R.id.txtRecognized))
        recognizer().triggerOnResults(heard("राधा राधा, radha"))
        recognizer().triggerOnResults(heard("radhey radha's krishna"))
        // From 10 the total becomes 13: the first result counts two "राधा" and one "radha", while
        // "radhey" and "radha's" in the second count nothing.
        assertEquals(listOf("कुल: 13", "आज: 3", "Count: 3"), listOf(R.id.txtTotal, R.id.txtToday, R.id.txtCount).map(main::text))

        Device.tap(main, "btnMic")
        // A second tap on the mic stops listening.
        assertEquals("🛑 Stopped", main.text(R.id.txtStatus))
        Device.tap(main, "Leaders")
        assertEquals(13L, stored("users", uid()).getLong("totalCount"))
    }

    @Test
    fun listeningAgainCountsFromZero() {
        shadowOf(Device.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val main = signIn()
        Device.tap(main, "btnStartJaapVoice")
        Device.tap(main, "btnMic")
        recognizer().triggerOnResults(heard("radha"))
        // Stopping and starting again resets the session count, so the second "radha" shows Count:
        // 1 while the total keeps both, giving 2.
        Device.tap(main, "btnMic")
        Device.tap(main, "btnMic")
        recognizer().triggerOnResults(heard("radha"))

        assertEquals("Count: 1", main.text(R.id.txtCount))
        assertEquals("कुल: 2", main.text(R.id.txtTotal))
    }

    @Test
    fun theMicrophoneAnswerIsToasted() {
        val main = signIn()
        Device.tap(main, "btnStartJaapVoice")
        // Opening the voice counter without the permission requests RECORD_AUDIO and nothing else.
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())

        // Feeding a denial back to the activity must toast the refusal.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission Denied ❌", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deviceCounterSavesUnderTheDeviceIdOnEveryTap() {
        // The document is seeded before sign-in, so the device tab reads a total of 5 and a today
        // count of 1.
        document("japCounts", Device.ANDROID_ID).set(mapOf("totalCount" to 5, "todayCount" to 1, "lastUpdatedDate" to today()))
        val main = signIn()
        Device.tap(main, "Device")
        assertEquals("कुल: 5", main.text(R.id.txtTotal))

        // One tap is stored at once, 6 total and 2 today, without leaving the screen.
        Device.tap(main, "btnJap")
        assertEquals(6L, stored("japCounts", Device.ANDROID_ID).getLong("totalCount"))
        assertEquals(2L, stored("japCounts", Device.ANDROID_ID).getLong("todayCount"))
    }

    @Test
    fun offlineCounterKeepsCountsLocallyAndSendsThemOnPause() {
        val main = signIn()
        Device.tap(main, "Offline")
        Device.tap(main, "btnJap")
        Device.tap(main, "btnJap")
        // Two taps are kept in JapPrefs, and nothing has been written to japCounts yet.
        assertEquals(2, Device.app.getSharedPreferences("JapPrefs", Context.MODE_PRIVATE).getInt("totalCount", 0))
        assertFalse(stored("japCounts", Device.ANDROID_ID).exists())

        // Leaving the tab sends the local total of 2 to the device's document.
        Device.tap(main, "Home")
        assertEquals(2L, stored("japCounts", Device.ANDROID_ID).getLong("totalCount"))
    }

    @Test
    fun offlineCounterStartsTodayAgainWhenTheDayTurnsWhileItIsOpen() {
        val zone = TimeZone.getDefault()
        // The default zone is restored in finally, so later tests keep the machine's date.
        try {
            // Twelve hours behind UTC, then fourteen ahead: the local date moves on by a day or two.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"))
            val main = signIn()
            Device.tap(main, "Offline")
            Device.tap(main, "btnJap")
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"))
            // The local date is now later than at the first tap, so this tap starts today at 1
            // while the total reaches 2, and the stored date becomes the new today.
            Device.tap(main, "btnJap")
            assertEquals(listOf("कुल: 2", "आज: 1"), listOf(R.id.txtTotal, R.id.txtToday).map(main::text))
            assertEquals(today(), Device.app.getSharedPreferences("JapPrefs", Context.MODE_PRIVATE).getString("lastUpdatedDate", ""))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
