/*
 * Loads room lists (party, radio, label-filtered, default and personal) from RoomService inside
 * launchLifeCircle coroutines and passes each result to the caller's callback. Two loaders also
 * copy the returned party rooms into RoomCache.roomUserRegistry as ChatRoomInfo entries, replacing
 * the cached list each time, so other readers of that registry see the most recently fetched
 * rooms. Page numbers are sent to the service as strings.
 */
package com.quararen.base.commonbz

import android.app.Application
import android.os.Bundle
import com.hapi.base_mvvm.mvvm.SmartRefreshCall
import com.hipi.vm.BaseViewModel
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.RoomCache
import com.quararen.base.been.ChatRoomInfo
import com.quararen.base.been.HttpPageDataBean
import com.quararen.base.been.PartyRoomItemBean
import com.quararen.base.been.RadioRoomItemBean
import com.quararen.base.been.room.PersonRoomItemBean
import com.quararen.base.ext.getService
import com.quararen.base.ext.launchLifeCircle
import com.quararen.base.service.room.RoomService

class RoomListVm(application: Application, bundle: Bundle?) : BaseViewModel(application, bundle) {

    fun loadPartyRooms(page: Int, lifeCircleCallBack: SmartRefreshCall<PartyRoomItemBean>) {
        launchLifeCircle {
            getService(RoomService::class.java).getPartyRooms(page.toString()).let {
                // The callback runs before the cache is rewritten, so synchronous reads of the
                // default list inside onSuccess still see the previous contents.
                lifeCircleCallBack.onSuccess(it)
                // 把数据缓存到默认房间列表
                RoomCache.roomUserRegistry.defaultRooms().run {
                    // Clearing first means the cache holds only the latest page: loading page 2
                    // replaces page 1's rooms instead of appending to them.
                    clear()
                    it.forEach {
                        add(ChatRoomInfo().apply {
                            name = it.chat_room_name
                            room_id = it.chat_room_id
                            online_int = it.chat_online_num
                        })
                    }
                }
            }
        }
    }

    /**
     * Makes the same request as loadPartyRooms, but leaves the cache untouched and reports a plain
     * list.
     */
    fun loadPartyRoomPage(page: Int, lifeCircleCallBack: LifeCircleCallBack<List<PartyRoomItemBean>>) {
        launchLifeCircle {
            getService(RoomService::class.java).getPartyRooms(page.toString()).run {
                lifeCircleCallBack.onSuccess(this)
            }
        }
    }

    fun loadRadioRooms(lifeCircleCallBack: SmartRefreshCall<RadioRoomItemBean>) {
        launchLifeCircle {
            getService(RoomService::class.java).getRadioRooms().run {
                lifeCircleCallBack.onSuccess(this)
            }
        }
    }

    fun loadRoomsByLabel(label: String, lifeCircleCallBack: SmartRefreshCall<PartyRoomItemBean>) {
        launchLifeCircle {
            getService(RoomService::class.java).getRoomsByLabel(label).let {
                lifeCircleCallBack.onSuccess(it)
                RoomCache.roomUserRegistry.run {
                    // Labels "7", "8" and "9" each fill their own cached list; for example, label
                    // "8" rewrites label8Rooms. Any other label overwrites the default list, the
                    // same list that loadPartyRooms rewrites.
                    when (label) {
                        "7" -> label7Rooms()
                        "8" -> label8Rooms()
                        "9" -> label9Rooms()
                        else -> defaultRooms()
                    }.run {
                        clear()
                        it.forEach {
                            add(ChatRoomInfo().apply {
                                name = it.chat_room_name
                                room_id = it.chat_room_id
                                online_int = it.chat_online_num
                            })
                        }
                    }
                }
            }

        }
    }

    fun loadDefaultRooms(lifeCircleCallBack: SmartRefreshCall<PartyRoomItemBean>) {
        launchLifeCircle {
            // Unlike the label loader, this result is only reported and never cached.
            getService(RoomService::class.java).getDefaultRooms("1").let {
                lifeCircleCallBack.onSuccess(it)
            }
        }
    }

    fun loadPersonRooms(page: Int, lifeCircleCallBack: LifeCircleCallBack<HttpPageDataBean<PersonRoomItemBean>>) {
        launchLifeCircle {
            // The paged wrapper is passed to the callback whole, not unwrapped to a list.
            getService(RoomService::class.java).getPersonRooms(page.toString()).run {
                lifeCircleCallBack.onSuccess(this)
            }
        }
    }

}
