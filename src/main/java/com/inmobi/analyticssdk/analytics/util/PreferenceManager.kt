/*
 * Keeps a first-launch flag, two app version codes and a unique-ID flag in a private
 * SharedPreferences file. Each property reads straight from prefs, falling back to a default when
 * the key is absent: true for first launch, 0 for the version codes and false for the unique-ID
 * flag. Setters write through apply(), which updates the in-memory value at once and saves it to
 * disk in the background. Every instance opens the same preference file by name, so values set
 * through one instance can be read from another.
 */
package com.inmobi.analyticssdk.analytics.util

import android.content.Context
import android.content.SharedPreferences

class PreferenceManager(val context: Context) {

        private val PREF_NAME = "com.blend.gamecenter.preference"
        private val IS_FIRST_LAUNCH = "is_first_launch"
        /**
         * This key is public, unlike the others, so callers outside the class can refer to it.
         */
        public val IS_MOENGAGE_UNIQUE_ID_SET = "IS_MO_ENGAGE_UNIQUE_ID_SET"
        private val CUR_VERSION_APP_CODE = "CUR_VERSION_APP_CODE"
        private val PREV_VERSION_APP_CODE = "PREV_VERSION_APP_CODE"

        private val prefs: SharedPreferences =
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)


    /**
     * Current and previous app version codes are stored separately.
     */

        var isFirstLaunch
            get() = prefs.getBoolean(IS_FIRST_LAUNCH, true)
            set(value) {
                // apply() does not report write failures, and a crash before the background save
                // can lose the value.
                prefs.edit().putBoolean(IS_FIRST_LAUNCH, value).apply()
            }

        var curAppVersionCode
            get() = prefs.getInt(CUR_VERSION_APP_CODE, 0)
            set(value) {
                prefs.edit().putInt(CUR_VERSION_APP_CODE, value).apply()
            }

        var prevAppVersionCode
            get() = prefs.getInt(PREV_VERSION_APP_CODE, 0)
            set(value) {
                prefs.edit().putInt(PREV_VERSION_APP_CODE, value).apply()
            }

        /**
         * This reads as false until the unique ID has been given to MoEngage.
         */
        var isMoengageUniqueIdSet
            get() = prefs.getBoolean(IS_MOENGAGE_UNIQUE_ID_SET, false)
            set(value) {
                prefs.edit().putBoolean(IS_MOENGAGE_UNIQUE_ID_SET, value).apply()
            }


    }
