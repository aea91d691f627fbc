package com.inmobi.analyticssdk.analytics

/**
 * A class that represents a screen taken within the app. Screen represents all the views in your
 * application.
 * @param screenName A string that is screen's title.
 * @property navigation A string that is screen navigation.
 * @property parameters A map of string key-value pairs to provide extra information about the screen.
 */
class Screen(
    val screenName: String,
    private val navigation: String = "App Navigation",
    val parameters: HashMap<String, String> = HashMap()
) {

    /**
     * This method adds a parameter to the object.
     * @param key Key of the parameter.
     * @param value Value of the parameter.
     * @return This object.
     */
    fun addParameter(key:String, value:String) : Screen {
        // The constructor's map is stored as is, so this write is visible to whoever passed it in.
        // An existing key is overwritten.
        parameters[key] = value
        return this
    }

    /**
     * This method adds parameters to the object.
     * @param parameters
     * @return This object.
     */
    fun addParameters(parameters:HashMap<String, String>): Screen {
        // On duplicate keys the values from the argument replace existing ones.
        this.parameters.putAll(parameters)
        return this;
    }

    /**
     * Parameters print in the map's own format, for example {a=1, b=2}. The navigation value is
     * not included.
     */
    override fun toString(): String {
        return "Event{" +
                "name='" + screenName + '\'' +
                ", parameters=" + parameters +
                '}'
    }

}
