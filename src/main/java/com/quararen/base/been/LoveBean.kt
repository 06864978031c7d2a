package com.quararen.base.been

/** A user's love (follow) info. */
class LoveBean
