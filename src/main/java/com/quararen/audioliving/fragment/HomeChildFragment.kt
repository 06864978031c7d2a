/*
 * Shows the party rooms page, a list backed by RoomItemAdapter and filled page by page from
 * RoomListVm. Page 1 replaces the list and records its size. Each load-more asks for the next page
 * number, appends it and tells the list whether another page may follow. A tap joins the tapped
 * room through RoomJoinHelper.
 */
package com.quararen.audioliving.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.hapi.vmannotation.vm
import com.quararen.audioliving.adapter.RoomItemAdapter
import com.quararen.base.BaseFragment
import com.quararen.base.account.RoomJoinHelper
import com.quararen.base.been.PartyRoomItemBean
import com.quararen.base.commonbz.RoomListVm
import com.quararen.base.weigdt.xrecyclerview.XRecyclerView
import com.tongzhuo.voice.R

/** The party rooms page of the party tab; a tap on a room joins it. */
class HomeChildFragment : BaseFragment() {

    @vm
    lateinit var roomListVm: RoomListVm

    override fun getLayoutId() = R.layout.fragment_room_list

    override fun initView() {
        // The info line is the home_online string filled with the room's online count.
        val adapter = RoomItemAdapter<PartyRoomItemBean>({ it.chat_room_name }, { getString(R.string.home_online, it.chat_online_num.toString()) }) {
            RoomJoinHelper.joinRoom(requireContext(), it.chat_room_id)
        }
        val list = requireView().findViewById<XRecyclerView>(R.id.room_list_rv)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // A page shorter than the first is the last.
        var pageSize = 0
        var page = 1
        list.setLoadMoreListener {
            // ++page increments before the call, so the first load-more asks for page 2, the next
            // for page 3.
            roomListVm.loadPartyRooms(++page) {
                adapter.addData(it)
                // With a first page of 20, a later page of 20 passes true and a page of 12 passes
                // false.
                list.pageLoaded(it.size == pageSize)
            }
        }
        roomListVm.loadPartyRooms(1) {
            adapter.setData(it)
            // pageSize stays 0 until page 1 answers.
            pageSize = it.size
        }
    }

    companion object {
        /**
         * The argument key under which newInstance stores the list type.
         */
        private const val TYPE = "type"

        /** The type of the party rooms list. */
        fun defaultType() = 0

        fun newInstance(type: Int): Fragment = HomeChildFragment().apply {
            arguments = Bundle().apply { putInt(TYPE, type) }
        }
    }
}
