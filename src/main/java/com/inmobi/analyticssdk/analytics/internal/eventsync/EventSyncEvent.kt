/*
 * Builds the JSON payload that describes the device and the app alongside a batch of events, with
 * keys taken from the SerializedName annotations. Construction fills the fields from DeviceInfo,
 * AnalyticsSDK and the system locale. setEvents then attaches the batch, and toString serializes
 * the whole object.
 */
package com.inmobi.analyticssdk.analytics.internal.eventsync

import android.content.res.Resources

import androidx.core.os.ConfigurationCompat

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.inmobi.analyticssdk.AnalyticsSDK
import com.inmobi.analyticssdk.analytics.Event
import com.inmobi.analyticssdk.analytics.internal.eventsync.util.DeviceInfo

import java.util.ArrayList
import java.util.Locale

/**
 * All the details of the device.
 * @param deviceInfo Source of the device data.
 */
class EventSyncEvent(deviceInfo: DeviceInfo) {

    @SerializedName("ad_id")
    lateinit var adId: String

    @SerializedName("limit_ad_tracking")
    var limitAdTracking: Boolean = false

    @SerializedName("collect_data")
    lateinit var collectData: CollectData

    @SerializedName("carrier")
    lateinit var carrier: String

    @SerializedName("platform")
    lateinit var platform: String

    @SerializedName("os_version")
    lateinit var osVersion: String

    @SerializedName("device_manufacturer")
    lateinit var deviceManufacturer: String

    @SerializedName("device_model")
    lateinit var deviceModel: String

    @SerializedName("device_locale")
    lateinit var deviceLocale: String

    @SerializedName("device_locale_code")
    lateinit var deviceLocaleCode: String

    @SerializedName("device_locale_language")
    lateinit var deviceLocaleLanguage: String

    @SerializedName("device_id")
    lateinit var deviceId: String

    @SerializedName("android_id")
    lateinit var androidId: String

    @SerializedName("app")
    lateinit var app: String

    @SerializedName("app_version")
    lateinit var appVersion: String

    @SerializedName("events")
    lateinit var eventsList: List<Event>

    /**
     * This block runs before the next one in source order, so every lateinit field has a value and
     * collectData exists before its flags are set below; fields the next block may skip keep these
     * values.
     */
    init {
        adId = ""
        androidId = ""
        app = ""
        appVersion = ""
        carrier = ""
        collectData = CollectData()
        deviceId = ""
        deviceLocale = ""
        deviceLocaleCode = ""
        deviceLocaleLanguage = ""
        deviceManufacturer = ""
        deviceModel = ""
        eventsList = ArrayList()
        osVersion = ""
        platform = ""
    }

    init {

        adId = AnalyticsSDK.adId
        limitAdTracking = AnalyticsSDK.limitAdTracking

        collectData.ccpa = deviceInfo.ccpa
        collectData.gdpr = deviceInfo.gdpr
        // A null carrier keeps the value set in the first init block instead of failing.
        deviceInfo.carrier?.let { carrier = it }
        platform = "android"
        osVersion = deviceInfo.osVersion.toString()
        deviceManufacturer = deviceInfo.make
        deviceModel = deviceInfo.model
        // Renders the JVM default locale in US English; for example, a French default gives
        // "French (France)".
        deviceLocale = Locale.getDefault().getDisplayName(Locale.US)
        androidId = deviceInfo.androidId
        val locales = ConfigurationCompat.getLocales(Resources.getSystem().configuration)

        // Falls back to the default locale when the system configuration lists none; for fr_FR the
        // code is "fr_FR" and the language "fr".
        val locale =
            locales[0] ?: Locale.getDefault()

        deviceLocaleCode = locale.toString()
        deviceLocaleLanguage = locale.language

        app = deviceInfo.appPackage
        appVersion = deviceInfo.appVersion

    }

    /**
     * Stores the caller's list reference as is; the list is read at serialization time.
     */
    fun setEvents(events: List<Event>) {
        this.eventsList = events
    }

    override fun toString(): String {

        // Each call builds a new Gson and serializes every field, including the nested
        // collect_data object and the events list.
        return Gson().toJson(this)

    }

}
