/*
 * Holds an error's name, message, optional throwable and mutable string parameters; addParameter
 * mutates and returns this same instance for chaining.
 */
package com.inmobi.analyticssdk.analytics

class Error(
    val name: String,
    val message: String,
    private val throwable: Throwable? = null,
    val parameters: MutableMap<String, String> = HashMap()
)
{

    private fun verifyThrowable(throwable: Throwable?) {
        requireNotNull(throwable) { "Throwable must not be null." }
    }

    fun addParameter(key: String, value: String): Error {
        parameters[key] = value
        return this
    }

    /**
     * With no throwable this returns an empty string; otherwise the text starts with a space,
     * followed by the message, cause and stack trace.
     */
    fun getThrowable(): String {
        var toSend = ""

        if (throwable != null) {
            toSend += " message " + throwable.message + " cause " + throwable.cause + " stackTrace " + throwable.stackTrace.contentToString()
        }

        return toSend
    }
    override fun toString(): String {
        return "Error{" +
            "name='" + name + '\'' +
            ", message='" + message + '\'' +
            ", throwable=" + throwable +
            '}'
    }
}
