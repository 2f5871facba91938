/*
 * A pressed button's type and string take precedence over the message's; APP and DEEPLINK start
 * nothing here.
 */
package com.eltenix.push.internal.logic

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.eltenix.push.external.DTDActionButton
import com.eltenix.push.external.DTDPushMessage
import com.eltenix.push.internal.logic.notification.ActionType

/**
 * Performs the action of an opened push, or of its pressed button. Opening the app, with its
 * deeplink, is the click's launch intent's part; URL and SHARE start their own activity.
 */
internal class ActionExecutor(private val context: Context) {
    fun executeAction(message: DTDPushMessage, button: DTDActionButton?) {
        val type = if (button != null) button.actionType else message.actionType
        // A null actionString, such as a URL button that has none, ends the call here without
        // starting anything.
        val value = (if (button != null) button.actionString else message.actionString) ?: return
        val intent = when (type) {
            ActionType.URL -> Intent(Intent.ACTION_VIEW, Uri.parse(value))
            ActionType.SHARE -> Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, value), null)
            else -> return
        }
        // NEW_TASK is needed because the activity is started from a Context that need not be an
        // activity.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
