/*
 * When AudioRoomManager already holds a ChatRoomInfo session with the same id, the room is resumed
 * from the mini window if needed and shown at once. Otherwise MiniRoomVm loads the detail, builds
 * a ChatRoomInfo, joins it and shows it. A DELETE_GROUP event for this room opens
 * RoomClosedDialog. onBackPressed minimizes before finishing. onDestroy closes the room only while
 * its status is in-room, so a room minimized by back stays open.
 */
package com.quararen.living

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.hapi.asbroom.RoomStatus
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.hapi.vmannotation.vm
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.BaseActivity
import com.quararen.base.account.UserSession
import com.quararen.base.been.ChatRoomInfo
import com.quararen.base.been.room.JoinChatBean
import com.quararen.base.been.im.MsgType
import com.quararen.base.util.ImageLoader
import com.quararen.base.util.ToastUtils
import com.quararen.living.dialog.RoomClosedDialog
import com.quararen.prouter.ARouterHelper
import com.quararen.renovace2.ApiException

/**
 * The voice room screen, in its plainest form: enters the room of `curRoomInfo` (or shows it again when
 * it is the minimized one) and shows its host and number. Back minimizes the room; leaving the screen
 * any other way leaves the room.
 */
@Route(path = "/liveroom/LiverLiveRoomActivity")
class RoomActivity : BaseActivity() {

    @vm
    lateinit var miniRoomVm: MiniRoomVm

    private var roomId = ""

    override fun getLayoutId() = R.layout.living_activity_room

    override fun initViewData() {
        roomId = intent.getStringExtra("curRoomInfo") ?: ""
        // A missing or non-numeric partyRoomType becomes 0.
        val roomType = intent.getStringExtra("partyRoomType")?.toIntOrNull() ?: 0
        val session = AudioRoomManager.getRoomSession() as? ChatRoomInfo
        // A session of another type casts to null and then goes through the full load and join.
        if (session != null && session.room_id == roomId) {
            if (AudioRoomManager.getRoomStatus() == RoomStatus.status_min_window) AudioRoomManager.resumeFromMin()
            showRoom(session)
            return
        }
        miniRoomVm.loadRoomDetail(roomId, object : LifeCircleCallBack<JoinChatBean>(lifecycle, { detail ->
            val room = ChatRoomInfo().apply {
                room_id = this@RoomActivity.roomId
                room_type = roomType
                setJoinChatBean(detail)
            }
            // The second argument is true only when the detail's host id equals the signed-in uid;
            // a missing host_info gives false.
            AudioRoomManager.joinRoom(room, detail.host_info?.host_id == UserSession.getUid())
            showRoom(room)
        }) {
            // A refused join: the server's message, and the screen closes (1008: the room was closed).
            override fun onError(e: Throwable) {
                ToastUtils.showToast(this@RoomActivity, e.message ?: "")
                if ((e as? ApiException)?.code == 1008) ARouterHelper.navigate(this@RoomActivity, "/liveroom/roomClosing")
                finish()
            }
        })
    }

    override fun observeLiveData() {
        miniRoomVm.roomEventLiveData.observe(this, Observer { value ->
            val room = AudioRoomManager.getRoomSession() as? ChatRoomInfo
            // Only DELETE_GROUP for the room this screen opened brings up the dialog; other
            // events, such as seat invitations, are ignored here.
            if (value.getAction() == MsgType.DELETE_GROUP.value && room?.room_id == roomId) {
                RoomClosedDialog(room.getJoinChatBean()?.host_info?.icon ?: "").show(supportFragmentManager)
            }
        })
    }

    private fun showRoom(room: ChatRoomInfo) {
        val host = room.getJoinChatBean()?.host_info ?: return
        ImageLoader.loadCircleImage(this, host.icon, findViewById<ImageView>(R.id.room_host_icon))
        findViewById<TextView>(R.id.room_host_name).text = host.name
        findViewById<TextView>(R.id.room_number).apply {
            text = getString(R.string.rooms_room_number,
                if (host.room_good_number == 0) room.room_id else host.room_good_number.toString())
            setCompoundDrawablesWithIntrinsicBounds(
                if (host.room_good_number == 0) 0 else R.drawable.base_icon_liang, 0, 0, 0)
        }
    }

    override fun onBackPressed() {
        // Only the room this screen opened is minimized; a session for another room is left
        // untouched.
        if (AudioRoomManager.getRoomSession()?.roomId == roomId) AudioRoomManager.minimize()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing excludes destruction for a configuration change, and the status check skips
        // a room already minimized by back.
        if (isFinishing && AudioRoomManager.getRoomSession()?.roomId == roomId &&
            AudioRoomManager.getRoomStatus() == RoomStatus.status_in_Room
        ) {
            AudioRoomManager.closeRoom()
        }
    }
}
