/*
 * Checks the launcher's two paths and the main screen's tabs on the prepared device. Sign-in runs
 * through Device.tap on btnSignIn, which returns whichever activity it starts, and the results are
 * read from Firestore, SessionManager and FirebaseAuth.
 */
package com.sysato

import android.accounts.AccountManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.SetOptions
import com.sysato.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Before
    fun device() = Device.prepare()

    @Test
    fun signInWritesTheProfileAndOpensTheMainScreen() {
        val login = Device.launch(LoginActivity::class.java)
        // The tap returns the MainActivity it started, while the login activity finishes.
        val main = Device.tap(login, "btnSignIn")

        assertTrue(main is MainActivity)
        assertTrue(login.isFinishing)
        val user = stored("users", uid())
        assertEquals("Devotee", user.getString("name"))
        assertEquals(Device.ACCOUNT, user.getString("email"))
        // The prepared account has no photo, so profileImage is stored as an empty string.
        assertEquals("", user.getString("profileImage"))
        assertTrue(SessionManager.isLoggedIn(Device.app))
    }

    @Test
    fun aLoggedInSessionGoesStraightToTheMainScreen() {
        SessionManager.setLogin(Device.app, true)
        val login = Device.launch(LoginActivity::class.java)

        // With the flag already set, no sign-in happens, and the started intent names
        // MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(Device.app).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun withoutAGoogleAccountSignInStaysAndSaysWhy() {
        // With no account the sign-in fails, so tap returns the same activity and the failure is
        // toasted.
        shadowOf(AccountManager.get(Device.app)).removeAllAccounts()
        val login = Device.launch(LoginActivity::class.java)

        assertSame(login, Device.tap(login, "btnSignIn"))
        assertEquals("Sign in failed: No Google account on this device", ShadowToast.getTextOfLatestToast())
        assertFalse(SessionManager.isLoggedIn(Device.app))
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun signingInAgainKeepsTheCounts() {
        signIn()
        // A count written between sign-ins must survive the second sign-in's profile write.
        document("users", uid()).set(mapOf("totalCount" to 108), SetOptions.merge())
        // Clearing the flag makes the launcher show sign-in again instead of skipping it.
        SessionManager.setLogin(Device.app, false)
        signIn()

        assertEquals(108L, stored("users", uid()).getLong("totalCount"))
        assertEquals("Devotee", stored("users", uid()).getString("name"))
    }

    @Test
    fun eachTabShowsItsScreen() {
        val main = signIn()
        assertTrue(main.screen() is HomeOneFragment)
        listOf(
            "Leaders" to LeaderFargment::class, "About" to AboutFargment::class,
            "Profile" to ProfileFragment::class, "Device" to ContectFargment::class,
            "Offline" to homebackFragment::class, "Home" to HomeOneFragment::class
        ).forEach { (tab, screen) ->
            Device.tap(main, tab)
            // The tab name is the failure message, so a mismatch names the tab whose screen was
            // wrong.
            assertEquals(tab, screen, main.screen()!!::class)
        }
    }
}
