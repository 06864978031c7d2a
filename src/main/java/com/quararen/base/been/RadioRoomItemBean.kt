package com.quararen.base.been

/** A room of the radio room list. */
class RadioRoomItemBean
