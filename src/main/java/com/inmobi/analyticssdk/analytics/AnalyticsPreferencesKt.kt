@file:JvmName("AnalyticsPreferencesKt")

package com.inmobi.analyticssdk.analytics

/**
 * These keys and the file name are persisted on the device. Renaming one leaves values stored
 * under the old key unreadable.
 */
internal const val PREF_NAME = "com.inmobi.analytics.eventsync"
internal const val SESSION_STATE = "EVENT_SYNC_SESSION_STATE"
internal const val EVENT_SYNC_CCPA = "EVENT_SYNC_CCPA"
internal const val EVENT_SYNC_GDPR = "EVENT_SYNC_GDPR"
internal const val EVENT_SYNC_ADD_ID = "EVENT_SYNC_ADD_ID"
internal const val EVENT_SYNC_APP_PACKAGE = "EVENT_SYNC_APP_PACKAGE"
internal const val EVENT_SYNC_APP_VERSION = "EVENT_SYNC_APP_VERSION"
internal const val EVENT_SYNC_AD_LIMIT = "EVENT_SYNC_AD_LIMIT"
