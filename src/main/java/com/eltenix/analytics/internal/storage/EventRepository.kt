/*
 * Events are stored as JSON text together with their code and the users-table id. getEvents reads
 * one user's rows in _id order, and delete removes the rows that match every given column
 * condition.
 */
package com.eltenix.analytics.internal.storage

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.eltenix.analytics.internal.logger.Logger

import app.storage.db.DeleteMode
import app.storage.db.Selection
import app.storage.db.SqlContract
import app.storage.records.EventRecord

/**
 * The events table: events wait here, per user, until a report has taken them to the backend.
 */
internal class EventRepository(private val db: SQLiteDatabase) {
    fun insert(userId: Long, code: String, eventJson: String) {
        db.insert(SqlContract.EVENTS, null, ContentValues().apply {
            put("userId", userId)
            put("code", code)
            put("eventJson", eventJson)
        })
    }

    fun getEvents(userId: Long): List<EventRecord> =
        db.rawQuery(
            "SELECT _id, userId, code, eventJson FROM events WHERE userId = ? ORDER BY _id",
            arrayOf(userId.toString())
        ).use { cursor ->
            generateSequence {
                // The sequence stops at the first null, which comes when the cursor has no more
                // rows. use closes the cursor after toList, and a user with no rows gives an empty
                // list.
                if (cursor.moveToNext()) {
                    EventRecord(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3))
                } else null
            }.toList()
        }

    fun delete(records: List<EventRecord>, params: List<EventParam>, mode: DeleteMode) {
        // Example: a single EventParam("_id", IdSelection(7)) gives the where clause "_id = ?" and
        // the args ["7"].
        val where = params.joinToString(" AND ") { "${it.name} = ?" }
        val args = params.map {
            when (val selection = it.selection) {
                is Selection.IdSelection -> selection.id.toString()
            }
        }
        val deleted = when (mode) {
            DeleteMode.JEST_ONE -> db.delete(SqlContract.EVENTS, where, args.toTypedArray())
        }
        // records only feeds this log line; deleted can be lower when some matching rows were
        // already gone.
        Logger.debug("Deleted $deleted of ${records.size} sent event(s)", null)
    }
}
