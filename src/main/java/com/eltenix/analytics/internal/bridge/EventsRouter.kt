/*
 * Each call turns one push fact into an analytics event with its own code and hands it to
 * DTDAnalytics.logEvent. That method drops the event while analytics is not initialised.
 */
package com.eltenix.analytics.internal.bridge

import com.eltenix.analytics.external.analytics.DTDAnalytics

import org.json.JSONObject

/**
 * The push library's way into analytics: its token, received and opened events.
 */
internal object EventsRouter {
    fun isInit(): Boolean = DTDAnalytics.isInitialized

    fun sendPushToken(token: String, isAllowed: Boolean) {
        DTDAnalytics.logEvent("pt", JSONObject().put("token", token).put("isAllowed", isAllowed))
    }

    fun sendPushReceived(timestamp: Long, pushId: Int) {
        // Received and opened events keep the push's own timestamp instead of the time of logging.
        DTDAnalytics.logEvent("pr", JSONObject().put("pushId", pushId), timestamp)
    }

    fun sendPushOpened(timestamp: Long, pushId: Int, buttonId: String?) {
        DTDAnalytics.logEvent("po", JSONObject().put("pushId", pushId).putOpt("buttonId", buttonId), timestamp)
    }
}
