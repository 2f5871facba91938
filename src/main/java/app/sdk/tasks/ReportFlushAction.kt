/*
 * Marks sending as finished, then clears any pending request and sends reports once more if one
 * was waiting.
 */
package app.sdk.tasks

import com.eltenix.analytics.internal.services.ReportService

internal class ReportFlushAction(
    private val service: ReportService
) : () -> Unit {
    override fun invoke() {
        service.isSending = false
        if (service.hasPendingSend) {
            service.hasPendingSend = false
            service.sendReports()
        }
    }
}
