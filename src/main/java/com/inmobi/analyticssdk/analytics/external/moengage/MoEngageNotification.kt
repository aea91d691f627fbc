/*
 * Holds the drawable and colour resource ids used to build MoEngage's notification configuration.
 */
package com.inmobi.analyticssdk.analytics.external.moengage

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

data class MoEngageNotification(
    @DrawableRes var smallIcon:Int,
    @DrawableRes var largeIcon:Int,
    @ColorRes var notificationColor : Int
)
