/*
 * Stand-in for com.hapi.asbroom (the voice-room library): where the current room stands.
 */
package com.hapi.asbroom

enum class RoomStatus {
    status_default,
    status_in_Room,
    status_min_window
}
