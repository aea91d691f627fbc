/*
 * Stand-in for the MoEngage SDK, which no registry here serves: the callbacks an app overrides for
 * its pushes. By default neither does anything.
 */
package com.moengage.pushbase.push

import android.app.Activity
import android.content.Context
import android.os.Bundle

open class PushMessageListener {

    open fun onNotificationReceived(context: Context, payload: Bundle) {
    }

    open fun onHandleRedirection(activity: Activity, payload: Bundle) {
    }
}
