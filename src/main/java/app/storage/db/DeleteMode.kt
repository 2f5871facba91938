/*
 * The ways EventRepository.delete can remove sent events; there is one.
 */
package app.storage.db

internal enum class DeleteMode {
    /** Deletes only the rows that the given params select, in one statement. */
    JEST_ONE
}
