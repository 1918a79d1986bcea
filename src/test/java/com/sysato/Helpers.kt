/*
 * Small helpers the tests share: Firestore document references and reads, the signed-in uid,
 * today's date in the yyyy-MM-dd form the tests seed as lastUpdatedDate, and view lookups on an
 * activity.
 */
package com.sysato

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun document(collection: String, id: String): DocumentReference =
    FirebaseFirestore.getInstance().collection(collection).document(id)

/**
 * get().result reads the task's result directly, so it relies on the task having completed by the
 * time it is called.
 */
fun stored(collection: String, id: String) = document(collection, id).get().result

/**
 * The !! fails with a NullPointerException when nobody is signed in, so call it only after signIn.
 */
fun uid() = FirebaseAuth.getInstance().currentUser!!.uid

/**
 * Uses the current default time zone, which the day-change test moves.
 */
fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

/** Signs in from the launcher and returns the main screen. */
fun signIn(): Activity = Device.tap(Device.launch(LoginActivity::class.java), "btnSignIn")

fun Activity.screen() = (this as FragmentActivity).supportFragmentManager.findFragmentById(R.id.container)

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
