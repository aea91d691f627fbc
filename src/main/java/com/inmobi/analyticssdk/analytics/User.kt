package com.inmobi.analyticssdk.analytics

/**
 * A class that represents a user taken within the app. User represents a unique user identifier in your
 * application.
 * @param userID User identifier
 * @property parameters A map of string key-value pairs to provide extra information about the user.
 */
class User(
    private val userID: String,
    val parameters: MutableMap<String, String> = HashMap()
) {

    /**
     * This method adds a parameter to the object.
     * @param key Key of the parameter.
     * @param value Value of the parameter.
     * @return This object.
     */
    fun addParameter(key:String, value:String) : User {
        // The stored map is the one passed to the constructor, so callers holding it see this
        // write. An existing key is overwritten.
        parameters[key] = value
        return this
    }

    /**
     * This method adds parameters to the object.
     * @param parameters
     * @return This object.
     */
    fun addParameters(parameters:MutableMap<String, String>): User {
        // On duplicate keys the incoming value wins.
        this.parameters.putAll(parameters)
        return this;
    }

    /**
     * userID is private, so this string is the only way it is exposed, for example name='u1',
     * parameters={plan=free}.
     */
    override fun toString(): String {
        return "Event{" +
                "name='" + userID + '\'' +
                ", parameters=" + parameters +
                '}'
    }

}
