/*
 * A ConfirmCallback whose onConfirm first closes the current audio room, then joins roomId,
 * passing the stored room type and hot-list flag, with the fourth join argument always false.
 */
package com.quararen.base.account

import android.content.Context
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.quararen.base.dialog.ConfirmCallback

/**
 * Confirming closes the current room and joins room `roomId`.
 */
class RoomSwitchListener(
    private val context: Context,
    private val roomType: String,
    private val isHotListJoin: Boolean,
    private val roomId: String
) : ConfirmCallback {
    override fun onConfirm() {
        AudioRoomManager.closeRoom()
        RoomJoinHelper.joinRoomWithOptions(context, roomId, isHotListJoin, false, roomType)
    }
}
