/*
 * Turns a HashMap into a Base64 string through Java object serialization, and turns such a string
 * back into an object. The two methods are inverses: a string from serialize decodes with
 * deserialize to an equal map, provided its keys and values are serializable.
 */
package com.inmobi.analyticssdk.analytics.util

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

   class Extension {

    private fun serialize(hm : HashMap<Any, Any>): String {
        val byteArrayOutputStream: ByteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream: ObjectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(hm)
        // Closing flushes the object stream's buffer; reading the bytes before this could yield an
        // incomplete stream.
        objectOutputStream.close()
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
    }

    private fun deserialize(token: String?): Any? {
        val objectInputStream = ObjectInputStream(ByteArrayInputStream(Base64.decode(token, Base64.DEFAULT)))
        // This throws if the decoded bytes are not a valid serialized object stream or name a
        // class that cannot be loaded.
        val data = objectInputStream.readObject() as Any
        objectInputStream.close()
        return data
    }
}
