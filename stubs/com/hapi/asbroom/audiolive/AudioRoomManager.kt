/*
 * Stand-in for com.hapi.asbroom.audiolive.AudioRoomManager (the voice-room library): holds the
 * one room the user is in, its status and whether the user hosts it, tells the monitors of each change,
 * and keeps the voice channel of that room open. The voice engine under it is a device: VoiceEngine is a
 * plain stand-in that only records the channel it is in.
 */
package com.hapi.asbroom.audiolive

import com.hapi.asbroom.RoomMonitor
import com.hapi.asbroom.RoomSession
import com.hapi.asbroom.RoomStatus
import java.util.concurrent.CopyOnWriteArrayList

object AudioRoomManager {
    private var roomSession: RoomSession? = null
    private var roomStatus = RoomStatus.status_default
    private var roomHost = false
    private val monitors = CopyOnWriteArrayList<RoomMonitor>()

    /** The voice engine (a device): the channel it is in, null when none. */
    private val engine = VoiceEngine()

    fun getRoomSession(): RoomSession? = roomSession

    fun getRoomStatus(): RoomStatus = roomStatus

    fun isRoomHost(): Boolean = roomHost

    fun addMonitor(monitor: RoomMonitor) {
        monitors.addIfAbsent(monitor)
    }

    fun removeMonitor(monitor: RoomMonitor) {
        monitors.remove(monitor)
    }

    /** Enters a room in full screen, leaving the one held before; the monitors learn the new session. */
    fun joinRoom(session: RoomSession, isHost: Boolean) {
        closeRoom()
        roomSession = session
        roomHost = isHost
        roomStatus = RoomStatus.status_in_Room
        engine.joinChannel(session.roomId)
        monitors.forEach { it.onRoomSessionChange(session) }
    }

    /** The room goes on in the background (its screen is left). */
    fun minimize() {
        if (roomSession == null) return
        roomStatus = RoomStatus.status_min_window
        monitors.forEach { it.onMinimizeWindow() }
    }

    /** The minimized room is shown in full again. */
    fun resumeFromMin() {
        val session = roomSession ?: return
        roomStatus = RoomStatus.status_in_Room
        monitors.forEach { it.onResumeFromMin(session) }
    }

    /** Leaves the room: the monitors learn of it while its session is still held; then the voice channel closes and the session ends. */
    fun closeRoom() {
        if (roomSession == null) return
        monitors.forEach { it.onCloseRoom() }
        engine.leaveChannel()
        roomSession = null
        roomHost = false
        roomStatus = RoomStatus.status_default
    }
}

/** Plain stand-in for the voice engine (a device): it records which channel it is in. */
class VoiceEngine {
    var channel: String? = null
        private set

    fun joinChannel(channelId: String) {
        channel = channelId
    }

    fun leaveChannel() {
        channel = null
    }
}
