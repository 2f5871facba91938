/*
 * All the work runs in the constructor. The payload becomes a DTDPushMessage, the channel is
 * created on Android 8 and later under the app's label, the builder is filled and the notification
 * is posted. Creating a channel whose id already exists is allowed, so this is done again for each
 * push.
 */
package com.eltenix.push.internal.logic

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.push.media.NotificationImageLoader
import com.eltenix.push.external.DTDPushMessage
import com.eltenix.push.internal.utils.ResourceUtils

/**
 * Shows a push as a notification under its push id: title, text, icon, the big picture when its
 * CRC matches, and one action per button. Taps go to PushClickReceiver with the message and the
 * button id. It downloads the picture, so it runs off the main thread, as the messaging service
 * does.
 */
internal class NotificationMaker(private val context: Context, data: Map<String, String>) {
    init {
        // A malformed "buttons" array throws JSONException here, and then no notification is
        // posted.
        val message = DTDPushMessage(HashMap(data))
        val manager = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                context.applicationInfo.loadLabel(context.packageManager), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val loader = NotificationImageLoader(context)
        loader.message = message
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(ResourceUtils.getApplicationResourceId(context, "drawable", null))
            .setLargeIcon(loader.loadDrawableResource(message.icon))
            .setContentTitle(message.title)
            .setContentText(message.text)
            .setAutoCancel(true)
            .setContentIntent(clickIntent(message, null, 0))
        // With no URL there is no download, and a download that yields null leaves the plain
        // style.
        message.bigPictureUrl?.let { loader.downloadBitmap(it) }?.let {
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(it))
        }
        message.getActions().forEachIndexed { i, button ->
            builder.addAction(0, button.text, clickIntent(message, button.id, i + 1))
        }
        // Posting under the push id replaces any earlier notification posted under the same id.
        manager.notify(message.systemId, builder.build())
    }

    private fun clickIntent(message: DTDPushMessage, buttonId: String?, index: Int): PendingIntent {
        val intent = Intent(context, PushClickReceiver::class.java)
            .setAction(PushClickReceiver.ACTION_CLICK)
            .putExtra(PushClient.MESSAGE_BUNDLE, message.getData())
            .putExtra(PushClient.BUTTON_ID_BUNDLE, buttonId)
        // The request codes keep each PendingIntent apart. For example, push 42 uses 420 for the
        // body and 421, 422 for its buttons, so FLAG_UPDATE_CURRENT does not overwrite one
        // button's extras with another's.
        return PendingIntent.getBroadcast(context, message.systemId * 10 + index, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    companion object {
        const val CHANNEL_ID = "eltenix_push"
    }
}
