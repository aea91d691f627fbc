/*
 * Buffers logged events into an on-disk events file for the length of a session and hands each
 * finished file to EventSyncRequestManager for upload. startSession must run first to open a file.
 * Each log call appends the event's string form, rolling over to a new file when the current one
 * cannot take more. endSession sends whatever remains. Every public method is synchronized on the
 * instance, so the current file and the session state are read and changed under one lock, and
 * upload results come back through SendEventsCallback.
 */
package com.inmobi.analyticssdk.analytics.internal.eventsync

import android.content.Context

import com.inmobi.analyticssdk.analytics.Event
import com.inmobi.analyticssdk.analytics.internal.eventsync.network.EventSyncRequestManager
import com.inmobi.analyticssdk.analytics.internal.eventsync.util.RetryUtils
import com.inmobi.utilmodule.functions.e

class EventSync(
    private val eventSyncRequestManager: EventSyncRequestManager,
    private val context: Context
) {

    /**
     * Only STARTED allows logging; NOT_STARTED and ENDED both let startSession open a fresh file.
     */
    enum class SessionState {
        NOT_STARTED, STARTED, ENDED
    }

    companion object {

        private const val TAG = "EventSync"
        private const val EXCEPTION_NOT_INITIALIZED = "Must initialize EventSync by calling EventSync.init(Context)"
        private const val EXCEPTION_START_SESSION_NOT_CALLED = "Must call EventSync.startSession() before logging events."

    }

    private var eventsFile: EventsFile? = null

    private var state: SessionState = SessionState.NOT_STARTED

    @Synchronized
    fun startSession() {

        // A repeat call while STARTED is ignored and keeps the current file; if file creation
        // throws, the state is unchanged and later log calls fail the session check.
        if (state != SessionState.STARTED) {

            try {

                eventsFile = EventsFile.createLogFile(context)
                state = SessionState.STARTED

            } catch (e: Exception) {
            }
        }

    }

    @Synchronized
    fun endSession() {

        if (state == SessionState.STARTED) {

            // The file is handed off before the reference is dropped; sendEventsToSync skips a
            // null file.
            sendEventsToSync(eventsFile)

            eventsFile = null
            state = SessionState.ENDED
        }

    }

    @Synchronized
    fun log(eventName: String) {

        assertReadyToLog()

        logInternal(
            Event(eventName)
        )

    }

    @Synchronized
    fun log(event: Event) {

        assertReadyToLog()

        logInternal(event)

    }

    /**
     * Runs under the log() lock, which startSession and endSession share. If a new file cannot be
     * created, the old file is kept and logging still appends to it.
     */
    private fun logInternal(loggable: Event) {

        val logFile = eventsFile!!

        val requiresNewFile = !logFile.canLog()

        if (requiresNewFile) {

            // On rollover only a full file is uploaded; a file that cannot log for any other
            // reason is replaced without being sent here.
            if (logFile.isFull) {

                sendEventsToSync(
                    logFile.copy()
                )

            }

            try {
                eventsFile = EventsFile.createLogFile(context)
            } catch (e: Exception) {
            }

        }

        try {

            appendLogToFile(loggable)

        } catch (e: Exception) {
        }

    }

    private fun assertSessionStarted() {

        check(state == SessionState.STARTED) {

            EXCEPTION_START_SESSION_NOT_CALLED

        }

    }

    private fun assertReadyToLog() {

        assertSessionStarted()

    }

    private fun appendLogToFile(event: Event) {

        val logText = event.toString()

        try {

            eventsFile!!.appendLine(logText)

        } catch (e: Exception) {
        }

        // The exception thrown after an append that fills the file is swallowed in logInternal, so
        // nothing is sent at this point; the upload waits for a later rollover or for endSession.
        if (eventsFile!!.isFull) {

            throw Exception(EventsFile.EXCEPTION_LOG_FILE_FULL)

        }

    }

    private fun sendEventsToSync(eventsFile: EventsFile?) {

        if (eventsFile == null)
            return

        val events = EventsFileReader.getEventsFromLogFile(eventsFile.absoluteFile)

        this.e("Event678 events: $events")

        // An empty file sends no request and gets no callback, so it is never moved.
        if (events.isNotEmpty()) {
            eventSyncRequestManager.sendEvents(
                events,
                SendEventsCallback(
                    context,
                    eventsFile,
                    eventSyncRequestManager
                )
            )
        }
    }

    private class SendEventsCallback(
        private val context: Context,
        private val eventsFile: EventsFile?,
        private val eventSyncRequestManager: EventSyncRequestManager
    ) : EventSyncRequestManager.SendEventsListener() {

        override fun onSuccess() {

            try {

                // Any exception, including one from the null assertion, silently skips the retry
                // and purge steps that follow.
                eventsFile!!.moveToDelete()

                RetryUtils.retrySendFailedLogsAsync(context, eventSyncRequestManager)
                RetryUtils.purgeLogFiles(context)

            } catch (e: Exception) {
            }

        }

        override fun onFail(e: Throwable?) {

            try {

                // A failed upload leaves the file for the failed-log retry that a later successful
                // send triggers.
                eventsFile!!.moveToFailed()

            } catch (e: Exception) {
            }

        }

    }

}
