/*
 * Stand-in for the MoEngage SDK, which no registry here serves. It keeps the registered push listener,
 * which a push click would call; no push arrives here.
 */
package com.moengage.pushbase

import android.util.Log
import com.moengage.pushbase.push.PushMessageListener

class MoEPushHelper private constructor() {

    var listener: PushMessageListener? = null
        private set

    fun setMessageListener(messageListener: PushMessageListener) {
        listener = messageListener
        Log.i("MoEngage", "setMessageListener ${messageListener::class.java.simpleName}")
    }

    companion object {
        private val instance = MoEPushHelper()

        fun getInstance() = instance
    }
}
