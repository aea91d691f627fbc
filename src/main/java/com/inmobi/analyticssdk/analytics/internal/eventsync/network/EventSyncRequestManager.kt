/*
 * Wraps events with device and privacy details and posts them asynchronously through Retrofit,
 * then tells the caller's listener how it went. A non-2xx answer is turned into an HttpException
 * and takes the same path as a network error. In both cases the listener hears onFail first, and
 * then a retry run is planned.
 */
package com.inmobi.analyticssdk.analytics.internal.eventsync.network

import android.content.Context
import com.inmobi.analyticssdk.analytics.Event
import com.inmobi.analyticssdk.analytics.internal.eventsync.EventSyncEvent
import com.inmobi.analyticssdk.analytics.internal.eventsync.schedule.RetryScheduler
import com.inmobi.analyticssdk.analytics.internal.eventsync.util.DeviceInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Posts events to the event-sync server. Any failure, an error answer or a network one, also has
 * the retry scheduler plan a later upload run.
 */
class EventSyncRequestManager(
    private val context: Context,
    private val retryScheduler: RetryScheduler
) {

    abstract class SendEventsListener {
        abstract fun onSuccess()
        abstract fun onFail(e: Throwable?)
    }

    fun sendEvents(events: List<Event>, listener: SendEventsListener) {
        // DeviceInfo is built anew for each send, so privacy flags changed after the SDK is built
        // reach the next upload, as EventSyncTest checks.
        val eventSyncEvent = EventSyncEvent(DeviceInfo(context))
        eventSyncEvent.setEvents(events)

        RetrofitBuilder.eventLogService.sendEvent(eventSyncEvent).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    listener.onSuccess()
                } else {
                    onFailure(call, HttpException(response))
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                listener.onFail(t)
                retryScheduler.scheduleRetry()
            }
        })
    }
}
