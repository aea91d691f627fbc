/*
 * Stand-in for the MoEngage SDK, which no registry here serves: the configurations as this project
 * builds them, kept as given.
 */
package com.moengage.core.config

data class NotificationConfig(
    val smallIcon: Int,
    val largeIcon: Int,
    val notificationColor: Int,
    val tone: String?,
    val option1: Boolean,
    val option2: Boolean,
    val option3: Boolean
)

data class LogConfig(val level: Int, val enabled: Boolean)

data class InAppConfig(val option: Boolean)
