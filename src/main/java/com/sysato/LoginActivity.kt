/*
 * Decides at launch between the main screen and sign-in. A logged-in flag already stored in
 * SessionManager skips straight to MainActivity. Otherwise the button runs Firebase's Google
 * provider flow, merges the profile into the user's Firestore document, records the session
 * locally and then opens the main screen.
 */
package com.sysato

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.OAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.sysato.utils.SessionManager

/**
 * Launcher. A logged-in session goes straight to the main screen; otherwise Sign in signs in with
 * the device's Google account through Firebase Auth.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check comes before setContentView, so a returning user never inflates the login
        // layout, and the return skips the rest of onCreate.
        if (SessionManager.isLoggedIn(this)) {
            openMain()
            return
        }
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.btnSignIn).setOnClickListener { signIn() }
    }

    private fun signIn() {
        FirebaseAuth.getInstance()
            .startActivityForSignInWithProvider(this, OAuthProvider.newBuilder("google.com").build())
            .addOnSuccessListener { result ->
                val user = result.user!!
                // Missing profile fields become empty strings, so Firestore and SessionManager get
                // non-null values; a user without a photo is stored with an empty profileImage.
                val name = user.displayName ?: ""
                val email = user.email ?: ""
                val photo = user.photoUrl?.toString() ?: ""

                // Merge keeps the counts already stored for this user.
                val data = hashMapOf("name" to name, "email" to email, "profileImage" to photo)
                // The write is not awaited: the session is set and the main screen opens without
                // waiting for it to finish.
                FirebaseFirestore.getInstance().collection("users").document(user.uid)
                    .set(data, SetOptions.merge())

                // This flag is what makes the next launch skip sign-in in onCreate.
                SessionManager.setLogin(this, true)
                SessionManager.saveUser(this, name, email, photo)
                openMain()
            }
            .addOnFailureListener { e ->
                Toast.makeText(this, "Sign in failed: ${e.message}", Toast.LENGTH_LONG).show()
            }
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish takes the login screen off the stack, so Back from the main screen does not
        // return to it.
        finish()
    }
}
