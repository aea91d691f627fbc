/*
 * Stand-in for the MoEngage SDK, which no registry here serves. Initialising logs the app ID and the
 * configuration under the tag "MoEngage"; nothing is sent.
 */
package com.moengage.core

import android.app.Application
import android.util.Log
import com.moengage.core.config.InAppConfig
import com.moengage.core.config.LogConfig
import com.moengage.core.config.NotificationConfig

class MoEngage private constructor(private val builder: Builder) {

    class Builder(val application: Application, val appId: String) {
        var notificationConfig: NotificationConfig? = null
            private set
        var logConfig: LogConfig? = null
            private set
        var inAppConfig: InAppConfig? = null
            private set

        fun configureNotificationMetaData(config: NotificationConfig) = apply { notificationConfig = config }

        fun configureLogs(config: LogConfig) = apply { logConfig = config }

        fun configureInApps(config: InAppConfig) = apply { inAppConfig = config }

        fun build() = MoEngage(this)
    }

    companion object {
        /**
         * In this stub, initialise only writes a log line under the tag MoEngage, whereas the real
         * MoEngage SDK starts up with this app ID.
         */
        fun initialise(moEngage: MoEngage) {
            val builder = moEngage.builder
            Log.i(
                "MoEngage",
                "initialise ${builder.appId} notification=${builder.notificationConfig} " +
                    "log=${builder.logConfig} inApp=${builder.inAppConfig}"
            )
        }
    }
}
