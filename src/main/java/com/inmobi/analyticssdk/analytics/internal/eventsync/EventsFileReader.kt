package com.inmobi.analyticssdk.analytics.internal.eventsync

import com.google.gson.Gson
import com.inmobi.analyticssdk.analytics.Event
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

object EventsFileReader {
    /**
     * Each line is a JSON object with "event" and "data", or, in files written before, a
     * "nameValuePairs" object that holds them. A missing file gives an empty list. A bad line
     * stops reading and returns the events read before it.
     */
    fun getEventsFromLogFile(fileToRead: File): ArrayList<Event> {
        val events = ArrayList<Event>()
        if (fileToRead.exists()) {
            var bufferedReader: BufferedReader? = null
            try {
                val fileInputStream = FileInputStream(fileToRead)
                bufferedReader = BufferedReader(InputStreamReader(fileInputStream))
                var line: String? = bufferedReader.readLine()
                while (line != null) {
                    val jsonObject = JSONObject(line).let { it.optJSONObject("nameValuePairs") ?: it }
                    val data =
                        jsonObject.getString("data")
                    var params: HashMap<String, String> = HashMap()
                    try {
                        // If "data" does not parse, the event keeps empty params. The cast is
                        // unchecked, so values keep whatever types Gson produced.
                        params = Gson().fromJson(data, HashMap::class.java) as HashMap<String, String>
                    } catch (e: Exception) {
                    }
                    val name = jsonObject.getString("event")
                    val event = Event(name, params)
                    events.add(event)
                    line = bufferedReader.readLine()
                }
            } catch (e: Exception) {
            } finally {
                bufferedReader?.close()
            }
        }
        return events
    }
}
