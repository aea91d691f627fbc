package com.inmobi.analyticssdk.analytics.internal.eventsync.schedule

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

/**
 * Plans one upload run for when a network is connected. The work is unique and KEEP, so repeated
 * failures add no more runs while one is pending.
 */
class RetryScheduler(private val context: Context) {

    fun scheduleRetry() {
        val retryRequest =
            OneTimeWorkRequestBuilder<EventUploadWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()

        WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
            RETRY_WORK_NAME,
            ExistingWorkPolicy.KEEP,
            retryRequest,
        )
    }

    companion object {
        const val RETRY_WORK_NAME = "event_sync_log_retry"
    }
}
