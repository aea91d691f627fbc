/*
 * Holds the two consent flags serialized as gdpr and ccpa, both defaulting to true.
 */
package com.inmobi.analyticssdk.analytics.internal.eventsync

import com.google.gson.annotations.SerializedName

class CollectData {
    @SerializedName("gdpr")
    var gdpr: Boolean = true

    @SerializedName("ccpa")
    var ccpa: Boolean = true
}
