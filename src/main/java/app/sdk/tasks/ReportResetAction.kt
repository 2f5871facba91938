/*
 * Clears both the sending flag and the pending-send flag without sending anything.
 */
package app.sdk.tasks

import com.eltenix.analytics.internal.services.ReportService

internal class ReportResetAction(
    private val service: ReportService
) : () -> Unit {
    override fun invoke() {
        service.hasPendingSend = false
        service.isSending = false
    }
}
