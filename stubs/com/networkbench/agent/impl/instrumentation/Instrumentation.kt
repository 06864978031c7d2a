/*
 * Stand-in for the Tingyun (NBS) APM agent's instrumentation calls, which its bytecode plug-in would
 * insert and its agent would record. The agent can't be had: each call records nothing and
 * hands on to the real work (Gson still parses, OkHttp still builds, BitmapFactory still decodes).
 */
package com.networkbench.agent.impl.instrumentation

import android.view.View
import com.google.gson.Gson
import okhttp3.OkHttpClient
import java.lang.reflect.Type

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class NBSInstrumented

object NBSActionInstrumentation {
    @JvmStatic fun onClickEventEnter(view: View?, target: Any?) {}
    @JvmStatic fun onClickEventExit() {}
    @JvmStatic fun onKeyDownAction(keyCode: Int, name: String?) {}
}

object NBSAppInstrumentation {
    @JvmStatic fun activityCreateEndIns() {}
    @JvmStatic fun activityRestartBeginIns(name: String?) {}
    @JvmStatic fun activityRestartEndIns() {}
    @JvmStatic fun activityResumeBeginIns(name: String?) {}
    @JvmStatic fun activityResumeEndIns() {}
    @JvmStatic fun activityStartEndIns() {}
}

object NBSTraceEngine {
    @JvmStatic fun startTracing(name: String?) {}
}

object NBSGsonInstrumentation {
    @JvmStatic fun <T> fromJson(gson: Gson, json: String?, type: Type): T = gson.fromJson(json, type)
    @JvmStatic fun toJson(gson: Gson, src: Any?): String = gson.toJson(src)
}

object NBSOkHttp3Instrumentation {
    @JvmStatic fun builderInit(builder: OkHttpClient.Builder): OkHttpClient = builder.build()
}
