/*
 * initialize marks the library ready at once but builds the database, state and services in a task
 * on worker. Every event method builds a JSON object under a short code and passes it to logEvent,
 * which adds a timestamp and queues storing plus a report request behind that setup task. The
 * network executor carries the HTTP requests, so the worker does not wait on a request in flight.
 */
package com.eltenix.analytics.external.analytics

import android.content.Context

import com.eltenix.analytics.internal.backend.BackendClient
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.services.ConfigService
import com.eltenix.analytics.internal.services.ReportService
import com.eltenix.analytics.internal.storage.EventRepository
import com.eltenix.analytics.internal.storage.StateManager

import app.device.DeviceEnvironment
import app.sdk.tasks.ReceiveConfigAction
import app.storage.db.DatabaseHelper
import app.storage.db.SqlContract

import org.json.JSONObject

import java.util.concurrent.Executors

/**
 * The analytics library. Its work runs on one worker thread, in the order it was asked for:
 * every event is stored in the events table for the active user and then sent in a report.
 */
object DTDAnalytics {
    /**
     * One thread runs the tasks in the order they were queued, so the setup task from initialize
     * finishes before any event task queued after it; that is what the !! reads in logEvent rely
     * on.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private val network = Executors.newSingleThreadExecutor()
    private var reportService: ReportService? = null
    private var stateManager: StateManager? = null
    private var applicationContext: Context? = null

    @Volatile
    internal var isInitialized = false

    /**
     * Opens the database, makes the project of applicationKey and its default user active and
     * asks the backend at backendUrl for the config. Once per application: a call for the same
     * application (a recreated activity) does nothing.
     */
    fun initialize(applicationKey: String, backendUrl: String, context: Context) {
        val appContext = context.applicationContext
        if (appContext == applicationContext) return
        applicationContext = appContext
        // This flag is set before the setup task has run, so events logged in between are queued
        // behind that task rather than dropped.
        isInitialized = true
        worker.execute {
            val db = DatabaseHelper(appContext, SqlContract).writableDatabase
            val state = StateManager(db, applicationKey)
            val backend = BackendClient(backendUrl)
            val reports = ReportService(EventRepository(db), state, backend, applicationKey, worker, network)
            val config = ConfigService(state, backend, DeviceEnvironment(appContext), applicationKey, worker, network)
            // The config JSON is saved on the project. A new backend id triggers sendReports, so
            // events stored while there was no id go out then.
            config.onSdkConfigUpdate = { state.saveConfiguration(it.configuration) }
            config.onSdkBackendIdentifierUpdate = { reports.sendReports() }
            stateManager = state
            reportService = reports
            ReceiveConfigAction(config).invoke()
        }
    }

    fun customEvent(eventName: String, parameters: DTDCustomEventParameters) {
        // Example: parameters filled with add("level", "3") give {"name": eventName, "parameters":
        // {"level": "3"}}.
        logEvent("ce", JSONObject().put("name", eventName).put("parameters", JSONObject(parameters.parameters as Map<*, *>)))
    }

    fun startProgressionEvent(eventName: String) {
        logEvent("ps", JSONObject().put("name", eventName))
    }

    fun finishProgressionEvent(eventName: String, parameters: DTDFinishProgressionEventParameters) {
        logEvent("pf", JSONObject()
            .put("name", eventName)
            .put("duration", parameters.duration)
            .put("success", parameters.successfulCompletion)
            .put("spent", JSONObject(parameters.spent as Map<*, *>)))
    }

    fun tutorial(step: Int) {
        logEvent("tr", JSONObject().put("step", step))
    }

    internal fun logEvent(code: String, event: JSONObject, timestamp: Long = System.currentTimeMillis()) {
        if (!isInitialized) {
            Logger.debug("Not initialised: event $code dropped", null)
            return
        }
        // The timestamp is added on the caller's thread, so it records when the event was logged,
        // not when the worker stores it.
        event.put("timestamp", timestamp)
        worker.execute {
            val reports = reportService!!
            reports.repository.insert(stateManager!!.getActiveUser().idKey, code, event.toString())
            reports.sendReports()
        }
    }
}
