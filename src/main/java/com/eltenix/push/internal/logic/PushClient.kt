/*
 * Routes push-notification events between Firebase Cloud Messaging, the analytics EventsRouter and
 * an app-supplied DTDPushListener. A single shared instance restores the enabled flag and device
 * token, fetching a token when none is saved, and reports it to EventsRouter through
 * startPushService. Received and opened pushes go straight to EventsRouter once it is initialised;
 * before that they are queued through PushBase and replayed by sendStoredTokens, which clears the
 * queue only after initialisation. Opened pushes are checked against saved used tokens, so a
 * second open of the same systemId is skipped unless the message has isApiSource set.
 */
package com.eltenix.push.internal.logic

import android.content.Context
import android.content.Intent
import android.util.Log
import com.eltenix.analytics.internal.bridge.EventsRouter
import com.eltenix.push.external.DTDActionButton
import com.eltenix.push.external.DTDPushListener
import com.eltenix.push.external.DTDPushMessage
import com.eltenix.push.internal.utils.PushBase
import com.eltenix.push.internal.utils.PushConverter
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage

internal class PushClient(var context: Context) {
    /**
     * Null until a saved token is loaded or a fetch completes; while null, startPushService and
     * pushIsAllowed send no token.
     */
    var devicePushToken: String? = null
    private var pushListener : DTDPushListener? = null

    /**
     * Stays true until restorePushState loads the stored value; only pushIsAllowed changes it
     * afterwards, and it persists the new value.
     */
    private var pushEnabled : Boolean = true

    companion object {

        /**
         * Double-checked creation. Only the first call restores the saved enabled flag and token,
         * before the instance is published; later calls return the same object.
         */
        fun getInstance(context: Context) : PushClient {
            if(instance == null) {
                synchronized(PushClient::class) {
                    if (instance == null) {
                        instance = PushClient(context.applicationContext).apply { restorePushState() }
                    }
                }
            }
            return instance!!
        }

        /**
         * Unlike the one-argument overload this locks on every call; only the call that creates
         * the instance initialises Firebase with these options, and later calls ignore the
         * arguments.
         */
        fun getInstance(context: Context, senderId: String, projectId: String, applicationId: String, apiKey: String) : PushClient {
            synchronized(PushClient::class) {
                if (instance == null) {
                    instance = PushClient(context.applicationContext)
                        .apply { initPushClient(senderId, projectId, applicationId, apiKey) }
                }
                return instance!!
            }
        }

        /**
         * Volatile so the unlocked null check in getInstance sees an instance fully built by
         * another thread.
         */
        @Volatile
        var instance: PushClient? = null

        /**
         * Intent extra keys read by setIntent and removed after reading.
         */
        const val MESSAGE_BUNDLE = "com.eltenix.android.MESSAGE_BUNDLE"
        const val BUTTON_ID_BUNDLE = "com.eltenix.android.BUTTON_ID"
        const val ElteNixTag = "|ElteNix messaging|"

    }

    val pushState : Boolean
    get() { return pushEnabled }


    /**
     * On failure restorePushState is skipped, so the token stays null; when reached from
     * getInstance no listener is set yet, so only the log reports it.
     */
    fun initPushClient(senderId: String, projectId: String, applicationId: String,
                       apiKey: String) {
        FirebaseOptionsLoader.loadOptions(senderId, projectId, applicationId, apiKey)?.let {
            FirebaseApp.initializeApp(context, it)
            restorePushState()
        } ?: run {
            pushListener?.onPushServiceRegistrationFailed("FirebaseOptions is not correct. Push notification can't work.")
            Log.d(ElteNixTag, "FirebaseOptions is not correct. Push notification can't work.")
        }
    }

    /**
     * Runs only when Play services are available. A non-empty saved token is reused without a
     * fetch and without calling startPushService; an empty one starts an async fetch whose
     * callback stores the token, notifies the listener only if pushes are enabled, then calls
     * startPushService.
     */
    private fun restorePushState() {
        if (PushUtils.checkPlayServices(context, pushListener)) {
            pushEnabled = PushBase.loadNotificationsState(context)
            val fToken = PushBase.loadFirebaseToken(context)

            if (fToken.isNotEmpty()) {
                devicePushToken = fToken
            } else {
                requestDeviceToken{ token ->
                    run {
                        devicePushToken = token
                        if (pushEnabled) {
                            pushListener?.onPushServiceRegistrationSuccessful(token)
                        }
                        startPushService()
                    }
                }
            }
        } else {
            Log.d(ElteNixTag, "Play services not exist")
        }
    }

    /**
     * The queue is flushed even when no token is known yet.
     */
    fun startPushService() {
        val token = devicePushToken
        if (token != null) {
            EventsRouter.sendPushToken(token, pushEnabled)
        }
        sendStoredTokens()
    }

    /**
     * Replays registration success to a listener attached after the token is known; a null or
     * empty token gives no callback, and the enabled flag is not checked here.
     */
    fun setPushListener(pushListener: DTDPushListener) {
        this.pushListener = pushListener
        val token = devicePushToken ?: ""
        if (token.isNotEmpty()) {
            this.pushListener?.onPushServiceRegistrationSuccessful(token)
        }
    }

    /**
     * A missing or wrongly typed message extra makes the cast throw; that and any other failure is
     * caught and only logged.
     */
    fun setIntent(pIntent: Intent) {
        try {
            val data = pIntent.getSerializableExtra(MESSAGE_BUNDLE)
            val castedData = data as HashMap<String, String>
            val msg = DTDPushMessage(castedData)
            val btnId = pIntent.getStringExtra(BUTTON_ID_BUNDLE)
            // Removing the extras means a later call with the same intent finds no message and
            // fails in the cast instead of counting a second open.
            pIntent.removeExtra(MESSAGE_BUNDLE)
            pIntent.removeExtra(BUTTON_ID_BUNDLE)
            if (EventsRouter.isInit()) {
                handleOpenedPush(context, msg, btnId)
            } else {
                PushBase.saveTokensToSending(context, System.currentTimeMillis(), PushConverter.PushType.PushOpened, msg.systemId, msg.isApiSource, msg.isPerformed, msg.isHidden, btnId)
            }
            sendStoredTokens()
        } catch (e: Exception) {
            Log.e(ElteNixTag, e.toString())
        }
    }


    /**
     * Does nothing when the state is unchanged, so repeated calls do not re-notify the listener;
     * disabling still sends the token with false but gives no callback.
     */
    fun pushIsAllowed(curState: Boolean) {
        if (pushEnabled != curState) {
            pushEnabled = curState

            PushBase.saveNotificationsState(context, pushEnabled)
            val token = devicePushToken
            if (token != null) {
                EventsRouter.sendPushToken(token, pushEnabled)
                if (pushEnabled) {
                    pushListener?.onPushServiceRegistrationSuccessful(token)
                }
            }
        }
    }

    /**
     * On failure the listener gets the exception text and the callback is not run, so the token
     * stays null.
     */
    private fun requestDeviceToken(onCompleteFun: (String) -> Unit) {
        PushUtils.getToken(context).addOnCompleteListener {task ->
            if (!task.isSuccessful) {
                Log.w(ElteNixTag, "Fetching FCM registration token failed", task.exception)
                pushListener?.onPushServiceRegistrationFailed(task.exception.toString())
            } else {
                onCompleteFun(task.result)
            }
        }
    }

    /**
     * Only data carrying "_k" is counted and shown; its value is parsed with toInt as the push id
     * before a NotificationMaker is built from the application context.
     */
    fun displayPushNotification(context: Context, remoteMessage: RemoteMessage) {
        val data: Map<String, String> = remoteMessage.data
        data["_k"]?.also {
            EventsRouter.sendPushReceived(System.currentTimeMillis(), it.toInt())
            NotificationMaker(context.applicationContext, data)
        }
    }

    /**
     * Same path as the RemoteMessage overload for data already taken out of the message.
     */
    fun displayPushNotification(context: Context, messageData: Map<String, String>) {
        messageData["_k"]?.also {
            EventsRouter.sendPushReceived(System.currentTimeMillis(), it.toInt())
            NotificationMaker(context.applicationContext, messageData)
        }
    }

    /**
     * A missing used token means this systemId was not opened before. Example: systemId 42 with a
     * saved used token and isApiSource false is only logged; with no saved token the listener is
     * notified (if set, not hidden and not performed), the action runs unless hidden, and the open
     * is sent and saved, so a repeat is skipped.
     */
    private fun handleOpenedPush(context: Context, pushMessage: DTDPushMessage, actionId: String?) {
        val systemId = pushMessage.systemId
        val action = findActionButton(pushMessage, actionId)
        val savedToken = PushBase.loadUsedToken(context, systemId.toString())

        val shouldSendPushOpened = savedToken == null || pushMessage.isApiSource
        if (shouldSendPushOpened) {
            if (!pushMessage.isPerformed && pushListener != null && !pushMessage.isHidden) {
                pushListener?.onPushNotificationOpened(pushMessage, action)
                pushMessage.perform()
            }
            if (!pushMessage.isHidden) {
                ActionExecutor(context).executeAction(pushMessage, action)
            }
            EventsRouter.sendPushOpened(System.currentTimeMillis(), pushMessage.systemId, actionId)
            PushBase.saveUsedToken(context, System.currentTimeMillis(), PushConverter.PushType.PushOpened, systemId, pushMessage.isApiSource, pushMessage.isPerformed, pushMessage.isHidden, actionId)
        } else {
            Log.i(ElteNixTag, "You have already clicked on this push. Skipped...")
        }
    }

    /**
     * The listener is notified here unconditionally, before the duplicate check done in
     * handleOpenedPush.
     */
    fun onPushClicked(message: DTDPushMessage, actionId: String?) {
        pushListener?.also {
            it.onPushNotificationOpened(message, findActionButton(message, actionId))
            message.perform()
        }

        if (EventsRouter.isInit()) {
            handleOpenedPush(context, message, actionId)
        } else {
            PushBase.saveTokensToSending(context, System.currentTimeMillis(), PushConverter.PushType.PushOpened, message.systemId, message.isApiSource, message.isPerformed, message.isHidden, actionId)
        }
    }

    /**
     * A null id gives no button; an unknown id gives null, and with duplicate ids the first match
     * wins.
     */
    private fun findActionButton(pushMessage: DTDPushMessage, actionId : String?) : DTDActionButton? {
        actionId ?: return null

        return pushMessage.getActions().firstOrNull { it.id == actionId }
    }


    /**
     * Each queued entry is decoded with PushConverter and sent with its original timestamp;
     * nothing is sent while EventsRouter is not initialised.
     */
    fun sendStoredTokens() {
        val tokens = PushBase.loadTokensToSending(context)
        val numOfTokens = tokens.length()
        if (numOfTokens > 0) {
            // Entries of any other type are not sent but are still removed by the clear below.
            for (i in 0..numOfTokens - 1) {
                val push = tokens[i] as String
                val pushType = PushConverter.getByKey(PushConverter.Keys.PushType, push)
                val stamp = PushConverter.getByKey(PushConverter.Keys.Timestamp, push) as Long
                val systemId = PushConverter.getByKey(PushConverter.Keys.PushId, push) as Int

                if (pushType == PushConverter.PushType.PushOpened.name && EventsRouter.isInit()) {
                    val actionId = PushConverter.getByKey(PushConverter.Keys.ButtonId, push) as String?
                    val isApiSource = PushConverter.getByKey(PushConverter.Keys.IsApiSource, push) as Boolean
                    val isPerformed = PushConverter.getByKey(PushConverter.Keys.IsPerformed, push) as Boolean
                    val isHidden = PushConverter.getByKey(PushConverter.Keys.IsHidden, push) as Boolean
                    EventsRouter.sendPushOpened(stamp, systemId, actionId)
                    // Recording the replayed open as used makes a later handleOpenedPush for the
                    // same systemId skip it unless isApiSource is set.
                    PushBase.saveUsedToken(context, System.currentTimeMillis(), PushConverter.PushType.PushOpened, systemId, isApiSource, isPerformed, isHidden, actionId)
                } else if (pushType == PushConverter.PushType.PushReceived.name && EventsRouter.isInit()) {
                    EventsRouter.sendPushReceived(stamp, systemId)
                }
            }
        }

        // Until then the queue is kept, so an open queued before initialisation is not lost.
        if (EventsRouter.isInit()) {
            PushBase.clearTokensToSending(context)
        }
    }

    /**
     * The listener gets the raw data even before initialisation; in that case the event is queued
     * with the current time and replayed later.
     */
    fun onPushReceived(pushMessage: DTDPushMessage) {
        pushListener?.onPushNotificationReceived(pushMessage.getData())

        if (EventsRouter.isInit()) {
            EventsRouter.sendPushReceived(System.currentTimeMillis(), pushMessage.systemId)
        } else {
            PushBase.saveTokensToSending(context, System.currentTimeMillis(), PushConverter.PushType.PushReceived, pushMessage.systemId, pushMessage.isApiSource, pushMessage.isPerformed, pushMessage.isHidden, pushMessage.actionString)
        }
    }
}
