/*
 * Redirects a tapped push notification to an activity named in its payload or, failing that, to a
 * web URL, passing the whole payload along as intent extras.
 */
package com.inmobi.analyticssdk.analytics.external.moengage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.moengage.pushbase.push.PushMessageListener

class MoEngagePushMessageListener : PushMessageListener() {

    /*
        Callback for notification received
     */

    override fun onNotificationReceived(context: Context, payload: Bundle) {
        super.onNotificationReceived(context, payload)
    }

    /*
        Override method to do a custom redirection.
     */
    override fun onHandleRedirection(activity: Activity, payload: Bundle) {
        val GCM_ACTIVITY_NAME = "gcm_activityName"
        val GCM_WEBURL = "gcm_webUrl"

        // Missing keys yield an empty string, so a missing key and an empty value are handled the
        // same way below.
        val launchActivityName: String? = payload.getString(GCM_ACTIVITY_NAME, "")
        val launchWebUri: String? = payload.getString(GCM_WEBURL, "")

        // The activity name wins when both are present.
        if (!launchActivityName.isNullOrEmpty()) {
            try {
                // Needs a fully qualified class name; an unknown one is ignored and nothing opens.
                val launchClass = Class.forName(launchActivityName)
                val intent = Intent(activity, launchClass)
                intent.putExtras(payload)
                activity.startActivity(intent)
            } catch (e: ClassNotFoundException) {
                // Unknown activity class; ignore.
            }
        } else if (!launchWebUri.isNullOrEmpty()) {
            // Opens with whichever app handles ACTION_VIEW for this URI.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(launchWebUri))
            intent.putExtras(payload)
            activity.startActivity(intent)
        }
        // Do nothing if both fields are not set.
    }
}
