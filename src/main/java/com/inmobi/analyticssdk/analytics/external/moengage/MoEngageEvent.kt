package com.inmobi.analyticssdk.analytics.external.moengage

import android.content.Context
import com.moe.pushlibrary.MoEHelper
import com.moengage.core.Properties
import com.moengage.inapp.MoEInAppHelper

/**
 * This class contains common method to use throughout the application for MoEngage Tracking
 */
object MoEngageEvent {

    private val TAG = MoEngageEvent::class.java.simpleName
    const val ATTRIBUTE_MO_ENGAGE_USER_APP_VERSION = "ATTRIBUTE_MO_ENGAGE_USER_APP_VERSION"

    /**
     * A method to call trackCustomEvents Moengage event
     */
    fun trackCustomEvents(context: Context, event: String, builder: Properties) {
        MoEHelper.getInstance(context).trackEvent(event, builder)
    }

    /**
     * A method to call trackCustomEvents Moengage event
     */
    fun trackCustomEvents(context: Context, event: String) {
        MoEHelper.getInstance(context).trackEvent(event, Properties())
    }

    /**
     * A method to track user attributes
     */
    fun setUserAttributes(context: Context, key: String, value: String) {
        MoEHelper.getInstance(context).setUserAttribute(key, value)
    }

    /**
     * A method to track user attributes
     */
    fun setUserAttributes(context: Context, key: String, value: Int) {
        MoEHelper.getInstance(context).setUserAttribute(key, value)
    }

    /**
     * A method to track user attributes
     */
    fun setUserAttributes(context: Context, key: String, value: Boolean) {
        MoEHelper.getInstance(context).setUserAttribute(key, value)
    }

    /**
     * A method to handle InApp Notification
     */
    fun showInAppNotification(context: Context) {
        MoEInAppHelper.getInstance().showInApp(context)
    }

}
