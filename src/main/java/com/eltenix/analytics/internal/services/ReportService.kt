/*
 * Each report holds every stored event of the active user, in _id order. After a successful post,
 * one delete per sent event and then a flush are queued on worker. After a failure the events stay
 * stored and a reset is queued.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.BackendClient
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.EventRepository
import com.eltenix.analytics.internal.storage.StateManager

import app.sdk.tasks.EventDeleteAction
import app.sdk.tasks.ReportFlushAction
import app.sdk.tasks.ReportResetAction

import org.json.JSONArray
import org.json.JSONObject

import java.util.concurrent.Executor

/**
 * Sends the active user's stored events to the backend in one report. It runs on the worker; the
 * request itself goes out on the network executor, so a send asked for meanwhile only sets
 * hasPendingSend. Nothing is sent before the backend has given this device its id.
 */
internal class ReportService(
    val repository: EventRepository,
    private val stateManager: StateManager,
    private val backend: BackendClient,
    private val applicationKey: String,
    private val worker: Executor,
    private val network: Executor
) {
    var isSending = false
    var hasPendingSend = false

    fun sendReports() {
        // A call made while a report is out only records the wish, rather than building a second
        // report from the same rows, which are still stored.
        if (isSending) {
            hasPendingSend = true
            return
        }
        // Without a backend id nothing is sent and the events stay stored; DTDAnalytics calls
        // sendReports again when an id arrives.
        val backendId = stateManager.getBackendId() ?: return
        val events = repository.getEvents(stateManager.getActiveUser().idKey)
        if (events.isEmpty()) return
        isSending = true
        // Example: a row with code "ce" and eventJson {"name":"win","timestamp":5} is sent as
        // {"name":"win","timestamp":5,"code":"ce"}.
        val report = JSONObject()
            .put("applicationKey", applicationKey)
            .put("backendId", backendId)
            .put("events", JSONArray(events.map { JSONObject(it.eventJson).put("code", it.code) }))
        network.execute {
            try {
                backend.post("/report", report)
                // Only the rows that went into this report are deleted, so events stored during
                // the post wait for the next report.
                events.forEach { worker.execute(EventDeleteAction(this, it)) }
                worker.execute(ReportFlushAction(this))
            } catch (e: Exception) {
                Logger.debug("Report send failed, ${events.size} event(s) kept", e)
                worker.execute(ReportResetAction(this))
            }
        }
    }
}
