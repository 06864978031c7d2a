/*
 * Stand-in for com.hapi.asbroom (the voice-room library): the session of the room the user is in.
 * Called members only. Java getters, so callers may read them as `roomId` or call `getRoomId()`.
 */
package com.hapi.asbroom;

public interface RoomSession {
    String getRoomId();

    int getRoomType();
}
