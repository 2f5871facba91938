/*
 * Handles notification click broadcasts. It rebuilds the push message from a serialized map extra,
 * finds the pressed button by id, and opens the app's launch activity unless that button is a
 * background one. It then reports the click to PushClient, cancels the notification by its system
 * id and closes system dialogs. Every step shares one try block, so the first failure is logged
 * and skips all later steps.
 */
package com.eltenix.push.internal.logic

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.eltenix.push.external.DTDActionButton
import com.eltenix.push.external.DTDPushMessage
import com.eltenix.push.internal.logic.notification.ActionType

class PushClickReceiver: BroadcastReceiver() {
    companion object {
        const val ACTION_CLICK = "com.eltenix.android.push.CLICKED"
    }

    @Suppress("UNCHECKED_CAST")
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val bundle = intent.getSerializableExtra("com.eltenix.android.MESSAGE_BUNDLE")
                // The extra must be a HashMap of strings; if it is missing, this cast throws, and
                // only the log line results.
                val data = bundle as HashMap<String, String>
                val message = DTDPushMessage(data)

                val systemId = message.getSystemId()
                val buttonId = intent.getStringExtra("com.eltenix.android.BUTTON_ID")

                var button: DTDActionButton? = null
                // The first action with a matching id wins. An unknown id leaves button null and
                // is handled like a tap on the body, but the raw id is still passed to
                // onPushClicked.
                if (buttonId != null) {
                    //определяем нажатую кнопку
                    for (btn in message.getActions()) {
                        if (btn.getId() == buttonId) {
                            button = btn
                            break
                        }
                    }
                }

                if (button == null || !button.isBackground()) {
                    val packageName = context.getPackageName()
                    val launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName)
                    if (launchIntent != null) {
                        launchIntent.run {
                            // Combined with CLEAR_TOP, SINGLE_TOP reuses an existing launch
                            // activity instead of stacking a new one on top.
                            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP)

                            var url: String? = null
                            // A pressed button supplies the deep link, and the message's own
                            // action applies only when there is no button; non-deeplink types
                            // leave the intent data unset.
                            if (button != null) {
                                if (button.getActionType() === ActionType.DEEPLINK) {
                                    url = button.getActionString()
                                }
                            } else {
                                if (message.getActionType() === ActionType.DEEPLINK) {
                                    url = message.getActionString()
                                }
                            }
                            if (url != null) {
                                this.data = Uri.parse(url)
                            }
                            context.startActivity(this)
                        }
                    }
                }

                    // This runs for background buttons too, and comes after any launch.
                    PushClient.getInstance(context).onPushClicked(message, buttonId)

                    //закрываем нотификацию
                    NotificationManagerCompat.from(context).cancel(systemId)

                    //закрываем окно уведомлений и меню (например, выбора программы)
                    context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        } catch (e: Exception) {
            Log.e("|ElteNix messaging|", e.toString())
        }
    }

}
