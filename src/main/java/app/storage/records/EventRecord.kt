/*
 * One stored event row, as getEvents reads it and a report sends it.
 */
package app.storage.records

internal data class EventRecord(
    val id: Long,
    val userId: Long,
    val code: String,
    val eventJson: String
)
