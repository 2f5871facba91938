/*
 * Deletes a single stored event by passing the record and an _id selection built from its id to
 * the repository in DeleteMode.JEST_ONE.
 */
package app.sdk.tasks

import com.eltenix.analytics.internal.services.ReportService
import com.eltenix.analytics.internal.storage.EventParam

import app.storage.db.DeleteMode
import app.storage.db.Selection
import app.storage.records.EventRecord

internal class EventDeleteAction(
    private val service: ReportService,
    private val event: EventRecord
) : () -> Unit {
    override fun invoke() {
        service.repository.delete(
            listOf(event),
            listOf(
                EventParam("_id", Selection.IdSelection(event.id))
            ),
            DeleteMode.JEST_ONE
        )
    }
}
