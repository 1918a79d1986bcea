/*
 * Shows a leaderboard of up to 100 users from the Firestore users collection, ordered by
 * totalCount from highest to lowest. Each document is mapped to a UserModel and added to userList,
 * which TopUsersAdapter displays. onCreateView wires the RecyclerView and adapter first, then
 * starts the leaderboard query and the ad config read, which run independently. Banners follow the
 * same config rule as the home screen and are destroyed in onDestroyView.
 */
package com.sysato

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LeaderFargment : Fragment() {

    // Views
    private lateinit var txtToday: TextView
    private lateinit var txtTotal: TextView
    private lateinit var recyclerView: RecyclerView
    private var adapter: TopUsersAdapter? = null
    /**
     * This is the same list instance handed to TopUsersAdapter. It is refilled in place and
     * followed by notifyDataSetChanged, so replacing the reference would leave the adapter showing
     * a stale list.
     */
    private val userList = mutableListOf<UserModel>()

    // Firebase
    private lateinit var db: FirebaseFirestore
    /**
     * Empty when signed out, and then no leaderboard is loaded.
     */
    private lateinit var userId: String

    // Data
    private var totalCount = 0
    private var todayCount = 0
    private lateinit var adContainerTop: FrameLayout
    private lateinit var adContainerBottom: FrameLayout

    private fun getTodayDate(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }





    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_leaderboard, container, false)

        // Init Firebase
        db = FirebaseFirestore.getInstance()
        val auth = FirebaseAuth.getInstance()
        userId = auth.currentUser?.uid ?: ""

        // Views
        adContainerTop = view.findViewById(R.id.adContainerTop)
        adContainerBottom = view.findViewById(R.id.adContainerBottom)

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // The adapter exists before the query starts, so the success callback always has something
        // to notify.
        adapter = TopUsersAdapter(userList)
        recyclerView.adapter = adapter

        // Load data
        loadDataFromFirebase()
        loadAdIdsFromFirestore()

        return view
    }


    private fun loadDataFromFirebase() {
        // Signed-out users see an empty list, since the query never runs.
        if (userId.isEmpty()) return

        userList.clear()

        // Firestore's orderBy leaves out documents that lack a totalCount field. The limit caps
        // the result at 100 rows, highest totals first.
        db.collection("users")
            .orderBy("totalCount", Query.Direction.DESCENDING)
            .limit(100)
            .get()
            .addOnSuccessListener { result ->
                userList.clear()

                for (doc in result) {
                    // Fields are matched by name onto UserModel, and each document adds one row in
                    // query order.
                    val user = doc.toObject(UserModel::class.java)
                    userList.add(user)
                }

                // The whole list is replaced, so a full refresh is used instead of per-item
                // notifications.
                adapter?.notifyDataSetChanged()
            }
            .addOnFailureListener { e ->
                Log.e("TopUser", "Error fetching top users: ${e.message}")
            }
    }



    private fun updateUI() {

        txtToday.text = todayCount.toString()

    }

    /**
     * Reads the same ads/about_fragment document, so one config switch controls banners on this
     * screen too.
     */
    private fun loadAdIdsFromFirestore() {
        db.collection("ads")
            .document("about_fragment")
            .get()
            .addOnSuccessListener { document ->
                if (!isAdded) return@addOnSuccessListener   // safety

                if (document != null && document.exists()) {
                    val adUnitId = document.getString("adUnitId") ?: ""
                    val adShow = document.getString("adShow") ?: "No"

                    // Requires a non-empty unit id and adShow equal to "Yes" in any case. A
                    // missing adShow falls back to "No" and hides both containers.
                    if (adUnitId.isNotEmpty() && adShow.equals("Yes", ignoreCase = true)) {
                        loadBannerAds(adUnitId) // ✅ load ad
                    } else {
                        adContainerTop.visibility = View.GONE
                        adContainerBottom.visibility = View.GONE
                    }
                } else {
                    adContainerTop.visibility = View.GONE
                    adContainerBottom.visibility = View.GONE
                }
            }
            .addOnFailureListener { e ->
                Log.e("AdMob", "Error fetching Ad config", e)
                // The failure path checks attachment itself before hiding the containers.
                if (isAdded) {
                    adContainerTop.visibility = View.GONE
                    adContainerBottom.visibility = View.GONE
                }
            }
    }


    private fun loadBannerAds(adUnitId: String) {
        if (!isAdded) {
            Log.w("LeaderFargment", "Fragment not attached, skipping ad load")
            return
        }

        // Both banners share one request.
        val adRequest = AdRequest.Builder().build()

        // Top Banner
        val adViewTop = AdView(requireContext()).apply {
            setAdSize(AdSize.BANNER)
            this.adUnitId = adUnitId   // ✅ Use passed adUnitId
        }
        // Removing old children keeps a single banner at child 0, which onDestroyView relies on.
        adContainerTop.removeAllViews()
        adContainerTop.addView(adViewTop)
        adContainerTop.visibility = View.VISIBLE
        adViewTop.loadAd(adRequest)

        // Bottom Banner
        val adViewBottom = AdView(requireContext()).apply {
            setAdSize(AdSize.BANNER)
            this.adUnitId = adUnitId   // ✅ Use same adUnitId
        }
        adContainerBottom.removeAllViews()
        adContainerBottom.addView(adViewBottom)
        adContainerBottom.visibility = View.VISIBLE
        adViewBottom.loadAd(adRequest)
    }

    /**
     * A container without an AdView at child 0 is skipped by the as? cast.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Banners keep the context and go on refreshing until they are destroyed.
        (adContainerTop.getChildAt(0) as? AdView)?.destroy()
        (adContainerBottom.getChildAt(0) as? AdView)?.destroy()
    }
}
