package com.quararen.base.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Date helpers. */
object DateUtil {

    /** Whether the date falls on the current calendar day. */
    @JvmStatic
    fun isToday(date: Date): Boolean {
        val day = Calendar.getInstance().apply { time = date }
        val now = Calendar.getInstance()
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    }

    /** The hours when teen mode restricts use: from 22:00 to 6:00. */
    @JvmStatic
    fun isAdolescentPeriod(): Boolean {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return hour >= 22 || hour < 6
    }

    /** A time in millis as a date, e.g. "2000-01-31". */
    @JvmStatic
    fun formatDate(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(millis))
}
