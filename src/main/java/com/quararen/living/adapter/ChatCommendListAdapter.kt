package com.quararen.living.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quararen.base.been.PartyRoomItemBean
import com.quararen.living.R

/**
 * The rooms recommended when a room has closed: name and online count of each.
 */
class ChatCommendListAdapter(data: ArrayList<PartyRoomItemBean>) :
    BaseQuickAdapter<PartyRoomItemBean, BaseViewHolder>(R.layout.chatting_item_commend_room, data) {

    override fun convert(holder: BaseViewHolder, item: PartyRoomItemBean) {
        holder.setText(R.id.room_name_tv, item.chat_room_name)
            .setText(R.id.room_online_tv, context.getString(R.string.rooms_online, item.chat_online_num))
    }
}
