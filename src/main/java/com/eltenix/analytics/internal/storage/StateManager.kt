/*
 * Construction makes sure the project row exists and has an active user, so the later reads can
 * assume both. The project _id is read once and scopes the active user, the configuration and the
 * backend ids. The device uuid is a single row shared by every project in the database.
 */
package com.eltenix.analytics.internal.storage

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import app.storage.db.SqlContract
import app.storage.records.UserRecord

import java.util.UUID

/**
 * The project of the application key, its active user and the device's identifiers. The project
 * row and its default user are created on first use.
 */
internal class StateManager(private val db: SQLiteDatabase, applicationKey: String) {
    private val projectId: Long

    init {
        // A conflicting insert is skipped instead of failing, so the query after it finds
        // whichever row holds the key.
        db.insertWithOnConflict(SqlContract.PROJECTS, null, ContentValues().apply {
            put("applicationKey", applicationKey)
        }, SQLiteDatabase.CONFLICT_IGNORE)
        projectId = queryLong("SELECT _id FROM projects WHERE applicationKey = ?", applicationKey)!!
        // queryLong gives null both for a missing row and for a NULL column, so a default user is
        // created only while none is active; an existing active user is kept.
        if (queryLong("SELECT activeUserId FROM projects WHERE _id = ?", projectId.toString()) == null) {
            val userId = db.insert(SqlContract.USERS, null, ContentValues().apply {
                put("projectId", projectId)
                put("isDefaultUser", 1)
            })
            updateProject(ContentValues().apply { put("activeUserId", userId) })
        }
    }

    fun getActiveUser(): UserRecord =
        db.rawQuery(
            "SELECT u._id, u.userId FROM users u JOIN projects p ON p.activeUserId = u._id WHERE p._id = ?",
            arrayOf(projectId.toString())
        ).use {
            // moveToFirst is not checked, because a row is expected once construction has set an
            // active user.
            it.moveToFirst()
            UserRecord(it.getLong(0), it.getString(1))
        }

    /** The device's own id, made once and kept in elteNixUuid. */
    fun getDeviceUuid(): String {
        db.rawQuery("SELECT uuid FROM elteNixUuid LIMIT 1", null).use {
            if (it.moveToFirst()) return it.getString(0)
        }
        // Only the first call on a new database makes a uuid; later calls return the stored row.
        val uuid = UUID.randomUUID().toString()
        db.insert(SqlContract.UUID, null, ContentValues().apply { put("uuid", uuid) })
        return uuid
    }

    /** The backend id of this device, or null before the backend has given one. */
    fun getBackendId(): Long? =
        queryLong("SELECT eltenixId FROM deviceIdentifiers WHERE projectId = ?", projectId.toString())

    fun updateDeviceIdentifiers(backendId: Long, crossPlatformBackendId: Long) {
        val values = ContentValues().apply {
            put("eltenixId", backendId)
            put("crossPlatformEltenixId", crossPlatformBackendId)
        }
        val where = "projectId = ?"
        // update returns the number of rows it changed. Zero means this project has no identifiers
        // row yet, so one is inserted with the project id and the device uuid.
        if (db.update(SqlContract.DEVICE_IDENTIFIERS, values, where, arrayOf(projectId.toString())) == 0) {
            values.put("projectId", projectId)
            values.put("uuid", getDeviceUuid())
            db.insert(SqlContract.DEVICE_IDENTIFIERS, null, values)
        }
    }

    fun saveConfiguration(configuration: String) {
        updateProject(ContentValues().apply { put("configuration", configuration) })
    }

    private fun updateProject(values: ContentValues) {
        db.update(SqlContract.PROJECTS, values, "${SqlContract.ID} = ?", arrayOf(projectId.toString()))
    }

    private fun queryLong(sql: String, arg: String): Long? =
        db.rawQuery(sql, arrayOf(arg)).use {
            if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else null
        }
}
