/*
 * Reads the privacy flags and app details from AnalyticsPreferences, plus the device's carrier,
 * OS, build and Android ID, once at construction. The fields are fixed vals, so a new instance is
 * needed to see later changes.
 */
package com.inmobi.analyticssdk.analytics.internal.eventsync.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.inmobi.analyticssdk.analytics.AnalyticsPreferences

/**
 * The privacy flags and app details as AnalyticsSDK stored them, and the device's own details.
 */
class DeviceInfo(context: Context) {
    private val pref = AnalyticsPreferences(context)

    val ccpa: Boolean = pref.ccpa
    val gdpr: Boolean = pref.gdpr
    val appPackage: String = pref.appPackage
    val appVersion: String = pref.appVersion.toString()

    val carrier: String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName
    val osVersion: String = Build.VERSION.RELEASE
    val make: String = Build.MANUFACTURER
    val model: String = Build.MODEL
    /**
     * A null Android ID becomes an empty string, so this field is never null.
     */
    val androidId: String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
