/*
 * Callback for a new push token: it hands the token to PushBase, then sets it on the client.
 */
package app.push.token

import com.eltenix.push.internal.logic.PushClient
import com.eltenix.push.internal.utils.PushBase

internal class PushTokenListener(val client: PushClient): (String) -> Unit {
    override fun invoke(token: String) {
        PushBase.saveFirebaseToken(client.context, token)
        client.devicePushToken = token
    }
}
