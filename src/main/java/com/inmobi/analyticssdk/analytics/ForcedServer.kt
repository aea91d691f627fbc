package com.inmobi.analyticssdk.analytics

/**
 * Identifies the server status for log events.
 */
enum class ForcedServer {
    /**
     * Identifies InMobi event sync servers
     */
    INTERNAL,

    /**
     * Identifies third party SDK servers.
     */
    EXTERNAL,

    /**
     * Identifies all the servers are up.
     */
    DEFAULT
}
