/*
 * Stand-in for the MoEngage SDK, which no registry here serves: the attributes of one tracked event.
 */
package com.moengage.core

class Properties {
    private val attributes = LinkedHashMap<String, Any>()
    private var nonInteractive = false

    fun addAttribute(key: String, value: Any): Properties {
        attributes[key] = value
        return this
    }

    fun setNonInteractive(): Properties {
        nonInteractive = true
        return this
    }

    override fun toString() = "$attributes nonInteractive=$nonInteractive"
}
