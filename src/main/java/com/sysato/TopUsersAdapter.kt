/*
 * Binds a fixed list of UserModel entries to RecyclerView rows, one row per entry, each row
 * showing a name and a total count. The list is set once in the constructor, and nothing here
 * tells the RecyclerView about later changes.
 */
package com.sysato

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TopUsersAdapter(private val userList: List<UserModel>) :
    RecyclerView.Adapter<TopUsersAdapter.UserViewHolder>() {

    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvCount: TextView = itemView.findViewById(R.id.tvCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_top_user, parent, false)
        return UserViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // position runs from 0 to userList.size - 1, as reported by getItemCount.
        val user = userList[position]
        holder.tvName.text = user.name
        // The count gets a prefix, so a totalCount of 42 shows as "Total: 42".
        holder.tvCount.text = "Total: ${user.totalCount}"
    }

    override fun getItemCount(): Int = userList.size
}
