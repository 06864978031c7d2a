package com.quararen.base.been.room

/** A room of the person room list. */
class PersonRoomItemBean
