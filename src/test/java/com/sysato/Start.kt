package com.sysato

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The app's host: Robolectric as a device with one Google account and an ANDROID_ID, where
 * raw/radha plays. The start and the tests run the app through it.
 */
object Device {

    const val ACCOUNT = "devotee@example.com"
    const val ANDROID_ID = "device-1"

    val app get() = RuntimeEnvironment.getApplication()

    /** A fresh device: an empty store online, nobody signed in, and one Google account. */
    fun prepare() {
        FirebaseFirestore.getInstance().clearPersistence()
        FirebaseFirestore.getInstance().enableNetwork()
        FirebaseAuth.getInstance().signOut()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
        val account = Account(ACCOUNT, "com.google")
        shadowOf(AccountManager.get(app)).addAccount(account)
        AccountManager.get(app).setUserData(account, "displayName", "Devotee")
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.radha}"),
            ShadowMediaPlayer.MediaInfo(680, 0)
        )
    }

    /** Runs what the main thread has to do, and what it has to do within the next second. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    fun <T : Activity> launch(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    /** Taps the shown view with this text or id name; an activity that this starts comes up. */
    fun tap(activity: Activity, target: String): Activity {
        val view = shown(root(activity)).firstOrNull {
            (it is TextView && it.text.toString() == target) ||
                (it.id != View.NO_ID && it.resources.getResourceEntryName(it.id) == target)
        } ?: throw IllegalArgumentException("Nothing to tap: $target")
        view.performClick()
        idle()
        val intent = shadowOf(app).nextStartedActivity?.takeIf { it.component != null } ?: return activity
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** What the screen shows: each text, a button's in brackets, an image by its description. */
    fun screen(activity: Activity): String = shown(root(activity)).mapNotNull {
        when (it) {
            is Button -> "[${it.text}]"
            is TextView -> it.text.toString().takeIf(String::isNotEmpty)
            is ImageView -> it.contentDescription?.let { description -> "($description)" }
            else -> null
        }
    }.joinToString("\n")

    private fun root(activity: Activity): View =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: activity.window.decorView

    private fun shown(view: View): List<View> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> listOf(view)
    }
}

/**
 * Starts the app in its host: launches LoginActivity and prints what the screen shows; then each
 * argument taps the view with that text or id name, and the screen is printed again.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        Device.prepare()
        var activity: Activity = Device.launch(LoginActivity::class.java)
        println(Device.screen(activity))
        for (target in System.getProperty("taps", "").split("\n").filter(String::isNotEmpty)) {
            activity = Device.tap(activity, target)
            println("\n> tap $target\n" + Device.screen(activity))
            ShadowToast.getTextOfLatestToast()?.let { println("(toast) $it") }
            ShadowToast.reset()
        }
    }
}

fun main(args: Array<String>) {
    System.setProperty("taps", args.joinToString("\n"))
    val result = JUnitCore.runClasses(Start::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
