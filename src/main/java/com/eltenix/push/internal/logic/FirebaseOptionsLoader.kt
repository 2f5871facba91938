/*
 * Builds FirebaseOptions from a sender id, project id, application id and API key given by the
 * caller. Any exception from the builder is logged and becomes a null result, which callers must
 * handle.
 */
package com.eltenix.push.internal.logic

import android.util.Log
import com.google.firebase.FirebaseOptions

internal object FirebaseOptionsLoader {

    fun loadOptions(senderId: String, projectId: String, applicationId: String, apiKey: String): FirebaseOptions? {
        try {
            return FirebaseOptions.Builder()
                .setGcmSenderId(senderId)
                .setProjectId(projectId)
                .setApplicationId(applicationId)
                .setApiKey(apiKey).build()
        } catch (e: Exception) {
            Log.e("|ElteNix messaging|", e.toString())
        }
        return null
    }
}
