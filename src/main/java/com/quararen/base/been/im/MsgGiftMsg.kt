package com.quararen.base.been.im

/**
 * A gift message broadcast to the whole service.
 */
class MsgGiftMsg
