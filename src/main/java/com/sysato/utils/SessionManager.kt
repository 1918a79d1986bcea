package com.sysato.utils

import android.content.Context

/**
 * The local session: whether a user is logged in, and the signed-in user's profile, kept in
 * SharedPreferences.
 */
object SessionManager {

    private const val PREFS_NAME = "SessionPrefs"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun setLogin(context: Context, isLoggedIn: Boolean) {
        prefs(context).edit().putBoolean("isLoggedIn", isLoggedIn).apply()
    }

    fun isLoggedIn(context: Context): Boolean = prefs(context).getBoolean("isLoggedIn", false)

    fun saveUser(context: Context, name: String, email: String, photo: String) {
        prefs(context).edit()
            .putString("name", name)
            .putString("email", email)
            .putString("photo", photo)
            .apply()
    }
}
