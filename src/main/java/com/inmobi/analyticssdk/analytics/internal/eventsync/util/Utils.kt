/*
 * Holds small helpers: the current time as a formatted string, and an extension that reports
 * whether the device has a connected active network.
 */
package com.inmobi.analyticssdk.analytics.internal.eventsync.util

import android.content.Context
import android.net.ConnectivityManager
import java.text.SimpleDateFormat
import java.util.Date

object Utils {

    private const val TAG = "Utils"
    private const val TIMESTAMP_SIMPLE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ"

    @android.annotation.SuppressLint("SimpleDateFormat")
    fun getNowTimestamp(): String {
        val now = Date()
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe, and
        // it uses the device's default time zone.
        val dateFormat = SimpleDateFormat(TIMESTAMP_SIMPLE_DATE_FORMAT)
        return dateFormat.format(now)
    }

    fun Context.getInternetStatus(): Boolean {
        val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // This is false both when there is no active network and when one exists but is not yet
        // connected.
        return info != null && info.isConnected
    }
}
