/*
 * Builds the analytics SDK once when the app starts, then plays one level through it: two level
 * events around a high-priority purchase, one user attribute, then the end of the session. Because
 * analytics is lateinit, playOneLevel must only run after onCreate has run.
 */
package com.inmobi.analyticssdk.example

import android.app.Application
import com.inmobi.analyticssdk.AnalyticsSDK
import com.inmobi.analyticssdk.analytics.Event
import com.inmobi.analyticssdk.analytics.util.Priority

/**
 * An app's Application: it builds the SDK once, and tracks what its player does.
 */
open class ExampleApplication : Application() {
    lateinit var analytics: AnalyticsSDK

    override fun onCreate() {
        super.onCreate()
        analytics = AnalyticsSDK.build(this, packageName, 1, ccpa = false, gdpr = true, moEngageKey = "EXAMPLE_MOENGAGE_KEY")
    }

    fun playOneLevel() {
        analytics.trackEvent(Event("level_start").addParameter("level", "1"))
        analytics.setUserAttribute(hashMapOf("plan" to "free"))
        analytics.trackEvent(Event("purchase").addParameter("item", "coins"), Priority.HIGH)
        analytics.trackEvent(Event("level_end").addParameter("score", "1200"))
        analytics.endSession()
    }
}
