/*
 * Re-sends events saved in files from earlier failed syncs, and deletes files waiting in the
 * to-delete directory. The failed-files directory is first trimmed to MAX_FILE_LIMIT files, then
 * every remaining file is read with EventsFileReader, and all its events are merged into one batch
 * for EventSyncRequestManager.sendEvents. A RetrySendEventsCallback holds the files that gave
 * events and deletes them only on success, so failed sends leave them in place for the next retry.
 * The async variants start a new Thread on each call, and nothing keeps two such calls from
 * running at once.
 */
package com.inmobi.analyticssdk.analytics.internal.eventsync.util

import android.content.Context
import com.inmobi.analyticssdk.analytics.Event
import com.inmobi.analyticssdk.analytics.internal.eventsync.EventsFile
import com.inmobi.analyticssdk.analytics.internal.eventsync.EventsFileReader
import com.inmobi.analyticssdk.analytics.internal.eventsync.network.EventSyncRequestManager
import java.io.File
import java.io.FileNotFoundException
import java.util.Arrays

object RetryUtils {
    private const val TAG = "RetryUtils"
    /**
     * Cap on files kept in the failed directory; with 130 files, the 30 oldest by lastModified are
     * deleted before reading.
     */
    private const val MAX_FILE_LIMIT = 100

    @Suppress("DEPRECATION")
    fun purgeLogFiles(context: Context) {
        val deleteDir = EventsFile.getToDeleteDir(context)
        // The caller returns before deletion finishes; if listFiles returns null, for example when
        // the directory is missing, nothing is deleted.
        object : Thread() {
            override fun run() {
                deleteDir.listFiles()?.forEach {
                    deleteFile(it)
                }
            }
        }.start()
    }

    @Suppress("DEPRECATION")
    fun retrySendFailedLogsAsync(context: Context, reqMgr: EventSyncRequestManager) {
        object : Thread() {
            override fun run() {
                retrySendFailedLogs(context, reqMgr)
            }
        }.start()
    }

    @Suppress("UNCHECKED_CAST")
    fun retrySendFailedLogs(context: Context, reqMgr: EventSyncRequestManager) {
        val failedDir = EventsFile.getFailedDir(context)

        var logs: Array<File>? = failedDir.listFiles()
        if (logs != null && logs.size > MAX_FILE_LIMIT) {
            // Oldest first, so the oldest files beyond the limit are removed
            Arrays.sort(logs) { f1, f2 ->
                f1.lastModified().compareTo(f2.lastModified())
            }
            // With 130 files sorted oldest first, i runs from 0 to 29 and removes exactly the
            // surplus 30.
            for (i in 0 until logs.size - MAX_FILE_LIMIT) {
                logs[i].delete()
            }
        }

        // The directory is listed again so that the files just deleted are not read.
        logs = failedDir.listFiles()
        logs?.let {
            val events = ArrayList<Event>()
            val filesToDelete = ArrayList<File>()

            for (log in it) {
                var eventList: List<Event>? = null
                try {
                    eventList = EventsFileReader.getEventsFromLogFile(log)
                } catch (e: FileNotFoundException) {
                    // Ignore
                }

                if (eventList != null && eventList.isNotEmpty()) {
                    events.addAll(eventList)
                    // Only files that gave at least one event are queued for deletion, so empty or
                    // unreadable files stay in the directory.
                    filesToDelete.add(log)
                }
            }

            if (events.isNotEmpty()) {
                // One request carries every event, so a single success or failure decides the fate
                // of all the contributing files together.
                reqMgr.sendEvents(events, RetrySendEventsCallback(filesToDelete))
            }
        }
    }

    /**
     * Sends the events stored in "eventsync_log-" files of the app's files directory.
     */
    @Suppress("UNCHECKED_CAST")
    fun sendSavedLogs(context: Context, reqMgr: EventSyncRequestManager) {
        // Only the top level of filesDir is scanned, and a name matches when it contains the
        // prefix anywhere, not only at its start.
        context.filesDir.listFiles()
                ?.filter { it.name.contains(EventsFile.LOG_FILE_PREFIX) }
                ?.let {
                    val events = ArrayList<Event>()
                    val filesToDelete = ArrayList<File>()

                    for (log in it) {
                        var eventList: List<Event>? = null
                        try {
                            eventList = EventsFileReader.getEventsFromLogFile(log)
                        } catch (e: FileNotFoundException) {
                        }

                        if (!eventList.isNullOrEmpty()) {
                            events.addAll(eventList)
                            filesToDelete.add(log)
                        }
                    }

                    if (events.isNotEmpty()) {
                        reqMgr.sendEvents(events, RetrySendEventsCallback(filesToDelete))
                    }
                }
    }

    fun deleteFile(file: File) {
        file.delete()
    }

    class RetrySendEventsCallback(private val absLogfiles: List<File>) : EventSyncRequestManager.SendEventsListener() {
        override fun onSuccess() {
            object : Thread() {
                override fun run() {
                    for (file in absLogfiles) {
                        deleteFile(file)
                    }
                }
            }.start()
        }
        /**
         * Nothing is deleted on failure, so the same files are read and sent again on the next
         * retry.
         */
        override fun onFail(e: Throwable?) {
        }
    }

}
