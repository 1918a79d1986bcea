/*
 * Checks the non-counter screens and the ad slots. Each test signs in, seeds Firestore (users, or
 * the ads/about_fragment document that switches ads), taps by text or id name, and inspects views
 * or the text that Device.screen prints. Ad views answer their loads on the main thread, so the
 * idle inside each tap lets a banner or native ad appear before it is checked.
 */
package com.sysato

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.SetOptions
import com.sysato.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Before
    fun device() = Device.prepare()

    /**
     * Writes the whole ads document. The banner unit id is well formed and the native one is too
     * by default, so a test can break only the native ad.
     */
    private fun ads(adShow: String, nativeAdUnitId: String = "ca-app-pub-1/3") = document("ads", "about_fragment")
        .set(mapOf("adShow" to adShow, "adUnitId" to "ca-app-pub-1/2", "nativeAdUnitId" to nativeAdUnitId))

    /**
     * Checks VISIBLE on the view itself only, not whether its parents are shown.
     */
    private fun shown(main: Activity, id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun leaderboardListsAtMost100UsersHighestFirst() {
        val main = signIn()
        (1..101).forEach { document("users", "user$it").set(mapOf("name" to "User $it", "totalCount" to it)) }
        // Tapping the tab after seeding 101 users makes the leaderboard load them.
        Device.tap(main, "Leaders")

        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Only 100 of the 101 users are listed, highest totalCount first: User 101 with 101, then
        // 100.
        assertEquals(100, list.adapter!!.itemCount)
        val top = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("User 101", top.findViewById<TextView>(R.id.tvName).text)
        assertEquals("Total: 101", top.findViewById<TextView>(R.id.tvCount).text)
        assertEquals("Total: 100", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvCount).text)
    }

    @Test
    fun profileShowsTheUserAndLogsOutOnlyOnYes() {
        val main = signIn()
        val photo = File(Device.app.cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        document("users", uid()).set(mapOf("profileImage" to Uri.fromFile(photo).toString()), SetOptions.merge())
        Device.tap(main, "Profile")
        assertEquals("Devotee", main.text(R.id.txtName))
        assertEquals(Device.ACCOUNT, main.text(R.id.txtEmail))
        val image = main.findViewById<ImageView>(R.id.imgProfile)
        // The image loads asynchronously, so the test waits up to about a second, sleeping 20 ms
        // and running the main looper each round, until a bitmap is set.
        repeat(50) { if (image.drawable !is BitmapDrawable) { Thread.sleep(20); Device.idle() } }
        assertTrue(image.drawable is BitmapDrawable)

        Device.tap(main, "btnLogout")
        // Cancel on the confirmation dialog must keep the user signed in; tap finds the dialog's
        // buttons because it searches a showing dialog first.
        Device.tap(main, "Cancel")
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        Device.tap(main, "btnLogout")
        // Yes signs out of Firebase, clears the session flag and starts LoginActivity, which tap
        // returns.
        val login = Device.tap(main, "Yes")
        assertTrue(login is LoginActivity)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(SessionManager.isLoggedIn(Device.app))
    }

    @Test
    fun aboutShowsItsTextAndPicture() {
        val main = signIn()
        Device.tap(main, "About")
        assertTrue(main.text(R.id.txtAbout).startsWith("श्री प्रेमानंद जी महाराज का जीवन परिचय"))
        assertTrue(main.text(R.id.txtAboutTwo).contains("वृंदावन"))
        assertNotNull(main.findViewById<ImageView>(R.id.imgPremanand).drawable)
    }

    /** Opens the page behind one of the profile's buttons. */
    private fun fromProfile(button: String): Activity {
        val main = signIn()
        Device.tap(main, "Profile")
        Device.tap(main, button)
        return main
    }

    @Test
    fun aboutTeamOpensFromTheProfile() {
        val main = fromProfile("btnStartJaap")
        assertTrue(main.screen() is AboutTeamFragment)
        assertTrue(Device.screen(main).contains("SysaTo is made by a small team"))
    }

    @Test
    fun privacyPolicySaysWhatIsKeptAndThatItShowsAds() {
        val main = fromProfile("btnPrivacy")
        assertTrue(main.screen() is PrivacyPolicyFragment)
        val policy = Device.screen(main)
        // Each phrase is passed as the failure message, so a miss names the phrase that is absent.
        listOf("name, email and profile photo", "this device's id", "shows ads").forEach { assertTrue(it, policy.contains(it)) }
    }

    @Test
    fun adsShowWhenSwitchedOn() {
        // Ads are switched on before sign-in, so the top banner is set up when the main screen
        // starts.
        ads("yes")
        val main = signIn()
        assertTrue(shown(main, R.id.adContainerTop))
        val banner = main.findViewById<FrameLayout>(R.id.adContainerTop).getChildAt(0) as AdView
        // A well-formed unit id fills the banner with a single text view reading "Ad".
        assertEquals("Ad", (banner.getChildAt(0) as TextView).text)

        Device.tap(main, "About")
        assertTrue(shown(main, R.id.nativeAdContainer))
        assertEquals("Test ad", main.text(R.id.ad_headline))
        // The test native ad has no icon, so its icon view is gone.
        assertEquals(View.GONE, main.findViewById<View>(R.id.ad_app_icon).visibility)
    }

    @Test
    fun adsStayHiddenWhenSwitchedOffOrUnsetAndAFailedNativeAdHidesItsSlot() {
        val main = signIn()
        // With no ads document, the top slot stays hidden.
        assertFalse(shown(main, R.id.adContainerTop))
        ads("No")
        Device.tap(main, "Leaders")
        assertFalse(shown(main, R.id.adContainerTop))

        // The switch is not case sensitive: "YES" turns the banner on, while the malformed native
        // unit id makes that load fail and hides the native slot.
        ads("YES", nativeAdUnitId = "not-an-ad-unit")
        Device.tap(main, "About")
        assertTrue(shown(main, R.id.adContainerTop))
        assertFalse(shown(main, R.id.nativeAdContainer))
    }
}
