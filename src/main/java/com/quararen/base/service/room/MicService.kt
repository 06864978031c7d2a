package com.quararen.base.service.room

import com.quararen.base.been.room.JoinChatBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The back end of the room the user is in.
 */
interface MicService {
    /** The room's detail for a user joining it (the user is counted in the room). */
    @FormUrlEncoded
    @POST("room/loadRoomDetail")
    suspend fun loadRoomDetail(@Field("room_id") roomId: String): JoinChatBean

    /** The user left the room. */
    @FormUrlEncoded
    @POST("room/leaveRoom")
    suspend fun leaveRoom(@Field("room_id") roomId: String): Any?

    /** The room is closed for everyone (room type 2). */
    @FormUrlEncoded
    @POST("room/closeAudioRoom")
    suspend fun closeAudioRoom(@Field("room_id") roomId: String): Any?
}
