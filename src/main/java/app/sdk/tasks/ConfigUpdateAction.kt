/*
 * Hands the stored backend config to the service's config-update callback; a null callback makes
 * this do nothing.
 */
package app.sdk.tasks

import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.services.ConfigService

internal class ConfigUpdateAction(
    private val service: ConfigService,
    private val config: BackendConfig
) : () -> Unit {
    override fun invoke() {
        service.onSdkConfigUpdate?.invoke(config)
    }
}
