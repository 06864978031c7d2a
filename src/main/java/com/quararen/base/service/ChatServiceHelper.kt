/*
 * Starts the foreground chat service and finds it again through ChatService.running. The service
 * sets that shared field in onCreate and clears it in onDestroy. getService only reads the field,
 * so it returns null until the system has created the service. On Android O and later the service
 * is started with startForegroundService, and ChatService answers by calling startForeground from
 * its onCreate.
 */
package com.quararen.base.service

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.tongzhuo.voice.R

/** Keeps the app's foreground service, which holds the chat while the app is in the background. */
object ChatServiceHelper {
    private var appVisible = false

    fun init(app: Application) {
        val intent = Intent(app, ChatService::class.java)
        // From Android O, a service started with startForegroundService must call startForeground
        // soon after; ChatService.onCreate does this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) app.startForegroundService(intent) else app.startService(intent)
    }

    fun setAppVisible(visible: Boolean) {
        appVisible = visible
    }

    fun isAppVisible() = appVisible

    /** The running service; with [start], it is started first when it is not running. */
    fun getService(app: Application, start: Boolean): ChatService? {
        // Starting is asynchronous and running is set only when onCreate later runs, so a call
        // that had to start the service normally returns null.
        if (ChatService.running == null && start) init(app)
        return ChatService.running
    }
}

class ChatService : Service() {

    override fun onCreate() {
        super.onCreate()
        running = this
        startForeground(NOTIFICATION_ID, buildNotification())
    }

    override fun onDestroy() {
        running = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    fun buildNotification(): Notification {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Re-creating a channel with an existing id doesn't add a second channel, so each
            // build can safely call this.
            manager.createNotificationChannel(NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, CHANNEL)
        } else {
            @Suppress("DEPRECATION") Notification.Builder(this)
        }
        return builder.setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.chat_service_running))
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .build()
    }

    companion object {
        private const val CHANNEL = "chat"
        private const val NOTIFICATION_ID = 111
        /**
         * Written only by the service's own onCreate and onDestroy; null while no instance is
         * alive.
         */
        internal var running: ChatService? = null
    }
}
