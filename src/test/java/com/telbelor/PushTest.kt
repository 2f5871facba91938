/*
 * Exercises the push client end to end with Robolectric: token creation, saving and resending;
 * notifications built from received messages; taps handled by PushClickReceiver; and push events
 * reported to the test backend. Messages are fed straight into a PushMessagingService made by
 * Robolectric. The posted notifications are read back from the shadow NotificationManager.
 * Reported events are picked from backend.events by their "code" field ("pt" carries the token,
 * "pr" is sent per counted message, "po" per counted open). These reports arrive asynchronously,
 * so checks on them wait with await.
 */
package com.telbelor

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.push.external.DTDActionButton
import com.eltenix.push.external.DTDPushListener
import com.eltenix.push.external.DTDPushMessage
import com.eltenix.push.internal.logic.PushClickReceiver
import com.eltenix.push.internal.logic.PushClient
import com.eltenix.push.internal.logic.PushMessagingService
import com.eltenix.push.internal.utils.PushBase
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.zip.CRC32

class PushTest : GameTestBase() {
    /**
     * A getter rather than a stored value, so each use reads the current shadow
     * NotificationManager.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun installPlayServices() {
        // GoogleApiAvailability reports SUCCESS only when this package is installed. Tests that
        // expect a token call this before startApp().
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
    }

    private fun pushEvents(code: String): List<JSONObject> =
        synchronized(backend.events) { backend.events.filter { it.optString("code") == code } }

    private fun receive(vararg data: Pair<String, String>) {
        // Each call gets a fresh service and hands it one message whose data map is made from the
        // pairs.
        Robolectric.setupService(PushMessagingService::class.java).onMessageReceived(RemoteMessage(mapOf(*data)))
    }

    @Test
    fun freshStartGetsATokenTellsTheListenerAndSendsIt() {
        installPlayServices()
        startApp()
        val client = PushClient.getInstance(app)
        val token = client.devicePushToken!!
        val told = mutableListOf<String>()
        client.setPushListener(object : DTDPushListener {
            override fun onPushServiceRegistrationSuccessful(deviceId: String) { told.add(deviceId) }
            override fun onPushServiceRegistrationFailed(error: String) {}
            override fun onPushNotificationReceived(message: Map<String, String>) {}
            override fun onPushNotificationOpened(pushMessage: DTDPushMessage, actionButton: DTDActionButton?) {}
        })
        // A listener set after the token exists is told that token once, straight away.
        assertEquals(listOf(token), told)
        // The token report must carry isAllowed true, since push was not turned off.
        await { pushEvents("pt").any { it.getString("token") == token && it.getBoolean("isAllowed") } }

        // A new token from the messaging service is kept for the next start.
        Robolectric.setupService(PushMessagingService::class.java).onNewToken("renewed")
        // onNewToken both saves the token for the next start and updates the running client.
        assertEquals("renewed", PushBase.loadFirebaseToken(app))
        assertEquals("renewed", client.devicePushToken)
    }

    @Test
    fun noPlayServicesOrBadOptionsGiveNoToken() {
        startApp()
        // Without the Play services package no token is made.
        assertNull(PushClient.getInstance(app).devicePushToken)

        // Clearing the singleton and the Firebase apps makes the next getInstance run its setup
        // again with the options given here.
        PushClient.instance = null
        FirebaseApp.clearInstancesForTest()
        PushClient.getInstance(app, "1", "project", "", "key")
        // These options are rejected, so no FirebaseApp is created and the client only logs the
        // error.
        assertTrue(FirebaseApp.getApps(app).isEmpty())
        assertTrue(ShadowLog.getLogsForTag(PushClient.ElteNixTag).any { it.msg.startsWith("FirebaseOptions is not correct") })
    }

    @Test
    fun turningPushOffSavesTheFlagAndResendsTheToken() {
        installPlayServices()
        startApp()
        PushClient.getInstance(app).pushIsAllowed(false)
        assertFalse(PushBase.loadNotificationsState(app))
        // Earlier "pt" events with isAllowed true may still be in the list; only a later one with
        // false is looked for.
        await { pushEvents("pt").any { !it.getBoolean("isAllowed") } }
    }

    @Test
    fun receivedPushIsCountedAndShownWithTheBigPictureOnlyWhenItsCrcMatches() {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Port 0 takes a free port; the server sends a real 8×8 PNG, so the push code downloads
        // actual image bytes.
        val images = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        images.createContext("/p.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { out -> out.write(png) } }
        images.start()
        val url = "http://127.0.0.1:${images.address.port}/p.png"
        // The CRC32 of the PNG as lowercase hex without leading zeros. Push 42 sends this value
        // and push 43 sends "0", so only 42 may show the picture.
        val crc = java.lang.Long.toHexString(CRC32().also { it.update(png) }.value)
        startApp()

        // Trace: 42 has a matching hash and two buttons, so it gets BigPictureStyle and two
        // actions. 43's hash does not match, so it is shown without a style. The third has no _k
        // and is neither shown nor counted, which gives size 2 and "pr" ids 42 and 43.
        receive("_k" to "42", "title" to "Hello", "text" to "Come back", "image" to url, "imageHash" to crc,
            "buttons" to """[{"id":"play","text":"Play"},{"id":"later","text":"Later","background":true}]""")
        receive("_k" to "43", "title" to "Other", "image" to url, "imageHash" to "0")
        receive("title" to "no id")
        // The server stops before any check, so the picture must already have been fetched while
        // receive ran.
        images.stop(0)

        // The notification id is the _k value.
        val shown = notifications.getNotification(42)
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(listOf("Play", "Later"), shown.actions.map { it.title.toString() })
        assertEquals(Notification.BigPictureStyle::class.java.name, shown.extras.getString(Notification.EXTRA_TEMPLATE))
        // No template means no style was applied, i.e. the picture was left out.
        assertNull(notifications.getNotification(43).extras.getString(Notification.EXTRA_TEMPLATE))
        assertEquals(2, notifications.size())
        await { pushEvents("pr").map { it.getInt("pushId") }.sorted() == listOf(42, 43) }
    }

    @Test
    fun pushNamingAnIconTheAppLacksIsStillShown() {
        startApp()
        receive("_k" to "44", "title" to "Hi", "icon" to "no_such_icon")
        assertEquals("Hi", notifications.getNotification(44).extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun tapOpensTheAppWithTheDeeplinkAndIsCountedOnce() {
        startApp()
        receive("_k" to "50", "title" to "Level 3", "action" to "deeplink", "actionString" to "game://level/3")
        // The saved intent of the content PendingIntent is what a tap delivers, so passing it to
        // onReceive plays the tap.
        val tap = shadowOf(notifications.getNotification(50).contentIntent).savedIntent
        PushClickReceiver().onReceive(app, tap)
        // The same tap delivered twice must start the deeplink and still give only one "po" event.
        PushClickReceiver().onReceive(app, tap)

        assertEquals("game://level/3", shadowOf(app).nextStartedActivity.dataString)
        // Handling the tap cancels notification 50.
        assertNull(notifications.getNotification(50))
        tools.logEvents(2)
        await { received("StartIntro").size == 1 }
        assertEquals(1, pushEvents("po").size)
    }

    @Test
    fun openBeforeAnalyticsIsInitialisedIsReplayedAfterIt() {
        installPlayServices()
        DTDAnalytics.isInitialized = false
        // Analytics is marked uninitialised, so this open cannot be reported yet and is queued
        // instead.
        PushClient.getInstance(app).setIntent(Intent().putExtra(PushClient.MESSAGE_BUNDLE, hashMapOf("_k" to "60")))
        assertEquals(1, PushBase.loadTokensToSending(app).length())

        startApp()
        await { pushEvents("po").any { it.getInt("pushId") == 60 } }
        // Starting the app initialises analytics, which sends the queued open as a "po" event and
        // empties the queue.
        assertEquals(0, PushBase.loadTokensToSending(app).length())
    }
}
