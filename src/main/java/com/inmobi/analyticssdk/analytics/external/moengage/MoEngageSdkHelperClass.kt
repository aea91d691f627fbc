/*
 * Initialises the MoEngage SDK, then records whether this launch is a fresh install or an upgrade
 * by comparing the given version code with the previous one stored through PreferenceManager. When
 * notification resources are passed, push notifications are configured and
 * MoEngagePushMessageListener handles their redirects. After the version step, the advertising id
 * is sent as the user's unique id on a background coroutine, guarded by a stored flag so later
 * calls skip it.
 */
package com.inmobi.analyticssdk.analytics.external.moengage

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.util.Log
import com.inmobi.analyticssdk.analytics.util.PreferenceManager
import com.moe.pushlibrary.MoEHelper
import com.moengage.core.MoEngage
import com.moengage.core.config.InAppConfig
import com.moengage.core.config.LogConfig
import com.moengage.core.config.NotificationConfig
import com.moengage.core.model.AppStatus
import com.moengage.pushbase.MoEPushHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("StaticFieldLeak")
object MoEngageSdkHelperClass {

    private val TAG = MoEngageSdkHelperClass::class.java.simpleName
    private var context:Context? = null

    /*
     * Initialises the MoEngage SDK and tracks app install or update
     */
    fun initMoEngageJob(
        context: Context,
        adId: String,
        appVersion: Int,
        moengageApiKey: String,
        notification: MoEngageNotification? = null
    ) {

        this.context = context

        // Stored first so the install branch below can copy it into prevAppVersionCode.
        PreferenceManager(context).curAppVersionCode = appVersion

        try {
            // If the application context is not an Application, the cast throws and the catch
            // below skips every later step, including user identification.
            val moEngageBuilder =
                MoEngage.Builder(context.applicationContext as Application, moengageApiKey)
            if (notification!=null) {
                moEngageBuilder.configureNotificationMetaData(
                    NotificationConfig(
                        notification.smallIcon,
                        notification.largeIcon,
                        notification.notificationColor,
                        null,
                        true,
                        false,
                        true
                    )
                )
                MoEPushHelper.getInstance()
                    .setMessageListener(MoEngagePushMessageListener())
            }
            moEngageBuilder.configureLogs(
                LogConfig(5, true)
            )
            moEngageBuilder.configureInApps(InAppConfig(false))
            MoEngage.initialise(moEngageBuilder.build())

            //Tracking App Versions
            if (PreferenceManager(context).prevAppVersionCode == 0) {
                // A stored previous version of 0 means first install: with appVersion 12, INSTALL
                // is reported and 12 becomes the previous version.
                MoEHelper.getInstance(context).setAppStatus(AppStatus.INSTALL)
                PreferenceManager(context).prevAppVersionCode =
                    PreferenceManager(
                        context
                    ).curAppVersionCode
            } else if (appVersion > PreferenceManager(context).prevAppVersionCode) {
                // Only a strictly higher version is an update: stored 12 and appVersion 13 reports
                // UPDATE, sets the version attribute to 13 and stores 13; an equal or lower
                // version changes nothing.
                MoEHelper.getInstance(context).setAppStatus(AppStatus.UPDATE)
                MoEngageEvent.setUserAttributes(
                    context,
                    MoEngageEvent.ATTRIBUTE_MO_ENGAGE_USER_APP_VERSION,
                    PreferenceManager(
                        context
                    ).curAppVersionCode
                )
                PreferenceManager(context).prevAppVersionCode = appVersion
            }
            identifyMoEngageUser(context, adId)

        } catch (e: Exception) {
            // Errors are logged, not rethrown, so the caller gets no signal of failure.
            Log.e(TAG, "MoEngage initialisation failed", e)
        }
    }

    /*
     * A method to set Unique UUID to MoEngage
     */
    private fun identifyMoEngageUser(context: Context, adId: String) {
        if (!PreferenceManager(context).isMoengageUniqueIdSet) {
            CoroutineScope(Dispatchers.IO).launch {
                MoEHelper.getInstance(context).setUniqueId(adId)
                // Once ad_id is published successfully, set the flag to true.
                PreferenceManager(context).isMoengageUniqueIdSet = true
            }
        }
    }

}
