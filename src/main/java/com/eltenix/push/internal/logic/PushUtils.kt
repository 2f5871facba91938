/*
 * Wraps Play-services and Firebase Messaging calls for PushClient: checkPlayServices gates state
 * restore and reports why a device is unsupported to the listener, while getToken initialises
 * Firebase and returns the pending FCM token task.
 */
package com.eltenix.push.internal.logic

import android.content.Context
import com.eltenix.push.external.DTDPushListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

internal object PushUtils {

    /**
     * Any non-SUCCESS code, Exception or Error gives false with a message to the listener; the
     * return inside apply leaves the whole function.
     */
    internal fun checkPlayServices(context: Context, pushListener: DTDPushListener?): Boolean {
        try {
            // Check Google Play Services APK
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                .apply {
                    if (this != ConnectionResult.SUCCESS) {
                        pushListener?.onPushServiceRegistrationFailed("This device is not supported. Code: " + this)
                        return false
                    }
                }
        } catch (e: Exception) {
            pushListener?.onPushServiceRegistrationFailed(e.toString())
            return false
        } catch (e: Error) {
            e.printStackTrace()
            pushListener?.onPushServiceRegistrationFailed(e.toString())
            return false
        }
        return true
    }


    internal fun getToken(context: Context): Task<String> {
        // The default FirebaseApp is initialised from the context before
        // FirebaseMessaging.getInstance() is used.
        FirebaseApp.initializeApp(context)
        return FirebaseMessaging.getInstance().token
    }
}
