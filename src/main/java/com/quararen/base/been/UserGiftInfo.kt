package com.quararen.base.been

/** The user's gift state kept in memory by UserSession. */
class UserGiftInfo
