/*
 * Stand-in for com.hapi.asbroom (the voice-room library): told by AudioRoomManager when the
 * room is minimized, closed, resumed from its minimized form or replaced by another.
 */
package com.hapi.asbroom

interface RoomMonitor {
    fun onMinimizeWindow()

    fun onCloseRoom()

    fun onResumeFromMin(roomSession: RoomSession)

    fun onRoomSessionChange(roomSession: RoomSession)
}
