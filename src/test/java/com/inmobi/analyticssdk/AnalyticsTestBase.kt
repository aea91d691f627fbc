/*
 * Shared host for the SDK's Robolectric tests. Before each test it installs a WorkManager that
 * runs work synchronously, resets the forced server and the answer code, and drains leftover
 * requests. The companion's MockWebServer starts once and answers every request with responseCode,
 * which tests switch to force failures. Helpers build the SDK and wait for its background setup,
 * read the next upload as JSON, list its event names, read the MoEngage stub's log and poll a
 * condition for up to ten seconds.
 */
package com.inmobi.analyticssdk

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.inmobi.analyticssdk.analytics.ForcedServer
import com.inmobi.analyticssdk.analytics.external.moengage.MoEngageNotification
import com.inmobi.analyticssdk.analytics.internal.eventsync.network.RetrofitBuilder
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * Plays the host: a test WorkManager, and MockWebServer on loopback as the event-sync server,
 * which RetrofitBuilder reaches through its base-URL setting.
 */
abstract class AnalyticsTestBase {
    protected val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUpHost() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        AnalyticsSDK.forcedServer = ForcedServer.DEFAULT
        responseCode = 200
        // Requests left from an earlier test are drained with a zero timeout, so nextUpload sees
        // only this test's traffic.
        while (server.takeRequest(0, TimeUnit.SECONDS) != null) {
        }
    }

    /** Builds the SDK as an app does and waits until its background setup has scheduled the upload. */
    protected fun buildSdk(appVersion: Int = 3, notification: MoEngageNotification? = null): AnalyticsSDK {
        // IDs of upload work from earlier builds are noted first, so the wait ends only when this
        // build has enqueued new work.
        val before = uploadWork().map { it.id }
        val sdk = AnalyticsSDK.build(app, "com.example.app", appVersion, true, false, "MOENGAGE_KEY", notification)
        await { uploadWork().any { it.id !in before } }
        return sdk
    }

    protected fun uploadWork(): List<WorkInfo> =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("event_sync_log_upload").get()

    protected fun nextUpload(seconds: Long = 10): JSONObject? =
        server.takeRequest(seconds, TimeUnit.SECONDS)?.let { JSONObject(it.body.readUtf8()) }

    protected fun eventNames(upload: JSONObject?): List<String> {
        val events = upload!!.getJSONArray("events")
        return (0 until events.length()).map { events.getJSONObject(it).getString("event") }
    }

    protected fun moEngageLog(): List<String> = ShadowLog.getLogsForTag("MoEngage").map { it.msg }

    protected fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        // The condition is checked once more after the deadline, so a success on the last poll
        // still passes.
        assertTrue("timed out", condition())
    }

    companion object {
        /**
         * The server's dispatcher thread reads this field while tests write it on the test thread,
         * hence volatile.
         */
        @Volatile
        var responseCode = 200

        val server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(responseCode)
            }
            start(InetAddress.getLoopbackAddress(), 0)
            System.setProperty(RetrofitBuilder.BASE_URL_PROPERTY, url("/").toString())
        }
    }
}
