/*
 * Retrofit GET calls for room lists by kind, where the page number travels as a string query
 * parameter. Radio rooms take no page at all.
 */
package com.quararen.base.service.room

import com.quararen.base.been.HttpPageDataBean
import com.quararen.base.been.PartyRoomItemBean
import com.quararen.base.been.RadioRoomItemBean
import com.quararen.base.been.room.PersonRoomItemBean
import retrofit2.http.GET
import retrofit2.http.Query

interface RoomService {
    @GET("roomlist/party")
    suspend fun getPartyRooms(@Query("page") page: String): List<PartyRoomItemBean>

    @GET("roomlist/radio")
    suspend fun getRadioRooms(): List<RadioRoomItemBean>

    @GET("roomlist/label")
    suspend fun getRoomsByLabel(@Query("label") label: String): List<PartyRoomItemBean>

    @GET("roomlist/default")
    suspend fun getDefaultRooms(@Query("page") page: String): List<PartyRoomItemBean>

    /**
     * Person rooms come wrapped in a paging bean instead of a plain list.
     */
    @GET("roomlist/person")
    suspend fun getPersonRooms(@Query("page") page: String): HttpPageDataBean<PersonRoomItemBean>
}
