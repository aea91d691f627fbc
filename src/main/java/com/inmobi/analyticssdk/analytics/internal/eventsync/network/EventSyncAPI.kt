/*
 * Declares a Retrofit call that POSTs one EventSyncEvent as the request body; Call<Void> means no
 * response body is parsed.
 */
package com.inmobi.analyticssdk.analytics.internal.eventsync.network

import com.inmobi.analyticssdk.analytics.internal.eventsync.EventSyncEvent
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

internal interface EventSyncAPI {
    @POST("v1/v8-prod")
    fun sendEvent(
        @Body eventSyncEvent: EventSyncEvent
    ): Call<Void>
}
