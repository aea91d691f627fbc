/*
 * Declares two priority levels, HIGH and LOW, as an enum.
 */
package com.inmobi.analyticssdk.analytics.util

enum class Priority {
    HIGH,
    LOW
}
