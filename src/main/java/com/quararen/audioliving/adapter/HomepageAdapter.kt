/*
 * Shows the homepage feed's users in a RecyclerView, one item_homepage_user row each, with
 * nickname and face image. setData replaces the list and redraws everything, while addData appends
 * a page and notifies only the new range, so rows already shown are not rebound.
 */
package com.quararen.audioliving.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quararen.base.been.HomepageBean
import com.quararen.base.util.ImageLoader
import com.tongzhuo.voice.R

/** The users of the homepage feed: face and nickname. */
class HomepageAdapter(private val context: Context) : RecyclerView.Adapter<HomepageAdapter.Holder>() {

    private val users = ArrayList<HomepageBean.UsersBean>()

    fun setData(list: List<HomepageBean.UsersBean>) {
        users.clear()
        users.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<HomepageBean.UsersBean>) {
        // The old size is taken before appending: with 20 users and a page of 10, positions 20 to
        // 29 are reported as inserted.
        val start = users.size
        users.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount() = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_homepage_user, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = users[position]
        holder.name.text = user.nickname
        ImageLoader.loadImage(context, user.face, holder.face)
    }

    /**
     * Looks the two views up once per inflated row, so binding only sets text and image.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val face: ImageView = view.findViewById(R.id.face_iv)
        val name: TextView = view.findViewById(R.id.name_tv)
    }
}
