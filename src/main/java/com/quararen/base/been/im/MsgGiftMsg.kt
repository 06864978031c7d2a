package com.quararen.base.been.im

/** A full-service gift message of the broadcast group. */
class MsgGiftMsg
