package com.quararen.ut.debug

/** Whether this is a debug build (the environment switch acts only then). */
object DebugFlags {
    @JvmField
    var isDebug: Boolean = false
}
