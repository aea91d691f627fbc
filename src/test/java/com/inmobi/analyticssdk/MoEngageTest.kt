/*
 * Checks what the SDK hands to MoEngage by reading the stub's log lines. It covers initialisation
 * with the key, install and update reports, the unique ID, event and attribute forwarding, the
 * internal forced server bypassing MoEngage, in-app display and the push listener's redirects.
 * Builds within one test share stored state, so later builds see the version the first one stored.
 */
package com.inmobi.analyticssdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.inmobi.analyticssdk.analytics.AnalyticsServer
import com.inmobi.analyticssdk.analytics.Event
import com.inmobi.analyticssdk.analytics.ForcedServer
import com.inmobi.analyticssdk.analytics.external.moengage.MoEngageNotification
import com.inmobi.analyticssdk.analytics.util.Priority
import com.moengage.pushbase.MoEPushHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MoEngageTest : AnalyticsTestBase() {

    @Test
    fun firstBuildInstallsAndSetsUniqueIdOnceUpdateIsReportedOnce() {
        // Version 1 on a first build reports INSTALL; setUniqueId is logged later from the
        // background, hence the await.
        buildSdk(appVersion = 1)
        assertEquals("0000000", AnalyticsSDK.adId)
        assertTrue(moEngageLog().first().startsWith("initialise MOENGAGE_KEY"))
        assertTrue("setAppStatus INSTALL" in moEngageLog())
        await { "setUniqueId 0000000" in moEngageLog() }

        // The log is cleared so the next build's lines are checked alone. Version 2 is reported as
        // UPDATE together with the new app version, and the unique ID is not set again.
        ShadowLog.reset()
        buildSdk(appVersion = 2)
        assertTrue("setAppStatus UPDATE" in moEngageLog())
        assertTrue("setUserAttribute ATTRIBUTE_MO_ENGAGE_USER_APP_VERSION=2" in moEngageLog())
        // Gives any background call time to log before asserting that no setUniqueId appeared.
        Thread.sleep(200)
        assertFalse(moEngageLog().any { it.startsWith("setUniqueId") })

        ShadowLog.reset()
        // Building with the same version again reports neither install nor update.
        buildSdk(appVersion = 2)
        assertFalse(moEngageLog().any { it.startsWith("setAppStatus") })
    }

    @Test
    fun eventsAndUserAttributesReachMoEngage() {
        val sdk = buildSdk()
        sdk.trackEvent(Event("level_up").addParameter("level", "2"), Priority.LOW, AnalyticsServer.THIRD_PARTY_ANALYTICS)
        sdk.setUserAttribute(hashMapOf("plan" to "gold", "tier" to "1"), Priority.LOW, AnalyticsServer.THIRD_PARTY_ANALYTICS)

        val log = moEngageLog()
        // This LOW event reaches MoEngage marked non-interactive, and each attribute pair is set
        // with its own call.
        assertTrue("trackEvent level_up {level=2} nonInteractive=true" in log)
        assertTrue("setUserAttribute plan=gold" in log)
        assertTrue("setUserAttribute tier=1" in log)
    }

    @Test
    fun forcedInternalServerSendsBothEventsToEventSyncOnly() {
        val sdk = buildSdk()
        // The INTERNAL forced server overrides BOTH: the event reaches event sync, and MoEngage
        // gets no trackEvent.
        sdk.overrideForcedServer(ForcedServer.INTERNAL)
        sdk.trackEvent(Event("forced"), Priority.HIGH, AnalyticsServer.BOTH)

        assertEquals(listOf("forced"), eventNames(nextUpload()))
        assertFalse(moEngageLog().any { it.startsWith("trackEvent") })
    }

    @Test
    fun inAppNotificationIsShownThroughMoEngage() {
        val sdk = buildSdk()
        sdk.showInAppNotification(app)
        assertTrue(moEngageLog().any { it.startsWith("showInApp") })
    }

    @Test
    fun pushListenerIsRegisteredAndRedirects() {
        // Passing a notification registers the push listener, which the push helper stub keeps so
        // the test can call it directly.
        buildSdk(notification = MoEngageNotification(1, 2, 3))
        assertTrue("setMessageListener MoEngagePushMessageListener" in moEngageLog())
        val listener = MoEPushHelper.getInstance().listener!!
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val started = shadowOf(activity)

        // A gcm_activityName payload starts that activity, and a gcm_webUrl payload opens a VIEW
        // intent on the URL.
        listener.onHandleRedirection(activity, Bundle().apply { putString("gcm_activityName", Activity::class.java.name) })
        assertEquals(Activity::class.java.name, started.nextStartedActivity.component!!.className)

        listener.onHandleRedirection(activity, Bundle().apply { putString("gcm_webUrl", "https://example.com/offer") })
        val view = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://example.com/offer"), view.data)

        // A class name that doesn't exist starts no activity.
        listener.onHandleRedirection(activity, Bundle().apply { putString("gcm_activityName", "com.example.Missing") })
        assertNull(started.nextStartedActivity)
    }
}
