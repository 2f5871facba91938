/*
 * Shared so that inserts, updates and deletes name the same tables; the raw SQL queries write
 * these names out as literals.
 */
package app.storage.db

/**
 * Names of the tables and columns that the library's queries use; DatabaseHelper creates them.
 */
internal object SqlContract {
    const val PROJECTS = "projects"
    const val USERS = "users"
    const val EVENTS = "events"
    const val DEVICE_IDENTIFIERS = "deviceIdentifiers"
    const val UUID = "elteNixUuid"
    const val ID = "_id"
}
