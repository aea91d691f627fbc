/*
 * Holds the MoEngage app key as a shared constant.
 */
package com.inmobi.analyticssdk.analytics.external.moengage

object MoEngageConstant {
    /**
     * moengage api key
     */
    val MOENGAGE_API_KEY = "YOUR_MOENGAGE_APP_ID"
}
