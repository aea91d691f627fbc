package com.inmobi.analyticssdk.analytics

import android.content.Context
import com.inmobi.analyticssdk.analytics.external.moengage.MoEngageEvent
import com.moengage.core.Properties

/**
 * Helper class to track custom events in third party SDKs
 */
object EventHandler {

    /**
     * These are plain strings matched in the when branches below. Only MOENGAGE has a branch, so
     * any other name is skipped without error.
     */
    internal annotation class Library {
        companion object {
            var MOENGAGE: String = "MOENGAGE"
            var FLURRY: String = "FLURRY"
            var FIREBASE: String = "FIREBASE"
        }
    }

    /**
     * Track event in all third party libraries.
     * @param context
     * @param event The event name you would like to track
     * @param params Dict of name values you want to track
     */
    @JvmOverloads
    fun trackEventInAll(context: Context, event: String, params: HashMap<String, String> = HashMap()) {
        // Despite the method name, only MoEngage receives the event, because FLURRY and FIREBASE
        // are never added here or handled below.
        val library = arrayListOf(Library.MOENGAGE)
        trackEvent(context = context, eventName = event, params = params, libraryList = library)

    }

    /**
     * Set user properties in all third party libraries
     *
     * @param context
     * @param params User properties to be set
     */
    @JvmOverloads
    fun setUserAttributeThirdPartyAll(context: Context, params: HashMap<String, String> = HashMap()) {
        val library = arrayListOf<String>(Library.MOENGAGE)
        setUserAttribute(context = context, params = params, libraryList = library)
    }


    /**
     * Track event in a list of third party libraries.
     * @param context
     * @param eventName The event name you would like to track
     * @param params Dict of name values you want to track
     * @param libraryList List of third party SDKs
     */
    private fun trackEvent(context: Context, eventName: String, params: HashMap<String, String>?, libraryList: ArrayList<String>?) {

        // A null list does nothing. Each entry triggers its own call, so a name listed twice sends
        // the event twice.
        libraryList?.let {

            for (library in it) {
                when (library) {
                    Library.MOENGAGE -> {
                        // Every event sent from here carries the non-interactive flag.
                        MoEngageEvent.trackCustomEvents(context,eventName,getNonInteractivePropertiesForEventParams(params))
                    }
                }
            }

        }
    }

    /**
     * Set user properties in a list of third party libraries.
     * @param context
     * @param params User properties to be set
     * @param libraryList List of third party SDKs
     */
    private fun setUserAttribute(context : Context, params: HashMap<String, String>, libraryList: ArrayList<String>?) {


        libraryList?.let {

            for (library in it) {
                when (library) {
                    Library.MOENGAGE -> {
                        // One setUserAttributes call per entry. An empty map sends nothing.
                        for((key,value) in params)
                            MoEngageEvent.setUserAttributes(context,key,value)
                    }
                }
            }

        }

    }

    //Helper methods for adding event properties and user properties in Moengage
    private fun getPropertiesBuilderForParams(params: HashMap<String, String>?): Properties {
        val properties = Properties()
        if (params == null) {
            return properties
        }

        params.forEach { properties.addAttribute(it.key, it.value) }
        return properties
    }

    /**
     * Null params still yields an empty Properties, so the event is tracked with no attributes
     * instead of being dropped.
     */
    private fun getPropertiesForEventParams(params: HashMap<String, String>?): Properties {
        val properties = Properties()
        if (params == null) {
            return properties
        }

        params.forEach { properties.addAttribute(it.key, it.value) }
        return properties
    }


    private fun getNonInteractivePropertiesForEventParams(params: HashMap<String, String>?): Properties {
        val properties = getPropertiesForEventParams(params)
        // The flag is set after the attributes are copied, on the same Properties instance that is
        // sent.
        properties.setNonInteractive()
        return properties
    }

    /**
     * Method to show inApp Notification from MOENGAGE
     */
    fun showInAppNotification(context: Context) {
        MoEngageEvent.showInAppNotification(context)
    }

}
