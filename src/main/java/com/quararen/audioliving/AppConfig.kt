package com.quararen.audioliving

import com.quararen.ut.debug.DebugFlags

/**
 * 应用级开关
 */
object AppConfig {

    /** 调试包（与 DebugFlags.isDebug 同一开关） */
    val isDebug: Boolean get() = DebugFlags.isDebug

    /** 为 true 时请求走系统代理，否则绕过代理 */
    const val PROXY = false
}
