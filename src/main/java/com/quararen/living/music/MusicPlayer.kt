package com.quararen.living.music

import android.media.MediaPlayer

/** The room's music player; the main screen stops what it plays when a room closes. */
class MusicPlayer private constructor() {
    private var player: MediaPlayer? = null

    fun stop() {
        player?.run {
            stop()
            release()
        }
        player = null
    }

    companion object {
        private val instance = MusicPlayer()

        @JvmStatic
        fun getInstance() = instance
    }
}
