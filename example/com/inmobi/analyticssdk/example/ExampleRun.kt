package com.inmobi.analyticssdk.example

import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.inmobi.analyticssdk.analytics.internal.eventsync.network.RetrofitBuilder
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The host's part under Robolectric: WorkManager initialised, as an app's merged manifest does (the
 * test WorkManager, as the library's AARs bring no R classes here), and
 * MockWebServer on loopback standing in for the event-sync server, set before the app starts.
 */
class ExampleHost : ExampleApplication() {
    override fun onCreate() {
        server.start(InetAddress.getLoopbackAddress(), 0)
        System.setProperty(RetrofitBuilder.BASE_URL_PROPERTY, server.url("/").toString())
        WorkManagerTestInitHelper.initializeTestWorkManager(this)
        super.onCreate()
    }

    companion object {
        val server = MockWebServer()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleHost::class)
class ExampleRun {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication() as ExampleHost
        // The SDK sets itself up in the background; scheduling the periodic upload is its last step.
        val workManager = WorkManager.getInstance(app)
        while (workManager.getWorkInfosForUniqueWork("event_sync_log_upload").get().isEmpty()) Thread.sleep(50)

        app.playOneLevel()

        while (true) {
            val request = ExampleHost.server.takeRequest(3, TimeUnit.SECONDS) ?: break
            println("event-sync server got ${request.method} ${request.path}: ${request.body.readUtf8()}")
        }
        ShadowLog.getLogsForTag("MoEngage").forEach { println("MoEngage got ${it.msg}") }
        ExampleHost.server.shutdown()
    }
}
