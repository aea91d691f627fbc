/*
 * Drives the event-sync path end to end against the mock server. High-priority events upload at
 * once with app, ad ID and privacy data. Low-priority events collect in log files until
 * endSession, or until a file holds 30. Failed uploads land in the failed folder along with a
 * retry work, and the upload worker sends files left on disk. A concurrency test checks that no
 * event is lost while sessions end.
 */
package com.inmobi.analyticssdk

import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.inmobi.analyticssdk.analytics.AnalyticsServer
import com.inmobi.analyticssdk.analytics.Event
import com.inmobi.analyticssdk.analytics.internal.eventsync.EventsFile
import com.inmobi.analyticssdk.analytics.util.Priority
import java.io.File
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventSyncTest : AnalyticsTestBase() {

    /**
     * Only files with the log prefix count, so other files in filesDir don't disturb the checks.
     */
    private fun logFiles(): List<File> =
        app.filesDir.listFiles()!!.filter { it.name.startsWith(EventsFile.LOG_FILE_PREFIX) }

    @Test
    fun highEventIsUploadedWithDeviceAndPrivacyData() {
        val sdk = buildSdk()
        sdk.trackEvent(Event("purchase").addParameter("item", "book"), Priority.HIGH, AnalyticsServer.INMOBI_EVENT_SYNC)

        val sent = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("POST", sent.method)
        assertEquals("/v1/v8-prod", sent.path)
        val upload = JSONObject(sent.body.readUtf8())
        val event = upload.getJSONArray("events").getJSONObject(0)
        assertEquals("purchase", event.getString("event"))
        assertEquals("book", event.getJSONObject("parameters").getString("item"))
        assertEquals("com.example.app", upload.getString("app"))
        assertEquals("3", upload.getString("app_version"))
        assertEquals("0000000", upload.getString("ad_id"))
        // ccpa true and gdpr false are the flags buildSdk passes to build.
        assertEquals(true, upload.getJSONObject("collect_data").getBoolean("ccpa"))
        assertEquals(false, upload.getJSONObject("collect_data").getBoolean("gdpr"))
    }

    @Test
    fun userAttributesTravelAsAnEventAndPrivacyOverridesReachTheNextUpload() {
        val sdk = buildSdk()

        sdk.setUserAttribute(hashMapOf("plan" to "gold"), Priority.HIGH, AnalyticsServer.INMOBI_EVENT_SYNC)
        val first = nextUpload()!!
        assertEquals(listOf("USER_ATTRIBUTES"), eventNames(first))
        assertEquals("gold", first.getJSONArray("events").getJSONObject(0).getJSONObject("parameters").getString("plan"))

        sdk.overridePrivacyFlags(ccpa = false, gdpr = true)
        sdk.trackEvent(Event("after_consent"), Priority.HIGH, AnalyticsServer.INMOBI_EVENT_SYNC)
        val collectData = nextUpload()!!.getJSONObject("collect_data")
        assertEquals(false, collectData.getBoolean("ccpa"))
        assertEquals(true, collectData.getBoolean("gdpr"))
    }

    @Test
    fun lowEventsWaitForEndSession() {
        val sdk = buildSdk()
        // This first endSession finds nothing logged and sends nothing. The two LOW events after
        // it are held until the second call sends them together, and a third call with nothing new
        // sends nothing.
        sdk.endSession()
        sdk.trackEvent(Event("first"), Priority.LOW, AnalyticsServer.INMOBI_EVENT_SYNC)
        sdk.trackEvent(Event("second"), Priority.LOW, AnalyticsServer.INMOBI_EVENT_SYNC)
        assertNull(nextUpload(seconds = 1))

        sdk.endSession()
        assertEquals(listOf("first", "second"), eventNames(nextUpload()))
        sdk.endSession()
        assertNull(nextUpload(seconds = 1))
    }

    @Test
    fun failedUploadIsKeptRetriedAndRemoved() {
        val sdk = buildSdk()
        val failedDir = EventsFile.getFailedDir(app)
        // With the server answering 500, the upload still arrives and is recorded, then one file
        // is kept in the failed folder and one retry work is enqueued.
        responseCode = 500

        sdk.trackEvent(Event("lost"), Priority.HIGH, AnalyticsServer.INMOBI_EVENT_SYNC)
        assertEquals(listOf("lost"), eventNames(nextUpload()))
        await { failedDir.listFiles()!!.size == 1 }
        val retry = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("event_sync_log_retry").get() }
        await { retry().isNotEmpty() }
        assertEquals(WorkInfo.State.ENQUEUED, retry().single().state)

        responseCode = 200
        // Once answers are 200 again, the new event's upload arrives first and the kept "lost" log
        // follows; then the failed folder empties.
        sdk.trackEvent(Event("next"), Priority.HIGH, AnalyticsServer.INMOBI_EVENT_SYNC)
        assertEquals(listOf("next"), eventNames(nextUpload()))
        assertEquals(listOf("lost"), eventNames(nextUpload()))
        await { failedDir.listFiles()!!.isEmpty() }
    }

    @Test
    fun periodicWorkerUploadsLogFilesLeftOnDisk() {
        val sdk = buildSdk()
        sdk.trackEvent(Event("left_behind").addParameter("k", "v"), Priority.LOW, AnalyticsServer.INMOBI_EVENT_SYNC)
        val line = JSONObject(logFiles().single().readText())
        assertEquals("left_behind", line.getString("event"))
        assertEquals("v", line.getJSONObject("data").getString("k"))
        // A second file, written by hand in the layout the SDK logs, makes the worker send two
        // files in one run.
        File(app.filesDir, EventsFile.LOG_FILE_PREFIX + "1").writeText("""{"nameValuePairs":{"event":"old","data":{}}}""")

        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        val workId = uploadWork().single { it.state == WorkInfo.State.ENQUEUED }.id
        // The test driver marks the enqueued upload work's constraints and initial delay as met,
        // so it runs at once.
        driver.setAllConstraintsMet(workId)
        driver.setInitialDelayMet(workId)

        // Compared as sets, because the order of the two files' events isn't asserted.
        assertEquals(setOf("left_behind", "old"), eventNames(nextUpload()).toSet())
        await { logFiles().isEmpty() }
    }

    @Test
    fun trackingWhileAnotherThreadEndsSessionsLosesNothing() {
        val sdk = buildSdk()
        var error: Throwable? = null
        val tracker = Thread {
            try {
                repeat(3000) { sdk.trackEvent(Event("e"), Priority.LOW, AnalyticsServer.INMOBI_EVENT_SYNC) }
            } catch (e: Throwable) {
                error = e
            }
        }
        tracker.start()
        // The test thread ends sessions as fast as it can while the tracker appends, so rotation
        // races logging.
        while (tracker.isAlive) sdk.endSession()
        assertNull(error)
        sdk.endSession()
        // A sent file leaves the files dir once its upload is answered.
        await { logFiles().all { it.length() == 0L } }
        // Uploads are drained with a zero timeout; their event counts must add up to exactly 3000,
        // so none is lost or sent twice.
        assertEquals(3000, generateSequence { nextUpload(seconds = 0) }.sumOf { eventNames(it).size })
    }

    @Test
    fun fullLogFileIsSentAndLoggingGoesOnInANewFile() {
        val sdk = buildSdk()
        // Of the 31 events, the first 30 fill a file that is sent unprompted, and the 31st opens a
        // new one-line file that waits for endSession.
        for (i in 1..31) {
            sdk.trackEvent(Event("event_$i"), Priority.LOW, AnalyticsServer.INMOBI_EVENT_SYNC)
        }

        assertEquals((1..30).map { "event_$it" }, eventNames(nextUpload()))
        await { logFiles().size == 1 }
        assertEquals(1, logFiles().single().readLines().size)

        sdk.endSession()
        assertEquals(listOf("event_31"), eventNames(nextUpload()))
    }
}
