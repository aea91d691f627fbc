package com.inmobi.analyticssdk.analytics.internal.eventsync.util

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient as GoogleAdvertisingIdClient

/**
 * Asks Google Play services for the advertising ID. When they can't answer, adId is null and
 * limit-ad-tracking false.
 */
object AdvertisingIdClient {

    class AdInfo(val adId: String?, val isLimitAdTrackingEnabled: Boolean)

    fun getAdvertisingIdInfo(context: Context): AdInfo =
        try {
            val info = GoogleAdvertisingIdClient.getAdvertisingIdInfo(context)
            AdInfo(info.id, info.isLimitAdTrackingEnabled)
        } catch (e: Exception) {
            AdInfo(null, false)
        }
}
