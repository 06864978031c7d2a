/*
 * Shows the person rooms page: RoomItemAdapter with each room's name and an empty info line, fed
 * page by page from RoomListVm. Page 1 replaces the list and later pages append. After each page,
 * the list is told whether more may come by comparing the rooms shown with the server's total.
 * Callbacks are wrapped in LifeCircleCallBack bound to the fragment's lifecycle.
 */
package com.quararen.audioliving.fragment

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.hapi.vmannotation.vm
import com.hipi.vm.LifeCircleCallBack
import com.quararen.audioliving.adapter.RoomItemAdapter
import com.quararen.base.BaseFragment
import com.quararen.base.account.RoomJoinHelper
import com.quararen.base.been.room.PersonRoomItemBean
import com.quararen.base.commonbz.RoomListVm
import com.quararen.base.weigdt.xrecyclerview.XRecyclerView
import com.tongzhuo.voice.R

/** The person rooms page of the party tab; a tap on a room joins it. */
class PersonRoomFragment : BaseFragment() {

    @vm
    lateinit var roomListVm: RoomListVm

    override fun getLayoutId() = R.layout.fragment_room_list

    override fun initView() {
        val adapter = RoomItemAdapter<PersonRoomItemBean>({ it.room_name }, { "" }) {
            RoomJoinHelper.joinRoom(requireContext(), it.room_id)
        }
        val list = requireView().findViewById<XRecyclerView>(R.id.room_list_rv)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        var page = 1
        list.setLoadMoreListener {
            roomListVm.loadPersonRooms(++page, LifeCircleCallBack(lifecycle) {
                adapter.addData(it.list)
                // With a total of 45 and pages of 20: after page 2 there are 40 < 45, so true;
                // after page 3 there are 45, so false.
                list.pageLoaded(adapter.itemCount < it.total)
            })
        }
        roomListVm.loadPersonRooms(1, LifeCircleCallBack(lifecycle) {
            adapter.setData(it.list)
            list.pageLoaded(adapter.itemCount < it.total)
        })
    }

    companion object {
        fun newInstance(): Fragment = PersonRoomFragment()
    }
}
