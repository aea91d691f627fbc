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
     * Each line is a JSON object whose "nameValuePairs" holds "event" and "data". A missing file
     * gives an empty list. A bad line stops reading and returns the events read before it.
     */
    fun getEventsFromLogFile(fileToRead: File): ArrayList<Event> {
        val lines = ArrayList<Event>()
        if (fileToRead.exists()) {
            try {
                val fileInputStream = FileInputStream(fileToRead)
                val bufferedReader = BufferedReader(InputStreamReader(fileInputStream))
                var line: String? = bufferedReader.readLine()
                while (line != null) {
                    val jsonObject = JSONObject(line)
                    val data =
                        jsonObject.getJSONObject("nameValuePairs").getString("data")
                    var params: HashMap<String, String> = HashMap()
                    try {
                        val gson = Gson()
                        // If "data" does not parse, the event keeps empty params. The cast is
                        // unchecked, so values keep whatever types Gson produced.
                        params = gson.fromJson(data, HashMap::class.java) as HashMap<String, String>
                    } catch (e: Exception) {
                    }
                    val name = jsonObject.getJSONObject("nameValuePairs").getString("event")
                    val event = Event(name, params)
                    lines.add(event)
                    line = bufferedReader.readLine()
                }
            } catch (e: Exception) {
            }
        }
        return lines
    }
}
