/*
 * Applies backend identifiers as a no-argument task, but only when the user it was built for is
 * still the active user, and then notifies the optional callback and logs the values.
 */
package app.sdk.tasks

import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.services.ConfigService

import app.backend.response.BackendIdentifiers
import app.backend.response.IdentifierSource

internal class BackendIdentifierUpdateAction(
    private val service: ConfigService,
    private val userId: Long,
    private val identifiers: IdentifierSource
) : () -> Unit {
    override fun invoke() {
        val activeUser = service.stateManager.getActiveUser()
        // If another user became active before this runs, nothing is updated. The cast below
        // requires the source to be a BackendIdentifiers, otherwise it throws ClassCastException.
        if(userId == activeUser.idKey) {
            service.stateManager.updateDeviceIdentifiers(
                (identifiers as BackendIdentifiers).backendId,
                identifiers.crossPlatformBackendId
            )
            service.onSdkBackendIdentifierUpdate?.invoke(identifiers.backendId)
            Logger.debug("For user [${activeUser.userId}] updated backendIdentifiers is:\n${identifiers}", null)
        }
    }
}
