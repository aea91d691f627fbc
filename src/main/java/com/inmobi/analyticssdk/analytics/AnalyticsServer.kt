package com.inmobi.analyticssdk.analytics

/**
 * Identifies analytics servers that should receive the log events.
 */
enum class AnalyticsServer {
    /**
     * Identifies InMobi event sync servers
     */
    INMOBI_EVENT_SYNC,

    /**
     * Identifies third party server.
     */
    THIRD_PARTY_ANALYTICS,

    /**
     * Identifies all the servers.
     */
    BOTH
}
