/*
 * Hands each received message to PushClient for display and each new token to PushTokenListener,
 * both through PushClient.getInstance with this service as context.
 */
package com.eltenix.push.internal.logic

import app.push.token.PushTokenListener
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives the pushes and new tokens from Firebase messaging.
 */
class PushMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        PushClient.getInstance(this).displayPushNotification(this, remoteMessage)
    }

    override fun onNewToken(token: String) {
        PushTokenListener(PushClient.getInstance(this)).invoke(token)
    }
}
