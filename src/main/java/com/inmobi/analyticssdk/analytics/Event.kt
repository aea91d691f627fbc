package com.inmobi.analyticssdk.analytics

import org.json.JSONObject

/**
 * A class that represents an event taken within the app. Events represent actions within your
 * application.
 * @param event Event name.
 * @param parameters A map of string key-value pairs to provide extra information about the event.
 */
class Event(
    val event: String,
    /**
     * Returns all parameters added as a map.
     */
    val parameters:HashMap<String,String> = HashMap()
) {

    /**
     * Returns this object.
     * @param key Key of the parameter.
     * @param value Value of the parameter.
     */
    fun addParameter(key:String, value:String) : Event {
        // The constructor stores the caller's map itself, not a copy. A caller still holding that
        // map sees this write.
        parameters[key] = value
        return this
    }

    /**
     * Adds all the given parameters and returns this object.
     * @param parameters
     */
    fun addParameters(parameters:Map<String,String>) : Event {
        // On duplicate keys the incoming value replaces the existing one.
        this.parameters.putAll(parameters)
        return this;
    }

    override fun toString(): String {
        // The output has the keys "event" and "data", with the parameters nested under "data".
        val s = JSONObject()
        s.put("event", event)
        s.put("data", JSONObject(parameters))
        return s.toString()
    }

}
