package com.quararen.base.been.room

/**
 * A room's detail as the back end gives it to a user joining: the host's info.
 */
class JoinChatBean {
    var host_info: HostInfo? = null

    class HostInfo {
        var host_id: String = ""
        var icon: String = ""
        var name: String = ""
        var room_good_number: Int = 0
    }
}
