package com.quararen.base.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import java.util.Locale

/** The device's city, from Android's last known location and its geocoder. */
object LocationHelper {

    interface Callback {
        fun onResult(city: String)
    }

    /**
     * Looks the city up off the main thread and reports it there; without the location permission,
     * a known location or a geocoder answer, the callback is not called.
     */
    @JvmStatic
    fun getCity(context: Context, callback: Callback) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location: Location = manager.getProviders(true)
            .mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time } ?: return
        val main = Handler(Looper.getMainLooper())
        Thread {
            val address = try {
                @Suppress("DEPRECATION")
                Geocoder(context, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
            } catch (e: Exception) {
                null
            }
            val city = address?.locality ?: address?.subAdminArea ?: address?.adminArea
            if (!city.isNullOrEmpty()) main.post { callback.onResult(city) }
        }.start()
    }
}
