/*
 * Stand-in for the maker's utilmodule logging extension, which can't be had here.
 * It writes the message to android.util.Log under the caller's class name.
 */
package com.inmobi.utilmodule.functions

import android.util.Log

fun Any.e(message: String) {
    Log.e(this::class.java.simpleName, message)
}
