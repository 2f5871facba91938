package app.storage.records

/**
 * A row of the users table: idKey is its _id, userId the id the app gave (null for the default
 * user).
 */
internal data class UserRecord(val idKey: Long, val userId: String?)
