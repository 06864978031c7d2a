package com.quararen.audioliving.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tongzhuo.voice.R

/** A list of rooms (name and a line about it) of the party tab's pages; a tap hands the room on. */
class RoomItemAdapter<T>(
    private val name: (T) -> String,
    private val info: (T) -> String,
    private val onClick: (T) -> Unit
) : RecyclerView.Adapter<RoomItemAdapter.Holder>() {

    private val rooms = ArrayList<T>()

    fun setData(list: List<T>) {
        rooms.clear()
        rooms.addAll(list)
        notifyDataSetChanged()
    }

    /** The next page, after the rooms shown. */
    fun addData(list: List<T>) {
        rooms.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = rooms.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_room, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val room = rooms[position]
        holder.name.text = name(room)
        holder.info.text = info(room)
        holder.itemView.setOnClickListener { onClick(room) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.room_name_tv)
        val info: TextView = view.findViewById(R.id.room_info_tv)
    }
}
