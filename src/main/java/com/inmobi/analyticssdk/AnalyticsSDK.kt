/*
 * Builds an analytics client that sends events to an internal sync pipeline, to third-party tools
 * through EventHandler, or to both. The private constructor returns at once and launches a
 * background coroutine. That coroutine resolves the advertising ID, saves the privacy and app
 * settings to preferences, starts the MoEngage helper, creates the EventSync chain and schedules a
 * periodic upload worker. trackEvent and setUserAttribute pick a destination through
 * getServerType, which lets the shared forcedServer override the caller's choice. Internal
 * tracking calls made before the coroutine has created eventSync do nothing, because of the
 * null-safe call.
 */
package com.inmobi.analyticssdk

import android.app.Application
import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.inmobi.analyticssdk.analytics.AnalyticsPreferences
import com.inmobi.analyticssdk.analytics.AnalyticsServer
import com.inmobi.analyticssdk.analytics.Error
import com.inmobi.analyticssdk.analytics.Event
import com.inmobi.analyticssdk.analytics.EventHandler
import com.inmobi.analyticssdk.analytics.ForcedServer
import com.inmobi.analyticssdk.analytics.Screen
import com.inmobi.analyticssdk.analytics.external.moengage.MoEngageNotification
import com.inmobi.analyticssdk.analytics.external.moengage.MoEngageSdkHelperClass
import com.inmobi.analyticssdk.analytics.internal.eventsync.EventSync
import com.inmobi.analyticssdk.analytics.internal.eventsync.network.EventSyncRequestManager
import com.inmobi.analyticssdk.analytics.internal.eventsync.schedule.EventUploadWorker
import com.inmobi.analyticssdk.analytics.internal.eventsync.schedule.RetryScheduler
import com.inmobi.analyticssdk.analytics.internal.eventsync.util.AdvertisingIdClient
import com.inmobi.analyticssdk.analytics.util.Priority

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AnalyticsSDK private constructor(
    private val applicationContext: Application,
    private val packageName: String,
    private val appVersion: Int,
    private val ccpa: Boolean,
    private val gdpr: Boolean,
    private val moEngageKey: String,
    private val moEngageNotification: MoEngageNotification? = null,
) {
    /**
     * Written on the IO coroutine in initEventSync and read from callers' threads in
     * trackEventInMobi and endSession. Volatile makes the assignment visible to those threads. It
     * stays null until background init reaches that step.
     */
    @Volatile
    private var eventSync: EventSync? = null
    /**
     * Created on first use, which can be inside the init coroutine or in overridePrivacyFlags.
     * Kotlin's default lazy is synchronized, so both threads get the same instance.
     */
    private val pref by lazy { AnalyticsPreferences(applicationContext) }

    /**
     * Only holds the constructor arguments. build() goes through the private secondary
     * constructor, so every built instance runs initAnalytics.
     */
    class Builder(
        val application: Application,
        val packageName: String,
        val appVersion: Int,
        val ccpa: Boolean,
        val gdpr: Boolean,
        val moEngageKey: String,
        val moEngageNotification: MoEngageNotification? = null
    ) {
        fun build() = AnalyticsSDK(this)
    }

    /**
     * Delegates to the primary constructor first, so all fields are assigned before initAnalytics
     * launches the coroutine that reads them.
     */
    private constructor(builder: Builder) : this(
        applicationContext = builder.application,
        packageName = builder.packageName,
        appVersion = builder.appVersion,
        ccpa = builder.ccpa,
        gdpr = builder.gdpr,
        moEngageKey = builder.moEngageKey,
        moEngageNotification = builder.moEngageNotification,
    ) {
        initAnalytics()
    }

    companion object {

        /**
         * Companion state is shared by every AnalyticsSDK instance, so a change made through one
         * instance reroutes events for all of them.
         */
        var forcedServer: ForcedServer = ForcedServer.DEFAULT
        /**
         * Holds its initial value until the init coroutine replaces it with the resolved ID or a
         * fallback.
         */
        var adId: String = "00000"
        var limitAdTracking: Boolean = false

        fun build(
            application: Application,
            packageName: String,
            appVersion: Int,
            ccpa: Boolean,
            gdpr: Boolean,
            moEngageKey: String,
            moEngageNotification: MoEngageNotification? = null
        ) =
            Builder(
                application = application,
                packageName = packageName,
                appVersion = appVersion,
                ccpa = ccpa,
                gdpr = gdpr,
                moEngageKey = moEngageKey,
                moEngageNotification = moEngageNotification,
            ).build()
    }

    private fun initAnalytics() {

        // This scope is not tied to any lifecycle, and the constructor returns before any of this
        // block runs.
        CoroutineScope(Dispatchers.IO).launch {
            val adData = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
            // A null ID from the client falls back to a fixed value, so adId is never null for the
            // preference write and the MoEngage call below.
            adId = adData.adId ?: "0000000"

            limitAdTracking = adData.isLimitAdTrackingEnabled
            pref.ccpa = ccpa
            pref.gdpr = gdpr
            pref.appPackage = packageName
            pref.adId = adId
            pref.limitAdTracking = limitAdTracking

            // Runs after adId is resolved, because MoEngage receives that ID.
            MoEngageSdkHelperClass.initMoEngageJob(
                context = applicationContext,
                adId = adId,
                appVersion = appVersion,
                moengageApiKey = moEngageKey,
                notification = moEngageNotification,
            )

            // Only after this call can trackEventInMobi record anything internally.
            initEventSync(applicationContext, packageName, appVersion)

            if (pref.appVersion == 0 || pref.appVersion < appVersion) {
                // Todo: handle update
            }
            // The comparison above reads the stored version before this write replaces it. For
            // example, stored 3 and current 5 take the branch, and then 5 is stored.
            pref.appVersion = appVersion

            // Scheduled last, after EventSync and the preferences the worker may rely on have been
            // set up.
            scheduleWorkManager()
        }
    }

    private fun scheduleWorkManager() {
        val workConstraints =
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        // Runs every 6 hours, with the first run 10 seconds after it is enqueued, and only while a
        // network connection is available.
        val uploadWorkRequest =
            PeriodicWorkRequestBuilder<EventUploadWorker>(
                6,
                TimeUnit.HOURS,
            )
                .setInitialDelay(10, TimeUnit.SECONDS)
                .setConstraints(workConstraints)
                .build()

        // A unique name with REPLACE means each init cancels the existing periodic work under this
        // name and enqueues the new request. Repeated builds therefore keep a single schedule, but
        // its timing restarts.
        WorkManager.getInstance(applicationContext.applicationContext).enqueueUniquePeriodicWork(
            "event_sync_log_upload",
            ExistingPeriodicWorkPolicy.REPLACE,
            uploadWorkRequest,
        )
    }

    /**
     * Writes only the stored flags. The init coroutine also writes them from the constructor
     * values, so whichever write happens last wins.
     */
    fun overridePrivacyFlags(ccpa: Boolean, gdpr: Boolean) {
        pref.ccpa = ccpa
        pref.gdpr = gdpr
    }

    /**
     * Set User attribute
     * @param hashMap consist of key value pair
     * @param priority
     * @param serverType
     */
    fun setUserAttribute(
        hashMap: HashMap<String, String>,
        priority: Priority = Priority.LOW,
        serverType: AnalyticsServer = AnalyticsServer.BOTH,
    ) {
        // This fixed name is used only on the internal path. The third-party path receives just
        // the map.
        val eventName = "USER_ATTRIBUTES"
        // For example, if forcedServer is EXTERNAL and the caller passes BOTH, only the
        // third-party attributes are set.
        when (getServerType(serverType)) {
            AnalyticsServer.INMOBI_EVENT_SYNC -> {
                trackEventInMobi(Event(eventName, hashMap), priority)
            }

            AnalyticsServer.THIRD_PARTY_ANALYTICS -> {
                setUserAttributeThirdParty(applicationContext, hashMap)
            }

            AnalyticsServer.BOTH -> {
                trackEventInMobi(Event(eventName, hashMap), priority)
                setUserAttributeThirdParty(applicationContext, hashMap)
            }
            else -> {}
        }
    }

    /**
     * Send Event
     * @param event contain event name and parameters
     * @param priority
     * @param serverType
     */
    fun trackEvent(
        event: Event,
        priority: Priority = Priority.LOW,
        serverType: AnalyticsServer = AnalyticsServer.BOTH,
    ) {
        // Uses the same routing as setUserAttribute. The third-party path sends the event's name
        // and parameters separately instead of the Event object.
        when (getServerType(serverType)) {
            AnalyticsServer.INMOBI_EVENT_SYNC -> {
                trackEventInMobi(event, priority)
            }

            AnalyticsServer.THIRD_PARTY_ANALYTICS -> {
                eventTracker(applicationContext, event.event, event.parameters)
            }

            AnalyticsServer.BOTH -> {
                trackEventInMobi(event, priority)
                eventTracker(applicationContext, event.event, event.parameters)
            }
            else -> {}
        }
    }

    /**
     * DEFAULT passes the caller's choice through. INTERNAL and EXTERNAL ignore it completely.
     */
    private fun getServerType(serverType: AnalyticsServer) =
        when (forcedServer) {
            ForcedServer.INTERNAL -> AnalyticsServer.INMOBI_EVENT_SYNC
            ForcedServer.EXTERNAL -> AnalyticsServer.THIRD_PARTY_ANALYTICS
            ForcedServer.DEFAULT -> {
                serverType
            }
        }

    /**
     * Assigns the companion field, which affects every instance.
     */
    fun overrideForcedServer(server: ForcedServer) {
        forcedServer = server
    }

    private fun initEventSync(
        context: Context,
        packageName: String,
        appVersion: Int
    ) {
        // The retry scheduler is passed into the request manager, which is then passed into
        // EventSync. Each init builds a fresh chain.
        val retryScheduler = RetryScheduler(context)
        val eventSyncRequestManager = EventSyncRequestManager(context, retryScheduler)
        eventSync = EventSync(eventSyncRequestManager, context)
    }


    private fun trackEventInMobi(event: Event, priority: Priority) {
        eventSync?.let {
            // A session is started before every log call. Holding EventSync's lock keeps another
            // thread's endSession from coming between the two.
            synchronized(it) {
                it.startSession()
                it.log(event)
            }

            // For HIGH priority, the session ends right after the event is logged, outside the
            // lock. LOW leaves the session open until a later endSession call.
            if (priority == Priority.HIGH)
                endSession()
        }
    }

    fun endSession() {
        // Event sync is set up in the background, so it may not exist yet
        eventSync?.endSession()
    }

    /**
     * Screen wise events
     * @param screen - name with param
     * @param priority
     */
    private fun trackScreen(screen: Screen, priority: Priority = Priority.LOW) {
        // Screen events go only to third-party tools, never to EventSync.
        eventTracker(applicationContext, screen.screenName, hashMap = screen.parameters)
    }

    /**
     * For view clicks event
     * @param viewName - name of view
     * @param priority
     */
    private fun trackClick(viewName: String, priority: Priority = Priority.LOW) {
        // Every click uses the same event name, with the view identified only by the parameter
        // value.
        eventTracker(
            applicationContext,
            "View Clicked",
            hashMap = hashMapOf("view Name" to viewName)
        )
    }

    /**
     * For error event
     * @param error - name of Error with param
     * @param priority
     */
    private fun trackError(error: Error, priority: Priority = Priority.LOW) {
        // The three fixed entries are added first.
        val map = hashMapOf(
            "Error Name" to error.name,
            "Error Message" to error.message,
            "Error Throwable" to error.getThrowable()
        )
        // Keys in error.parameters that match the fixed ones overwrite them. For example, a
        // parameter "Error Name" replaces error.name.
        map.putAll(error.parameters)
        eventTracker(applicationContext, "ERROR", hashMap = map)
    }

    private fun setIdentity(userID: String, priority: Priority = Priority.HIGH) {
        // Sent under a fixed event name, with the ID as its only parameter.
        eventTracker(applicationContext, "user Identity", hashMap = hashMapOf("userID" to userID))
    }

    private fun startTimedEvent(event: Event, priority: Priority = Priority.LOW) {
        eventTracker(applicationContext, event.event, hashMap = event.parameters)
    }

    private fun endTimedEvent(event: Event, priority: Priority = Priority.LOW) {
        eventTracker(applicationContext, event.event, hashMap = event.parameters)
    }

    /**
     * For Event track
     * @param application - Application class
     * @param name - Event name
     * @param hashMap - parameters
     */
    private fun eventTracker(
        application: Application,
        name: String,
        hashMap: HashMap<String, String>
    ) {
        // Every third-party event in this class passes through this single call.
        EventHandler.trackEventInAll(
            context = application, event = name, params = hashMap
        )
    }

    /**
     * For InApp Notification
     * @param context
     */
    fun showInAppNotification(context: Context) {
        // Delegates directly and does not depend on background init having finished.
        EventHandler.showInAppNotification(context)
    }

    /**
     * User attributes to third party Analytics tool
     * @param application
     * @param hashMap consist of key value pair
     */
    private fun setUserAttributeThirdParty(
        application: Application,
        hashMap: HashMap<String, String>
    ) {
        // Attributes go to all third-party tools that EventHandler reaches, with no event name
        // attached.
        EventHandler.setUserAttributeThirdPartyAll(application, hashMap)
    }
}
