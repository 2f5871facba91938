/*
 * Wraps the service's receiveSdkConfig call as a no-argument task.
 */
package app.sdk.tasks

import com.eltenix.analytics.internal.services.ConfigService

internal class ReceiveConfigAction(
    private val service: ConfigService
) : () -> Unit {
    override fun invoke() {
        service.receiveSdkConfig()
    }
}
