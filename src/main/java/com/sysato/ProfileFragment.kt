/*
 * Shows the signed-in user's profile and offers logout plus two screens reached by swapping
 * fragments. onCreateView binds the views, starts an asynchronous Firestore read whose callback
 * fills in the name, email and picture, and wires three buttons. Two of the buttons replace this
 * fragment in the host's container and add the change to the back stack. The third opens a
 * confirmation dialog, and only its positive button runs logoutUser, which signs out, clears the
 * stored session and starts LoginActivity as a fresh task.
 */
package com.sysato

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.sysato.utils.SessionManager

class ProfileFragment : Fragment() {

    private val TAG = "ProfileFragment"

    private lateinit var txtName: TextView
    private lateinit var txtEmail: TextView
    private lateinit var imgProfile: ImageView

    private lateinit var btnLogout: ImageView
    private lateinit var btnStartJaap: ImageView
    private lateinit var btnPrivacy: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_profile, container, false)

        txtName = view.findViewById(R.id.txtName)
        txtEmail = view.findViewById(R.id.txtEmail)
        imgProfile = view.findViewById(R.id.imgProfile)

        btnLogout = view.findViewById(R.id.btnLogout)
        btnStartJaap = view.findViewById(R.id.btnStartJaap)
        btnPrivacy = view.findViewById(R.id.btnPrivacy)

        // Called only after every view is bound, since the success callback writes to txtName,
        // txtEmail and imgProfile.
        loadUserProfile()

        // LOGOUT
        btnLogout.setOnClickListener {
            showLogoutDialog()

        }

        // OPEN ABOUT TEAM
        btnStartJaap.setOnClickListener {
            // addToBackStack(null) keeps this transaction, so Back restores the profile instead of
            // leaving the activity.
            parentFragmentManager.beginTransaction()
                .replace(R.id.container, AboutTeamFragment())
                .addToBackStack(null)
                .commit()
        }

        // 🔥 OPEN PRIVACY POLICY
        btnPrivacy.setOnClickListener {
            parentFragmentManager.beginTransaction()
                .replace(R.id.container, PrivacyPolicyFragment())
                .addToBackStack(null)
                .commit()
        }

        return view
    }

    // LOGOUT POPUP
    private fun showLogoutDialog() {

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Logout")
        builder.setMessage("Are you sure you want to logout?")

        builder.setPositiveButton("Yes") { dialog, _ ->
            logoutUser()
            dialog.dismiss()
        }

        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
    }

    // LOAD USER PROFILE
    private fun loadUserProfile() {

        val db = FirebaseFirestore.getInstance()
        val currentUser = FirebaseAuth.getInstance().currentUser
        // uid is null when no user is signed in; then nothing is fetched and the fields keep the
        // text from the layout.
        val userUid = currentUser?.uid

        if (userUid != null) {

            db.collection("users")
                .document(userUid)
                .get()
                .addOnSuccessListener { document ->

                    if (document != null && document.exists()) {

                        // getString returns null for a missing field, which leaves the TextView
                        // empty.
                        txtName.text = document.getString("name")
                        txtEmail.text = document.getString("email")

                        val profileUrl = document.getString("profileImage")

                        // A missing or empty link skips the image load, and isAdded stops the load
                        // if the fragment has left its activity by the time the read finishes.
                        if (!profileUrl.isNullOrEmpty() && isAdded) {
                            Glide.with(imgProfile.context)
                                .load(profileUrl)
                                .circleCrop()
                                .into(imgProfile)
                        }

                        Log.d(TAG, "Profile loaded: $userUid")

                    } else {
                        Log.d(TAG, "No profile found for user: $userUid")
                    }
                }
                .addOnFailureListener {
                    Log.e(TAG, "Error fetching profile", it)
                }

        } else {
            Log.d(TAG, "User not logged in")
        }
    }

    // LOGOUT FUNCTION
    private fun logoutUser() {

        FirebaseAuth.getInstance().signOut()
        // Firebase sign-out runs first, then the stored login flag is cleared and the user fields
        // are overwritten with empty strings.
        SessionManager.setLogin(requireContext(), false)

        SessionManager.saveUser(requireContext(), "", "", "")

        val intent = Intent(requireContext(), LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK drops every activity in the current task, so Back from
        // the login screen cannot return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }
}
