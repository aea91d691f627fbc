/*
 * Stand-in for the MoEngage SDK, which no registry here serves. Showing an in-app message logs the
 * request under the tag "MoEngage".
 */
package com.moengage.inapp

import android.content.Context
import android.util.Log

class MoEInAppHelper private constructor() {

    fun showInApp(context: Context) {
        Log.i("MoEngage", "showInApp ${context::class.java.simpleName}")
    }

    companion object {
        private val instance = MoEInAppHelper()

        fun getInstance() = instance
    }
}
