package com.inmobi.analyticssdk.analytics.internal.eventsync.schedule

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.inmobi.analyticssdk.analytics.internal.eventsync.network.EventSyncRequestManager
import com.inmobi.analyticssdk.analytics.internal.eventsync.util.RetryUtils

/**
 * Uploads what is left on disk: session log files still in the files folder, then failed logs.
 * Sending is asynchronous, so the run succeeds once the uploads are handed over.
 */
class EventUploadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val retryScheduler = RetryScheduler(applicationContext)
        val eventSyncRequestManager = EventSyncRequestManager(applicationContext, retryScheduler)

        RetryUtils.sendSavedLogs(applicationContext, eventSyncRequestManager)
        RetryUtils.retrySendFailedLogs(applicationContext, eventSyncRequestManager)
        return Result.success()
    }
}
