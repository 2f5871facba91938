/*
 * The kinds of value an EventParam compares with; only a row id.
 */
package app.storage.db

internal sealed class Selection {
    data class IdSelection(val id: Long) : Selection()
}
