/*
 * Persists event-sync consent flags, advertising ID, app package and version, ad-limit flag and
 * session state in a private SharedPreferences file, one key per property. Every getter reads the
 * file directly and every setter writes with apply(), so nothing is cached in the object and a
 * read right after a write sees the new value. Absent keys yield defaults: consent flags true,
 * ad-limit false, strings empty, version 0, session NOT_STARTED.
 */
@file:JvmName("AnalyticsPreferencesKt")

package com.inmobi.analyticssdk.analytics

import android.content.Context
import android.content.SharedPreferences
import com.inmobi.analyticssdk.analytics.internal.eventsync.EventSync

internal const val PREF_NAME = "com.inmobi.analytics.eventsync"
internal const val SESSION_STATE = "EVENT_SYNC_SESSION_STATE"
internal const val EVENT_SYNC_CCPA = "EVENT_SYNC_CCPA"
internal const val EVENT_SYNC_GDPR = "EVENT_SYNC_GDPR"
internal const val EVENT_SYNC_ADD_ID = "EVENT_SYNC_ADD_ID"
internal const val EVENT_SYNC_APP_PACKAGE = "EVENT_SYNC_APP_PACKAGE"
internal const val EVENT_SYNC_APP_VERSION = "EVENT_SYNC_APP_VERSION"
internal const val EVENT_SYNC_AD_LIMIT = "EVENT_SYNC_AD_LIMIT"

internal class AnalyticsPreferences(val context: Context) {
    /**
     * Every instance opened with the same file name shares the same stored values.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    var ccpa: Boolean
        set(newVal) = prefs.edit().putBoolean(EVENT_SYNC_CCPA, newVal).apply()
        get() = prefs.getBoolean(EVENT_SYNC_CCPA, true)
    var gdpr: Boolean
        set(newVal) = prefs.edit().putBoolean(EVENT_SYNC_GDPR, newVal).apply()
        get() = prefs.getBoolean(EVENT_SYNC_GDPR, true)
    /**
     * The !! cannot fail here: the default is non-null and the setter only stores non-null
     * strings.
     */
    var adId: String
        set(newVal) = prefs.edit().putString(EVENT_SYNC_ADD_ID, newVal).apply()
        get() = prefs.getString(EVENT_SYNC_ADD_ID, "")!!
    var appPackage: String
        set(newVal) = prefs.edit().putString(EVENT_SYNC_APP_PACKAGE, newVal).apply()
        get() = prefs.getString(EVENT_SYNC_APP_PACKAGE, "")!!
    var appVersion: Int
        set(newVal) = prefs.edit().putInt(EVENT_SYNC_APP_VERSION, newVal).apply()
        get() = prefs.getInt(EVENT_SYNC_APP_VERSION, 0)
    var limitAdTracking: Boolean
        set(newVal) = prefs.edit().putBoolean(EVENT_SYNC_AD_LIMIT, newVal).apply()
        get() = prefs.getBoolean(EVENT_SYNC_AD_LIMIT, false)
    /**
     * Stored as the enum's name; the getter maps names back, so an unrecognised stored string
     * reads as NOT_STARTED.
     */
    var sessionState: EventSync.SessionState
        set(newVal) {
            prefs.edit().putString(SESSION_STATE, newVal.name).apply()
        }
        get() {
            val state = prefs.getString(SESSION_STATE, EventSync.SessionState.NOT_STARTED.name)
            return when (state) {
                EventSync.SessionState.NOT_STARTED.name -> EventSync.SessionState.NOT_STARTED
                EventSync.SessionState.STARTED.name -> EventSync.SessionState.STARTED
                EventSync.SessionState.ENDED.name -> EventSync.SessionState.ENDED
                else -> EventSync.SessionState.NOT_STARTED
            }
        }
}
