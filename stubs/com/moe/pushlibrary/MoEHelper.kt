/*
 * Stand-in for the MoEngage SDK, which no registry here serves. Written from this project's calls only:
 * it sends nothing and logs each call under the tag "MoEngage".
 */
package com.moe.pushlibrary

import android.content.Context
import android.util.Log
import com.moengage.core.Properties
import com.moengage.core.model.AppStatus

class MoEHelper private constructor() {

    fun trackEvent(eventName: String, properties: Properties) {
        Log.i(TAG, "trackEvent $eventName $properties")
    }

    fun setUserAttribute(key: String, value: String) = logAttribute(key, value)

    fun setUserAttribute(key: String, value: Int) = logAttribute(key, value)

    fun setUserAttribute(key: String, value: Boolean) = logAttribute(key, value)

    private fun logAttribute(key: String, value: Any) {
        Log.i(TAG, "setUserAttribute $key=$value")
    }

    fun setAppStatus(status: AppStatus) {
        Log.i(TAG, "setAppStatus $status")
    }

    fun setUniqueId(uniqueId: String) {
        Log.i(TAG, "setUniqueId $uniqueId")
    }

    companion object {
        const val TAG = "MoEngage"
        private val instance = MoEHelper()

        fun getInstance(context: Context) = instance
    }
}
