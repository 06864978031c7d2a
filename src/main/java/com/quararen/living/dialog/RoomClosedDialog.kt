package com.quararen.living.dialog

import android.content.DialogInterface
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hapi.asbroom.audiolive.AudioRoomManager
import com.hapi.vmannotation.vm
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.BaseDialogFragment
import com.quararen.base.account.RoomJoinHelper
import com.quararen.base.been.PartyRoomItemBean
import com.quararen.base.commonbz.RoomListVm
import com.quararen.base.util.ImageLoader
import com.quararen.living.R
import com.quararen.living.RoomActivity
import com.quararen.living.adapter.ChatCommendListAdapter

/**
 * Dialog shown when the current room has closed: shows the room icon and a three-column grid of
 * other party rooms to join.
 */
class RoomClosedDialog() : BaseDialogFragment() {

    // The icon travels in the arguments, so the fragment manager can create the dialog again.
    constructor(icon: String) : this() {
        arguments = Bundle().apply { putString("icon", icon) }
    }

    private val icon: String get() = requireArguments().getString("icon", "")

    @vm
    lateinit var roomListVm: RoomListVm

    private lateinit var adapter:ChatCommendListAdapter

    private val data : ArrayList<PartyRoomItemBean> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.chatting_dialog_room_closed;
    }

    override fun initViews() {
        ImageLoader.loadCircleImage(requireContext(),icon,requireView().findViewById(R.id.room_icon_iv))
        adapter = ChatCommendListAdapter(data)
        requireView().findViewById<RecyclerView>(R.id.room_rv).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.room_rv).adapter = adapter
        // Joining a room dismisses the dialog, and onDismiss below then finishes
        // RoomActivity too.
        adapter.setOnItemClickListener { _, _, position ->
            RoomJoinHelper.joinRoom(requireContext(),data[position].chat_room_id);
            dismiss()
        }
        // Loads only page 1; results append to data, so each call to initViews() adds another copy of the
        // rows.
        roomListVm.loadPartyRoomPage(1, LifeCircleCallBack<List<PartyRoomItemBean>>(lifecycle) {
            data.addAll(it)
            adapter.notifyDataSetChanged()
        })

    }

    // Leaving the dialog also closes the room screen it was shown over
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The closed room's session ends with it.
        AudioRoomManager.closeRoom()
            // Only a RoomActivity host is finished; other hosts stay open.
            if(activity is RoomActivity){
                activity?.finish()
            }
    }

    /**
     * Routes cancel (back press, outside touch) through onDismiss, so cancelling also ends the
     * room screen.
     */
    override fun onCancel(dialog: DialogInterface) {
        onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
