/*
 * Stand-in for the maker's buildenvsdk module, which can't be had here.
 * The build type comes from the system property "buildenv.type" ("debug" when unset, or "release").
 */
package com.inmobi.buildenvsdk

object BuildEnv {
    private val buildType: String
        get() = System.getProperty("buildenv.type") ?: "debug"

    fun isDebug() = buildType == "debug"

    fun isProductionRelease() = buildType == "release"
}
