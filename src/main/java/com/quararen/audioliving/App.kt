package com.quararen.audioliving

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.quararen.audioliving.network.ApiConfig
import com.quararen.base.account.UserSession
import com.quararen.base.config.HostConfig
import com.quararen.base.util.AppManager
import com.quararen.prouter.ARouterHelper
import com.quararen.ut.AppContext

/** The app's start: sets up what the screens need before any of them opens. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
        UserSession.loadFromStorage()
        // Java-only pipeline (no native memory, transcoder or static decoder): it also runs where Fresco's
        // native libraries cannot load.
        Fresco.initialize(
            this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).experiment().setNativeCodeDisabled(true).build()
        )
        // The API host: one setting for every environment (the stub back end unless set).
        val host = System.getProperty("voice.api.host", "http://127.0.0.1:8089/")
        HostConfig.getInstance().init(this, host, host, host, ApiConfig::class.java)
        ARouterHelper.init(this)
        registerActivityLifecycleCallbacks(AppManager.getInstance())
    }
}
